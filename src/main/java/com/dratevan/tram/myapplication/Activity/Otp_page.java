/*
 * Records the start of a ride: the user enters a reading and a remark and photographs the reading.
 * Starting the ride stores the data through DataLayer, starts Updatelocservice and opens
 * Out_Profile. The camera path runs from the select button through a permission request, a file
 * made by createImageFile and the camera app to onActivityResult, which turns the photo into a
 * Base64 string held in img. The static picturePath carries the photo's location from the capture
 * request to its result. ride_id, ride type and vendor come from AppPreference, where the previous
 * screen left them, and cancel clears ride_id.
 */
package com.dratevan.tram.myapplication.Activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationServices;
import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.DataLayer;
import com.dratevan.tram.myapplication.Out_Profile;
import com.dratevan.tram.myapplication.Profile_page;
import com.dratevan.tram.myapplication.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class Otp_page extends BaseActivity {

    Button startride,select,cancel;
    EditText s_reading,iremark;
    /**
     * img stays null until a photo result has been decoded; datetime holds the last start-ride
     * timestamp.
     */
    String img,vendor,datetime,access_token;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    Bitmap bmp;
    RequestQueue requestQueue;
    String ride_id;
    TextView imname;
    String ridetype;
    CircleImageView profile_image;
    SimpleDateFormat dateformat;
    Calendar c;
    DataLayer dataLayer;
    private static final int REQUEST_IMAGE_CAPTURE=2;
    /**
     * Being static, the path outlives this activity instance within the process while the camera
     * app is in front.
     */
    private static String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_page);
        getSupportActionBar().hide();
        // The token is read straight from the "Mypref" shared preferences, with an empty string
        // when absent.
        access_token = getSharedPreferences("Mypref", MODE_PRIVATE).getString("token", "");
        ride_id = AppPreference.getInstance(this).getString("ride_id");
        ridetype= AppPreference.getInstance(this).getString("rideType");
        vendor= AppPreference.getInstance(this).getString("vendor");
        requestQueue = Volley.newRequestQueue(this);
        dataLayer=new DataLayer(this);
        startride=findViewById(R.id.startride);
        cancel=findViewById(R.id.cancelride);
        profile_image=findViewById(R.id.profile_image);
        iremark=findViewById(R.id.iremark);
        s_reading=findViewById(R.id.reading);
        imname=findViewById(R.id.iname);
        select=findViewById(R.id.select);

        // Starting a ride requires the GPS provider to be enabled; if the lookup throws,
        // gps_enabled stays false and only the toast is shown.
        startride.setOnClickListener(v -> {
            LocationManager lm = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ignored) {}
            if(!gps_enabled){
                Toast.makeText(this, "Please enabled location first", Toast.LENGTH_SHORT).show();
            }
            else {
                c = Calendar.getInstance();
                dateformat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // The timestamp has 24-hour fields down to seconds. It is saved under "time"
                // before sendData runs, so it is kept even if validation there fails.
                datetime = dateformat.format(c.getTime());
                System.out.println("send data time: " + datetime);
                AppPreference.getInstance(this).setString("time", datetime);
                sendData();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the tracking service and blanks ride_id so the abandoned ride's id is no
                // longer stored, then returns to Profile_page.
                stopLocationService();
                AppPreference.getInstance(Otp_page.this).setString("ride_id", "");
                Intent i=new Intent(Otp_page.this,Profile_page.class);
                startActivity(i);
            }
        });


        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without camera permission the click only requests it; onRequestPermissionsResult
                // clicks this button again once it is granted.
                if (checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] { Manifest.permission.CAMERA },
                            MY_CAMERA_PERMISSION_CODE);
                }

                else {
                    // resolveActivity returns null when no app can handle the capture intent, and
                    // then the click does nothing.
                    Intent takePictureIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if(takePictureIntent.resolveActivity(getPackageManager())!=null){
                        File photoFile=null;
                        // If the file cannot be created the exception is swallowed, photoFile
                        // stays null and the camera is not launched.
                        try {
                            photoFile=createImageFile();
                        } catch (IOException e) {
                        }
                        if(photoFile!=null){
                            picturePath=photoFile.getAbsolutePath();
                        }
                        if(photoFile!=null){
                            // The content URI comes from the FileProvider registered under this
                            // authority; FileProvider throws if no provider matches. The camera
                            // app writes the full-size photo to it via EXTRA_OUTPUT.
                            Uri photoURI= FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()),"com.dratevan.tram.myapplication.provider",photoFile);
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
                            startActivityForResult(takePictureIntent,REQUEST_IMAGE_CAPTURE);
                        }
                    }

                }

            }
        });

    }
    /**
     * Creates an empty file in the app's external Pictures directory. createTempFile adds a unique
     * string between the "JPEG_<timestamp>_" prefix and the ".PNG" suffix, so two captures in the
     * same second get different files.
     */
    private File createImageFile()throws IOException{
        String timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName="JPEG_"+timeStamp+"_";
        File storageDir=getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image=File.createTempFile(imageFileName,".PNG",storageDir);
        picturePath=image.getAbsolutePath();
        System.out.println("Cameraimage: path" +picturePath);
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request code is handled; an empty grantResults array, as after an
        // interrupted dialog, counts as denied.
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0]
                    == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                // The select button's own path opens the camera, so its result is handled.
                select.performClick();
            }
            else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Scans running services for one whose class name equals that of LocationServices and returns
     * true only if it runs in the foreground; a null ActivityManager yields false.
     */
    public boolean isLocationServiceRunning() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo service :
                    activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationServices.class.getName().equals(service.service.getClassName())) {
                    if (service.foreground) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Start and stop both address Updatelocservice by class, so the stop in the cancel handler
     * ends the service started here.
     */
    public void startLocationService() {
        Intent intent = new Intent(getApplicationContext(), Updatelocservice.class);
        startService(intent);
    }

    public void stopLocationService() {
        Intent intent = new Intent(getApplicationContext(), Updatelocservice.class);
        stopService(intent);
    }


    /**
     * super.onBackPressed finishes this screen, then the home intent brings the launcher forward,
     * so back shows the device home screen rather than the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Saves the reading under "s_reading" before validating, then requires a non-empty reading and
     * a drawable in profile_image. On success it records the start, starts the location service,
     * sets "travel" to "no" and opens Out_Profile.
     */
    public void sendData(){
        System.out.println("send data otp: "+ride_id);
        String s_reading1=s_reading.getText().toString();
        String iremark1=iremark.getText().toString();
        String startTime=getDateTime();

        AppPreference.getInstance(this).setString("s_reading",s_reading1);
        if (s_reading1.equals("")||s_reading1.equals(null))
        {
            Toast.makeText(this, "Enter in reading...", Toast.LENGTH_LONG).show();
        }

        else if(profile_image.getDrawable()==null)
        {
            Toast.makeText(this, "Select in reading image...", Toast.LENGTH_LONG).show();
        }
        else {
            // img is the Base64 photo from onActivityResult; startTime comes from getDateTime, not
            // from the "time" value saved in the click handler.
            dataLayer.InsertStartRide(ride_id, iremark1, s_reading1, img, startTime,ridetype,"0",vendor);
            startLocationService();
            Log.e("data", getDateTime());
            Intent i = new Intent(this, Out_Profile.class);
            AppPreference.getInstance(this).setString("travel","no");
            startActivity(i);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled captures and other request codes are ignored, leaving any earlier photo and
        // img in place.
        if (requestCode==REQUEST_IMAGE_CAPTURE && resultCode== RESULT_OK){
            try{
                // The photo is read back through picturePath, so the file the camera wrote to is
                // the one decoded.
                File file=new File(picturePath);

                Uri uri= FileProvider.getUriForFile(Objects.requireNonNull(getApplicationContext()),"com.dratevan.tram.myapplication.provider",file);
                System.out.println("Cameraimage: "+uri);
                // Scale the captured photo down before showing and encoding it
                Bitmap bmp=Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(),uri),400,460,false);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality argument, so 100 has no effect on the
                // bytes.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                profile_image.setImageBitmap(bmp);
                byte[] byteArray = stream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text.
                img=Base64.encodeToString(byteArray,Base64.DEFAULT);
                System.out.println("Cameraimage: picture "+img);
            }
            catch (Exception e){
                // Any failure while reading, scaling or encoding leaves img unchanged and shows
                // the same toast as a missing photo.
                System.out.println("Cameraimage: "+e.getLocalizedMessage());
                e.printStackTrace();
                Toast.makeText(this, "Select in reading image...", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Scales so that the longer side equals maxImageSize while keeping the aspect ratio. For an
     * 800x600 image with maxImageSize 400, the ratio is min(0.5, 0.667) = 0.5, giving 400x300.
     */
    public static Bitmap resizeImage(Bitmap realImage, float maxImageSize,
                                     boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height, filter);
    }
}
