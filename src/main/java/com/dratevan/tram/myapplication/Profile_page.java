/*
 * Main menu activity shown after sign-in. On creation it clears the stored ride id, loads
 * Home_Page into the R.id.ll container with the user's id, and wires up the menu buttons. Some
 * buttons start other activities (ride booking, report, travel type, login screen), and others
 * swap Change_Password or History_Detail into the same container. Four menu labels share a
 * highlight scheme in which the tapped one turns blue and the other three reset to the primary
 * color. Logout blanks the stored session keys before it returns to MainActivity.
 */
package com.dratevan.tram.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratevan.tram.myapplication.Activity.BaseActivity;
import com.dratevan.tram.myapplication.Activity.GenerateReport;
import com.dratevan.tram.myapplication.Activity.RideBooking;
import com.dratevan.tram.myapplication.Activity.TravelType;

public class Profile_page extends BaseActivity {
    ImageView home;
    TextView atten,changepass,logut,cabbooking,reloadapp;
    String name,id,username,distric;
    TextView history,greport;
    String access_token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);
        name= AppPreference.getInstance(Profile_page.this).getString("name");
        id= AppPreference.getInstance(Profile_page.this).getString("id");
        username=AppPreference.getInstance(Profile_page.this).getString("username");
        distric=AppPreference.getInstance(Profile_page.this).getString("distric");
        access_token=AppPreference.getInstance(Profile_page.this).getString("token");

        // Resets the stored ride id to an empty string each time this screen is created, so any
        // earlier ride id no longer holds a value when the next attendance flow starts.
        AppPreference.getInstance(Profile_page.this).setString("ride_id","");
        getSupportActionBar().hide();

        this.home=findViewById(R.id.home);
        this.atten=findViewById(R.id.attn);
        this.cabbooking=findViewById(R.id.cabbooking);
        this.changepass=findViewById(R.id.changepassword);
        this.reloadapp=findViewById(R.id.reload);
        this.logut=findViewById(R.id.logout);
        this.history=findViewById(R.id.history);
        this.greport=findViewById(R.id.greport);
        atten.setBackgroundResource(R.color.colorPrimary);
        changepass.setBackgroundResource(R.color.colorPrimary);
        logut.setBackgroundResource(R.color.colorPrimary);
        history.setBackgroundResource(R.color.colorPrimary);


        Home_Page frag = new Home_Page();
        Bundle bundle = new Bundle();

        // Home_Page reads only "id" from this bundle. Username and distric are also put here, but
        // that fragment reads those values from preferences instead.
        bundle.putString("username",username);
        bundle.putString("id",id);
        bundle.putString("distric",distric);
        // Ride booking, and report below, open their activities without changing any label
        // highlight.
        cabbooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Profile_page.this, RideBooking.class));
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a fresh Profile_page on top of this one instead of reusing it. That
                // re-runs onCreate, which clears ride_id again and reloads Home_Page.
                startActivity(new Intent(Profile_page.this, Profile_page.class));

            }
        });
        greport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Profile_page.this, GenerateReport.class));

            }
        });
        frag.setArguments(bundle);
        // Each fragment swap is added to the back stack. The overridden onBackPressed sends the
        // user to the launcher, so the back key never pops these entries.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll,frag,frag.getClass().getSimpleName()).addToBackStack(null).commit();


        // Highlights attendance in blue and starts TravelType, leaving the fragment container as
        // it is.
        atten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atten.setBackgroundResource(R.color.blue );
                changepass.setBackgroundResource(R.color.colorPrimary );
                history.setBackgroundResource(R.color.colorPrimary );

                logut.setBackgroundResource(R.color.colorPrimary );
                Intent i=new Intent(Profile_page.this, TravelType.class);
                startActivity(i);


            }
        });
        // Moves the highlight to this label, then swaps Change_Password into the shared container.
        changepass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atten.setBackgroundResource(R.color.colorPrimary );
                changepass.setBackgroundResource(R.color.blue );
                history.setBackgroundResource(R.color.colorPrimary );
                logut.setBackgroundResource(R.color.colorPrimary );

                Change_Password frag = new Change_Password();
                getSupportFragmentManager().beginTransaction().replace(R.id.ll,frag,frag.getClass().getSimpleName()).addToBackStack(null).commit();


            }
        });
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atten.setBackgroundResource(R.color.colorPrimary );
                changepass.setBackgroundResource(R.color.colorPrimary );
                history.setBackgroundResource(R.color.blue );
                logut.setBackgroundResource(R.color.colorPrimary );


                History_Detail frag = new History_Detail();
                getSupportFragmentManager().beginTransaction().replace(R.id.ll,frag,frag.getClass().getSimpleName()).addToBackStack(null).commit();


            }
        });
        // Writes empty strings to name, id, username, distric and token, then opens MainActivity.
        // It finishes this activity so that back from MainActivity does not return here.
        logut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atten.setBackgroundResource(R.color.colorPrimary );
                changepass.setBackgroundResource(R.color.colorPrimary );
                history.setBackgroundResource(R.color.colorPrimary );
                logut.setBackgroundResource(R.color.blue );
                AppPreference.getInstance(Profile_page.this).setString("name","");
                AppPreference.getInstance(Profile_page.this).setString("id","");
                AppPreference.getInstance(Profile_page.this).setString("username","");
                AppPreference.getInstance(Profile_page.this).setString("distric","");
                AppPreference.getInstance(Profile_page.this).setString("token","");

                Intent i=new Intent(Profile_page.this, MainActivity.class);
                startActivity(i);

                finish();
            }
        });

        // Asks for confirmation first. Only the Yes button calls clearAppData; Cancel just
        // dismisses the dialog.
        reloadapp.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(Profile_page.this);
            builder.setTitle("Reload App");
            builder.setMessage("Are you sure you want to reload your app?");

            // Set up the buttons
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clear app data
                    clearAppData();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Show the dialog
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }
    /**
     * Runs the shell command "pm clear" with this app's package name through Runtime.exec. The
     * returned Process is not waited on, and any exception is only printed.
     */
    private void clearAppData() {
        try {
            // Get the package name of your app
            String packageName = getApplicationContext().getPackageName();

            // Delete app data
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("pm clear " + packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the back handling in Out_Profile: it launches the home screen with a new-task flag
     * rather than finishing, so this menu stays alive behind the launcher.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
