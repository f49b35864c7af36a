/*
 * Lets the user pick a time for a cab booking whose date and approver were stored earlier in
 * AppPreference under "Adate" and "ABy", then posts the booking to the booking endpoint with the
 * login token as a bearer header. onCreate reads the token, the district and these saved values
 * once, so values written after the screen opens are not picked up. The time field gets its value
 * from a picker, and submit calls sendData, which sends only once a time is set. When the server
 * answers with an "ok" status, its message is shown and BookingHistory replaces this screen.
 */
package com.dratevan.tram.myapplication.Activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a cab booking: the date and approver that RideBooking saved, and a time. It
 * sends the booking and then shows the pending bookings.
 */
public class BookingDetail extends AppCompatActivity {
    TextView date, approvedBy, time;
    Button submit;
    RequestQueue requestQueue;
    /**
     * distric holds the user's district under the key spelling that MainActivity writes; it goes
     * out as the "district" form field.
     */
    String access_token, distric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        getSupportActionBar().hide();
        access_token = AppPreference.getInstance(this).getString("token");
        distric = AppPreference.getInstance(this).getString("distric");
        date = findViewById(R.id.date);
        approvedBy = findViewById(R.id.approvedby);
        time = findViewById(R.id.time);
        submit = findViewById(R.id.submit);
        // A key that was never set reads as null, and a TextView shows null as empty text, so the
        // field is then sent as an empty string.
        date.setText(AppPreference.getInstance(this).getString("Adate"));
        approvedBy.setText(AppPreference.getInstance(this).getString("ABy"));
        requestQueue = Volley.newRequestQueue(this);
        time.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // %02d pads both parts, so 9:05 in the morning becomes "09:05". The last argument true
            // selects a 24-hour picker, so 3 pm becomes "15:00". The picker opens at the current
            // time.
            new TimePickerDialog(this, (view, hourOfDay, minute) -> time.setText(String.format("%02d:%02d", hourOfDay, minute)),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        });
        submit.setOnClickListener(v -> sendData());
    }

    public void sendData() {
        final String bookTime = time.getText().toString();
        // Only the time is checked here; the date and approver are sent as they stand, even when
        // empty.
        if (bookTime.isEmpty()) {
            Toast.makeText(this, "Please select time", Toast.LENGTH_SHORT).show();
            return;
        }
        // Volley delivers both callbacks on the main thread, so the listeners can touch views and
        // start activities directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.HTTP + Url.BOOKINGDETAIL,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Any other status leaves the user on this screen with no message. A reply
                        // without "status" throws JSONException, which is only printed.
                        if (obj.getString("status").equals("ok")) {
                            Toast.makeText(this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(this, BookingHistory.class));
                            // finish removes this screen, so going back from the history does not
                            // return to a booking that was already sent.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Server Slow Down", Toast.LENGTH_LONG).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("date", date.getText().toString());
                params.put("time", bookTime);
                params.put("approved_by", approvedBy.getText().toString());
                params.put("district", distric);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + access_token);
                params.put("Accept", "application/json");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
