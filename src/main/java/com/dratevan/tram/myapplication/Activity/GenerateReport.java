/*
 * Builds a text report of the rides whose in_time falls inside a chosen date range. generate turns
 * the two picked dates into a half-open interval from..to and resets the shared lines and total.
 * getData then walks the history endpoint from page 1, passing every ride to addRide and
 * requesting the next page from inside each reply, until a page comes back with no rows. Only at
 * that point is the report shown. from, to, lines and total are read by every page's callback
 * until the empty page arrives.
 */
package com.dratevan.tram.myapplication.Activity;

import android.app.DatePickerDialog;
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

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report of the cloud rides between two dates: one line a ride (date, ride type, distance) and the
 * total distance.
 */
public class GenerateReport extends AppCompatActivity {
    TextView fromDate, toDate, report;
    Button generate;
    RequestQueue requestQueue;
    String access_token;
    Date from, to;
    StringBuilder lines;
    /**
     * Sum in kilometres of the distances of the rides kept so far. It is a double, so sums such as
     * 0.1 + 0.2 can print as 0.30000000000000004.
     */
    double total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_report);
        getSupportActionBar().hide();
        access_token = AppPreference.getInstance(this).getString("token");
        fromDate = findViewById(R.id.fromdate);
        toDate = findViewById(R.id.todate);
        report = findViewById(R.id.report);
        generate = findViewById(R.id.generate);
        requestQueue = Volley.newRequestQueue(this);
        fromDate.setOnClickListener(v -> pickDate(fromDate));
        toDate.setOnClickListener(v -> pickDate(toDate));
        generate.setOnClickListener(v -> generate());
    }

    void pickDate(TextView target) {
        Calendar calendar = Calendar.getInstance();
        // monthOfYear is 0-based, hence the +1. No zero padding is added, so the 5th of March
        // gives the year followed by "-3-5", and the lenient "yyyy-MM-dd" parse in generate still
        // reads that.
        new DatePickerDialog(this, (view, year, monthOfYear, dayOfMonth) -> target.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void generate() {
        if (fromDate.getText().toString().isEmpty() || toDate.getText().toString().isEmpty()) {
            Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The parse uses the device's default time zone, the same zone addRide uses when it
            // reads in_time.
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            from = day.parse(fromDate.getText().toString());
            // The to date counts whole: rides up to its midnight are in.
            to = new Date(day.parse(toDate.getText().toString()).getTime() + 24 * 60 * 60 * 1000L);
        } catch (ParseException e) {
            // A date that cannot be read ends the method with no toast, and the previous report
            // stays on screen.
            return;
        }
        // Resetting before the first page keeps a new run from adding to the previous run's lines
        // and total.
        lines = new StringBuilder();
        total = 0;
        report.setText("");
        getData(1);
    }

    /**
     * Reads the history page by page until a page comes back empty, then shows the report.
     */
    void getData(final int page) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.HTTP + Url.HISTORY + page,
                response -> {
                    try {
                        JSONArray data = new JSONObject(response).getJSONArray("data");
                        // An empty page is the only way the chain stops with a report. A JSON
                        // error or a network error ends it without showing anything.
                        if (data.length() == 0) {
                            report.setText(lines + "Total: " + total + " Km");
                            return;
                        }
                        for (int i = 0; i < data.length(); i++) {
                            addRide(data.getJSONObject(i));
                        }
                        // Each page is requested only after the previous one has been processed,
                        // so the lines keep the server's order.
                        getData(page + 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(this, "Server Slow Down", Toast.LENGTH_LONG).show()) {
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

    void addRide(JSONObject ride) throws JSONException {
        String inTime = ride.getString("in_time");
        // This form of parse returns null instead of throwing when in_time does not match, and
        // rides with such values are skipped.
        Date in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inTime, new ParsePosition(0));
        // Example: picking day 1 to day 2 gives from = day 1 00:00 and to = day 3 00:00. A ride at
        // day 2 23:59:59 is kept; a ride at day 3 00:00:00 is not.
        if (in == null || in.before(from) || !in.before(to)) {
            return;
        }
        // A missing reading counts as 0, as on History_Detail's cloud rows.
        double distance = reading(ride.getString("out_reading")) - reading(ride.getString("in_reading"));
        total += distance;
        // substring(0, 10) takes the first ten characters, which are the date part of a value such
        // as "yyyy-MM-dd HH:mm:ss".
        lines.append(inTime.substring(0, 10)).append("  ").append(ride.getString("ride_type")).append("  ").append(distance).append(" Km\n");
    }

    static double reading(String value) {
        // Example: out "1250.5" less in "1200" gives 50.5. getString returns a JSON null as the
        // text "null", and that text or an empty string counts as 0.
        return value.isEmpty() || value.equals("null") ? 0 : Double.parseDouble(value);
    }
}
