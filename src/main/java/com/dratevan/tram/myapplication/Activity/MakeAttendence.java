/*
 * Collects ride-start details (starting place, vehicle number, driver name and, except for
 * own-vehicle rides, a mobile number), records them through the inherited data layer and moves on
 * to Otp_page. onCreate reads the token, ride type and vendor saved in AppPreference. The ride
 * type decides whether the mobile field is shown or the stored "mobile" value is used instead.
 * SendData generates a six-digit ride id and saves it under "ride_id" before starting Otp_page,
 * which reads that key back.
 */
package com.dratevan.tram.myapplication.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.Profile_page;
import com.dratevan.tram.myapplication.R;

import java.util.Random;
import java.util.regex.Pattern;

public class MakeAttendence extends BaseActivity {
    EditText vno, dname, mobile,pvisit;
    Button next;
    RequestQueue requestQueue;
    ImageView home;
    String rideName,vendorName,access_token;
    String mobileNo;
    Pattern p = Pattern.compile("(0/91)?[7-9][0-9]{9}");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_attendence);
        getSupportActionBar().hide();
        access_token=AppPreference.getInstance(this).getString("token");
        rideName=AppPreference.getInstance(this).getString("rideType");
        vendorName=AppPreference.getInstance(this).getString("vendor");
        next=findViewById(R.id.next);
        vno=findViewById(R.id.vno);
        dname=findViewById(R.id.dname);
        mobile=findViewById(R.id.mobile);
        pvisit=findViewById(R.id.pvisit);
        home=findViewById(R.id.home);
        // The comparison is exact and case-sensitive, so any other ride type keeps the mobile
        // field visible and uses the typed number.
        if(rideName.equals("Own Vehical"))
        {
            mobile.setVisibility(View.GONE);
            mobileNo = AppPreference.getInstance(this).getString("mobile");
        }
        else {
              mobile.setVisibility(View.VISIBLE);
        }
        requestQueue= Volley.newRequestQueue(this);
        next.setOnClickListener( v -> SendData());
        home.setOnClickListener(v->{
            startActivity(new Intent(MakeAttendence.this, Profile_page.class));
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Reads the four fields and validates them in order: start place, then vehicle number, then
     * driver name. It shows a toast for the first failure, and only when all pass does it register
     * the ride and open Otp_page.
     */
    public void SendData(){
        String vehicleNo=vno.getText().toString().trim();
        String driverName=dname.getText().toString().trim();
        String typedMobile=mobile.getText().toString().trim();
        String visit=pvisit.getText().toString().trim();

        // "visit" and "ride_id" are written before validation, so every tap, including a rejected
        // one, replaces both stored values.
        AppPreference.getInstance(this).setString("visit",visit);
        String ride_id=getRandomNumberString();
        System.out.println("send data call 1: "+ride_id);
        AppPreference.getInstance(this).setString("ride_id",ride_id);
        if (visit.equals("")||visit.equals(null))
        {
            Toast.makeText(this, "Please enter Ride started from", Toast.LENGTH_LONG).show();
        }
        else if (vno.getText().toString().equals(""))
        {
            Toast.makeText(getApplicationContext(),"Vehical number is invalid",Toast.LENGTH_SHORT).show();
        }

        else if (driverName.equals("")||driverName.equals(null))
        {
            Toast.makeText(this, "Please enter Driver name...", Toast.LENGTH_LONG).show();
        }
        else {
            showpDialog();
            if(rideName.equals("Own Vehical"))
            {
                // For own-vehicle rides the mobile number comes from preferences, and otherwise
                // from the field; the "0" argument is the same in both branches.
                dataLayer.InsertRegister(visit,vehicleNo,driverName,mobileNo,ride_id,rideName,access_token,"0",vendorName);

            }
            else {
                dataLayer.InsertRegister(visit,vehicleNo,driverName,typedMobile,ride_id,rideName,access_token,"0",vendorName);

            }
            Intent i = new Intent(this, Otp_page.class);
            startActivity(i);
        }
    }

    /**
     * nextInt(999999) returns 0 to 999998, and %06d left-pads with zeros, so 42 becomes "000042";
     * the value is random, not guaranteed unique.
     */
    public static String getRandomNumberString() {
        Random rnd = new Random();
        int number = rnd.nextInt(999999);
        return String.format("%06d", number);
    }
}
