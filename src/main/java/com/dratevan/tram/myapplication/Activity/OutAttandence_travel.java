package com.dratevan.tram.myapplication.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.dratevan.tram.myapplication.R;

import java.io.ByteArrayOutputStream;

/**
 * End of a public-transport ride: no reading and no photo. Like TravelType's start it stores the
 * reading as "0" and the notavail picture.
 */
public class OutAttandence_travel extends Out_attandence {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reading.setVisibility(View.GONE);
        select.setVisibility(View.GONE);
        profile_image.setVisibility(View.GONE);
    }

    @Override
    public void sendData() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.notavail);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        img = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        endRide("", "0", "0");
    }
}
