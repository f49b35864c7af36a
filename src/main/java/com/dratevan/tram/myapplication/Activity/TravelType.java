/*
 * Lets the user pick one of three travel modes, saves the choice in app preferences, and then
 * either opens MakeAttendence or records a ride start locally. The three rows in onCreate act as a
 * single-choice group: each one sets rideName, saves it, moves the red dot and shows the right
 * button. Vendor names come from the local Vendor table, filtered by the saved district. When the
 * network comes up, that table is cleared and refilled from the server. GPS and fine-location
 * permission are checked before any navigation.
 */
package com.dratevan.tram.myapplication.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.Out_Profile;
import com.dratevan.tram.myapplication.Profile_page;
import com.dratevan.tram.myapplication.R;
import com.dratevan.tram.myapplication.receiver.NetworkChangeReceiver;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelType extends BaseActivity implements NetworkChangeReceiver.NetworkStateReceiverListener {
    /**
     * lhide is shown only while the Vendor row is the active choice.
     */
    LinearLayout rd2,rd3,rd4,lhide;
    Spinner vendor;
    Button btnNext,btnStartride;
    String access_token;
    ImageView home,img2,img3,img4;
    String img;
    /**
     * Stays empty until a row is tapped; both buttons are hidden until then, so neither handler
     * sees the empty value.
     */
    String rideName="";
    SimpleDateFormat dateformat;
    Calendar c;//for time
    String datetime;//time when ride start
    private NetworkChangeReceiver mNetworkReceiver;
    RequestQueue requestQueue;
    String ride_id;
    /**
     * vendor_id is never reassigned in this class, so sendData always writes "Not available" into
     * the start-ride row.
     */
    String distric,vendor_id="Not available";
    /**
     * Filled by getVendor() and used as the spinner adapter's backing list.
     */
    ArrayList<String> vendorList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_type);
        // Requests fine location early; the result is ignored here because each button checks
        // permission again.
        checkLocationPermission();
        mNetworkReceiver = new NetworkChangeReceiver();
        mNetworkReceiver.addListener(this);
        // Registered here and unregistered in onDestroy; the receiver calls back into
        // networkAvailable and networkUnavailable.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        access_token = AppPreference.getInstance(this).getString("token");
        // Must be read before getVendor() runs at the end of onCreate, which compares every stored
        // vendor's district against it.
        distric = AppPreference.getInstance(this).getString("distric");
        getSupportActionBar().hide();
        rd2=findViewById(R.id.rd2);
        rd3=findViewById(R.id.rd3);
        vendor=findViewById(R.id.vendor);
        rd4=findViewById(R.id.rd4);
        lhide=findViewById(R.id.lhide);
        home = findViewById(R.id.home);
        vendorList= new ArrayList<>();
       requestQueue = Volley.newRequestQueue(getApplicationContext());
        img2 = findViewById(R.id.img2);
        img3=findViewById(R.id.img3);
        img4=findViewById(R.id.img4);
        btnNext=findViewById(R.id.next);
        btnStartride=findViewById(R.id.startRide);
        home.setOnClickListener(v -> startActivity(new Intent(TravelType.this, Profile_page.class)));

        btnNext.setVisibility(View.GONE);
        btnStartride.setVisibility(View.GONE);
        lhide.setVisibility(View.GONE);
        // Public Transport skips the vendor and next steps and offers the start-ride button
        // directly.
        rd2.setOnClickListener(v -> {
            lhide.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
            btnStartride.setVisibility(View.VISIBLE);
            rideName="Public Transport";
            AppPreference.getInstance(TravelType.this).setString("rideType",rideName);
            setImage("@drawable/reddot",img2);
            setImage("@drawable/graydot",img3);
            setImage("@drawable/graydot",img4);
        });
        rd3.setOnClickListener(v -> {
            lhide.setVisibility(View.GONE);
            btnNext.setVisibility(View.VISIBLE);
            btnStartride.setVisibility(View.GONE);

            setImage("@drawable/graydot",img2);
            rideName="Own Vehical";
            AppPreference.getInstance(TravelType.this).setString("rideType",rideName);
            setImage("@drawable/reddot",img3);
            setImage("@drawable/graydot",img4);
        });
        // Only the vendor choice reveals lhide, where the vendor must be picked before Next.
        rd4.setOnClickListener(v -> {

            lhide.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnStartride.setVisibility(View.GONE);
            rideName="Vendor";
            AppPreference.getInstance(TravelType.this).setString("rideType",rideName);
            setImage("@drawable/graydot",img2);
            setImage("@drawable/graydot",img3);
            setImage("@drawable/reddot",img4);
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onClick(View v) {
                // The vendor path needs three things before it saves the vendor name and opens
                // MakeAttendence: GPS on, a spinner item selected, and permission granted.
                if(rideName.equals("Vendor")){
                    final LocationManager manager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    try {
                        // Any exception from the provider query leaves gps_enabled false, so it is
                        // treated like GPS being off.
                        gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch(Exception ignored) {}
                    if(!gps_enabled) {
                        Toast.makeText(TravelType.this,"Please enabled location first",Toast.LENGTH_SHORT).show();
                    }else if(vendor.getSelectedItem()==null) {
                        // No vendor of the saved district is stored yet.
                        Toast.makeText(TravelType.this,"Please select vendor",Toast.LENGTH_SHORT).show();
                    }else {
                        if(checkLocationPermission()){
                            String vendor1 = vendor.getSelectedItem().toString();
                            Intent i = new Intent(TravelType.this, MakeAttendence.class);
                            AppPreference.getInstance(TravelType.this).setString("rideType", rideName);
                            AppPreference.getInstance(TravelType.this).setString("vendor", vendor1);
                            startActivity(i);
                        }else {
                            Toast.makeText(TravelType.this, "Please enabled location first", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else {
                    final LocationManager manager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = false;
                    try {
                        gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    } catch(Exception ignored) {}
                    if(!gps_enabled) {
                        Toast.makeText(TravelType.this,"Please enabled location first",Toast.LENGTH_SHORT).show();
                    }else {
                        if(checkLocationPermission()){
                            Intent i = new Intent(TravelType.this, MakeAttendence.class);
                            AppPreference.getInstance(TravelType.this).setString("rideType", rideName);
                            AppPreference.getInstance(TravelType.this).setString("vendor", "not available");

                            startActivity(i);
                        }else {
                            Toast.makeText(TravelType.this, "Please enabled location first", Toast.LENGTH_SHORT).show();
                        }
                    }
                }


            }

        });
        // Starts a public-transport ride without opening MakeAttendence: saves the start time and
        // ride id, then hands off to getAttandence.
        btnStartride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LocationManager manager =  (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = false;
                try {
                    gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch(Exception ignored) {}
                if(!gps_enabled) {
                    Toast.makeText(TravelType.this,"Please enabled location first",Toast.LENGTH_SHORT).show();
                }else {
                    if(checkLocationPermission()){
                        // The location service is started only once GPS and permission have both
                        // passed.
                        startLocationService();
                        c = Calendar.getInstance();
                        // Gives a 19-character local timestamp on a 24-hour clock, saved under
                        // "time".
                        dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        datetime = dateformat.format(c.getTime());
                        AppPreference.getInstance(TravelType.this).setString("time",datetime);
                        // Must be assigned before getAttandence, because getAttandence reads the
                        // ride_id field rather than a parameter.
                        ride_id= getRandomNumberString();
                        AppPreference.getInstance(TravelType.this).setString("ride_id",ride_id);
                        getAttandence(datetime);

                    }
                    else {
                        Toast.makeText(TravelType.this, "Please enabled location first", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Runs last so the spinner and vendorList already exist when the adapter is set.
        getVendor();
    }
    /**
     * Returns true only when fine location is already granted. Otherwise it fires a request with
     * code 99 and returns false, so callers show a toast and the user must tap again after
     * granting. The rationale branch also starts the location service while the request is
     * pending.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
                startLocationService();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
            return false;
        } else {
            return true;
        }
    }
    public void startLocationService() {
        // Updatelocservice is started with an explicit intent; calling this repeatedly just
        // delivers another start to the same service.
        Intent intent = new Intent(getApplicationContext(), Updatelocservice.class);
        startService(intent);
    }


   /**
    * Reads every Vendor row and keeps only the names whose district matches the saved one,
    * ignoring case. It then binds those names to the spinner. With no matching rows the spinner is
    * empty, getSelectedItem returns null, and Next shows "Please select vendor". vendorList is
    * appended to, not cleared; the shown code calls this once, from onCreate.
    */
   public void getVendor() {
       SQLiteDatabase database = dataLayer.getReadableDatabase();
       String selectQuery = "SELECT * FROM " + "Vendor";
       Cursor cursor = database.rawQuery(selectQuery, null);
       if (cursor.moveToFirst()) {
           do {
               String name = cursor.getString(cursor.getColumnIndex("name"));
               String id = cursor.getString(cursor.getColumnIndex("id"));
               String district = cursor.getString(cursor.getColumnIndex("district"));

             // distric is the receiver of the comparison, so it must be non-null whenever the
             // table has rows.
             if(distric.equalsIgnoreCase(district)){
                 vendorList.add(name);
             }

           } while (cursor.moveToNext());
       }
       cursor.close();
       // The database is closed after the cursor because the adapter needs only the copied names.
       dataLayer.close();
       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(TravelType.this, android.R.layout.simple_spinner_item, vendorList);
       dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       vendor.setAdapter(dataAdapter);
   }
    /**
     * nextInt(999999) yields 0 through 999998, and %06d left-pads with zeros, e.g. 4217 becomes
     * "004217".
     */
    public static String getRandomNumberString() {
        Random rnd = new Random();
        int number = rnd.nextInt(999999);
        // this will convert any number sequence into 6 character.
        return String.format("%06d", number);
    }
    /**
     * Encodes the notavail drawable as a JPEG at quality 100, then as Base64. It inserts the
     * start-ride row with the current date-time, rideName and vendor_id. Finally it marks "travel"
     * as "yes" and opens Out_Profile.
     */
    public  void sendData(String ride_id,String time)  {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.notavail);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        img  = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        // The ride_id parameter is used as the row key; the time parameter is not used, and
        // getDateTime() is recorded instead.
        dataLayer.InsertStartRide(ride_id,"no","0",img,getDateTime(),rideName,"0",vendor_id);
        Intent i=new Intent(TravelType.this,Out_Profile.class);
        AppPreference.getInstance(TravelType.this).setString("travel","yes");
        startActivity(i);

    }
    /**
     * Inserts a register row keyed by the ride_id field and the access token, with fixed values
     * for the other fields, then continues to sendData.
     */
    public void getAttandence(String time)  {

        dataLayer.InsertRegister("","not","Public Transport","1234567890",ride_id,"Public Transport",access_token,"0","notVendor");
        sendData(ride_id,time);

    }
    public void setImage(String uri,ImageView img) {
        int imageResource = getResources().getIdentifier(uri, null, getPackageName());
        Drawable res = getResources().getDrawable(imageResource);
        img.setImageDrawable(res);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registration steps from onCreate, so the receiver holds no reference to this
        // destroyed activity.
        mNetworkReceiver.removeListener(this);
        this.unregisterReceiver(mNetworkReceiver);
    }
    @Override
    public void networkAvailable() {

        // Refreshes the Vendor table from the server; the spinner keeps the list loaded in
        // onCreate until getVendor() runs again.
        getVendor(access_token);
    }
    @Override
    public void networkUnavailable() {

    }

/**
 * Empties the Vendor table before the request is sent, then sends a GET with a bearer token. Each
 * entry of "message" is inserted when "status" is "ok". If the request fails, or the status is
 * anything else, the table stays empty until a later success.
 */
public void getVendor(String token) {
   dataLayer.DeleteDataFromTable("Vendor");

    @SuppressLint("NotifyDataSetChanged") StringRequest stringRequest = new StringRequest(Request.Method.GET,
        Url.HTTP + Url.VENDOR,

        new Response.Listener<String>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException when "status" is absent, which lands in the
                    // catch below.
                    String status = jsonObject.getString("status");

                    Log.i("status1 :  ",status);
                    if (status.equals("ok")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                          String vendor_id =  jsonObject1.getString("vendor_id");
                           String vendor_name = jsonObject1.getString("vendor_name");
                           String district = jsonObject1.getString("district");
                            // Stored in the order name, id, district, matching the columns
                            // getVendor() reads.
                            dataLayer.InsertVendor(vendor_name,vendor_id,district);

                            }

                    }


                } catch (JSONException e) {
                // Malformed JSON or missing keys stop the loop partway; rows inserted before the
                // failure remain.
                e.printStackTrace();
                Toast.makeText(TravelType.this, "Server Slow Down", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {


            // Network and HTTP errors show the same message as a JSON parse failure.
            Toast.makeText(TravelType.this, "Server Slow Down", Toast.LENGTH_LONG).show();
        }
    }) {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("Authorization", "Bearer " + token);
            params.put("Accept", "application/json");
            return params;
        }
    };
    // Uses the queue created in onCreate; the response callbacks run on the main thread, which
    // lets them show toasts.
    requestQueue.add(stringRequest);
}

}
