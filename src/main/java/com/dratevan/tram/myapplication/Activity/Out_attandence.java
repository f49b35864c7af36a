/*
 * Closes the current ride. The user types an out reading, takes a camera photo, and may add
 * remarks, an address and comma-separated activities. takePhoto either asks for camera permission
 * or launches the camera, which writes into a new file whose path is kept in picturePath.
 * onActivityResult reads that file back, scales it and stores it in img as Base64. sendData checks
 * both inputs, derives the final reading and calls endRide, which writes the end row through
 * dataLayer, stops Updatelocservice and opens Profile_page.
 */
package com.dratevan.tram.myapplication.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.Profile_page;
import com.dratevan.tram.myapplication.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * End of a vehicle ride: it takes the out reading and a camera photo, the way Otp_page takes the
 * start, and records the ride end under the current ride_id.
 */
public class Out_attandence extends BaseActivity {
    /**
     * This request code ties the camera result back to takePhoto; onActivityResult ignores any
     * other code.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * The path is static, so every instance of this screen in the process shares it. takePhoto
     * must set it before onActivityResult reads the file.
     */
    private static String picturePath;
    EditText reading, oremark, remarks, address, activities;
    Button select, submit;
    CircleImageView profile_image;
    /**
     * Base64 of the taken photo. It stays null until a photo is taken, and sendData treats null as
     * no photo chosen.
     */
    String img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_attandence);
        getSupportActionBar().hide();
        reading = findViewById(R.id.reading);
        oremark = findViewById(R.id.oremark);
        remarks = findViewById(R.id.remarks);
        address = findViewById(R.id.address);
        activities = findViewById(R.id.activities);
        profile_image = findViewById(R.id.profile_image);
        select = findViewById(R.id.select);
        submit = findViewById(R.id.submit);
        select.setOnClickListener(v -> takePhoto());
        submit.setOnClickListener(v -> sendData());
    }

    void takePhoto() {
        // Without the permission, this only asks for it and returns. The user has to press select
        // again after granting, because no permission result is handled here.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            return;
        }
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can take pictures, nothing happens and no message is shown.
        if (takePicture.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            // The file goes in the app's external pictures folder, and the provider authority
            // below hands it to the camera app as a content URI.
            File photo = File.createTempFile("JPEG_OUT_", ".PNG", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            picturePath = photo.getAbsolutePath();
            takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), "com.dratevan.tram.myapplication.provider", photo));
            startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves img as it was, so an earlier photo stays in use.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.dratevan.tram.myapplication.provider", new File(picturePath));
                // The picture is scaled to exactly 400 by 460, whatever its original shape.
                Bitmap bmp = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri), 400, 460, false);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The picture is re-encoded as PNG before the Base64 step, so img holds the scaled
                // picture and not the camera's file.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                profile_image.setImageBitmap(bmp);
                img = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The out reading and the photo are required. FinalReading is the out reading less the start
     * reading that Otp_page saved as "s_reading".
     */
    public void sendData() {
        String outReading = reading.getText().toString().trim();
        if (outReading.isEmpty()) {
            Toast.makeText(this, "Enter out reading...", Toast.LENGTH_LONG).show();
        } else if (img == null) {
            Toast.makeText(this, "Select out reading image...", Toast.LENGTH_LONG).show();
        } else {
            String start = AppPreference.getInstance(this).getString("s_reading");
            // BigDecimal keeps decimal readings exact: out "1250.5" less start "1200" gives 50.5.
            // A missing start reading counts as 0.
            BigDecimal finalReading = new BigDecimal(outReading).subtract(new BigDecimal(start == null || start.isEmpty() ? "0" : start));
            // toPlainString writes the number without exponent notation, so a result such as 1E+3
            // is stored as "1000".
            endRide(AppPreference.getInstance(this).getString("visit"), outReading, finalReading.toPlainString());
        }
    }

    void endRide(String visit, String outReading, String finalReading) {
        ArrayList<String> activityList = new ArrayList<>();
        // Example: " survey, , meeting" gives ["survey", "meeting"], because each part is trimmed
        // and blank parts are dropped. An empty field gives an empty list.
        for (String activity : activities.getText().toString().split(",")) {
            if (!activity.trim().isEmpty()) {
                activityList.add(activity.trim());
            }
        }
        // The time stamp is taken when the ride ends, in the same format that Updatelocservice
        // uses for its points.
        dataLayer.InsertEndRide(visit, AppPreference.getInstance(this).getString("ride_id"), img, oremark.getText().toString(), outReading,
                getDateTime(), address.getText().toString(), "0", remarks.getText().toString(), activityList, finalReading);
        // Stopping the tracker here ends the GPS points for this ride_id before the profile screen
        // opens.
        stopService(new Intent(getApplicationContext(), Updatelocservice.class));
        startActivity(new Intent(this, Profile_page.class));
        finish();
    }
}
