/*
 * Activity that reads the user's id, username, district, start time and travel flag from
 * AppPreference and displays them. Its attendance button links to one of two out-attendance
 * screens, and the stored travel flag decides which one opens.
 */
package com.dratevan.tram.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dratevan.tram.myapplication.Activity.OutAttandence_travel;
import com.dratevan.tram.myapplication.Activity.Out_attandence;

public class Out_Profile extends AppCompatActivity {
    TextView id1,name,dist,atten,stime;
    String distric,username,id,name1,time;
    String access_token;
    String ride_id;
     String travel;
    String flag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out__profile);

        travel= AppPreference.getInstance(Out_Profile.this).getString("travel");
        name1=AppPreference.getInstance(Out_Profile.this).getString("name");
        time=AppPreference.getInstance(Out_Profile.this).getString("time");
        System.out.println("send data time: "+time);
        id=AppPreference.getInstance(Out_Profile.this).getString("id");
        username=AppPreference.getInstance(Out_Profile.this).getString("username");
        distric=AppPreference.getInstance(Out_Profile.this).getString("distric");
        access_token=AppPreference.getInstance(Out_Profile.this).getString("token");
        ride_id=AppPreference.getInstance(Out_Profile.this).getString("ride_id");
        getSupportActionBar().hide();

        atten=findViewById(R.id.out_attn);
        atten.setBackgroundResource(R.color.colorPrimary);
        id1=findViewById(R.id.userid);
        name=findViewById(R.id.name);
        dist=findViewById(R.id.district);
        stime=findViewById(R.id.time);

        stime.setText("Start Ride:- "+time);
        id1.setText("User_id: "+id);
        // The name label shows the username; the display name read into name1 is not shown
        // anywhere on this screen.
        name.setText(username);
        dist.setText(distric);

        // Opens OutAttandence_travel only when the stored travel flag is exactly "yes", a
        // case-sensitive match. Any other value, such as "no" or an empty string, opens
        // Out_attandence.
        atten.setOnClickListener(v -> {


            if(travel.equals("yes")){
                Intent i=new Intent(Out_Profile.this, OutAttandence_travel.class);
                startActivity(i);
            }else{
                Intent i=new Intent(Out_Profile.this, Out_attandence.class);
                startActivity(i);
            }

        });

    }

    /**
     * Back sends the user to the launcher home screen with a new-task flag instead of finishing
     * this activity, so the back key never destroys this screen.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
