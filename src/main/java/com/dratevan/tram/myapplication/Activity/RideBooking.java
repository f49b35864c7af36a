/*
 * Collects a booking date and an approver name, saves them under "Adate" and "ABy" in
 * AppPreference, and replaces itself with BookingDetail; another button opens BookingHistory. The
 * token and "distric" values are read at start and held in fields.
 */
package com.dratevan.tram.myapplication.Activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.R;

import java.util.Calendar;

public class RideBooking extends AppCompatActivity {

    DatePickerDialog datePickerDialog;
    ImageView btnBack;
    TextView selectdate;
    EditText approvedBy;
    Button btnNext,bookhistory;
    RequestQueue requestQueue;
    String access_token,distric;
    Calendar calendar;
    int mYear,mMonth,mDayOfMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_booking);
        getSupportActionBar().hide();
        access_token = AppPreference.getInstance(this).getString("token");
        distric = AppPreference.getInstance(this).getString("distric");
        initView();
        requestQueue = Volley.newRequestQueue(this);

        // Both fields must be non-empty. On success the values are stored before BookingDetail
        // starts, and finish removes this screen so back from BookingDetail skips it.
        btnNext.setOnClickListener(v -> {
            String date = selectdate.getText().toString();
            String approved = approvedBy.getText().toString();

            if (date.isEmpty()) {
                ShowToast("Please select date");
            } else if (approved.isEmpty()) {
                ShowToast("Please select date");

            } else {
                AppPreference.getInstance(this).setString("Adate", date);
                AppPreference.getInstance(this).setString("ABy", approved);
                startActivity(new Intent(this, BookingDetail.class));
                finish();
            }
        });

        bookhistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RideBooking.this,BookingHistory.class));
            }
        });

        // Each tap reopens the picker at today's date, not at the previously chosen one.
        selectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar = Calendar.getInstance();
                mYear = calendar.get(Calendar.YEAR); // current year
                mMonth = calendar.get(Calendar.MONTH); // current month
                mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH); // current day
                // date picker dialog
                datePickerDialog = new DatePickerDialog(RideBooking.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1. Parts are not
                                // zero-padded, so month index 0 and day 5 give "<year>-1-5", the
                                // exact string later stored as "Adate".
                                selectdate.setText(year + "-"  + (monthOfYear + 1)+ "-" + dayOfMonth);
                            }
                        }, mYear, mMonth, mDayOfMonth);
                datePickerDialog.show();
            }
        });
        // The back arrow only finishes this screen and starts nothing.
        btnBack.setOnClickListener(v -> finish());
    }

    private void ShowToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must run after setContentView, since the lookups read views from the inflated layout;
     * onCreate calls it before wiring any listener.
     */
    private void initView() {
        btnBack = findViewById(R.id.back);
        bookhistory=findViewById(R.id.bookhistory);
        selectdate = findViewById(R.id.selectdate);
        approvedBy = findViewById(R.id.approvedby);
        btnNext = findViewById(R.id.btnNext);

    }
}
