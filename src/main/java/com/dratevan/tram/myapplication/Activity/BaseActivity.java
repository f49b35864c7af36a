package com.dratevan.tram.myapplication.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dratevan.tram.myapplication.DataLayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the ride screens: it opens the ride database and gives the progress dialog and the
 * current time in the format that the rides store.
 */
public class BaseActivity extends AppCompatActivity {
    public DataLayer dataLayer;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataLayer = new DataLayer(this);
    }

    public void showpDialog() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Data Loading...");
        pDialog.setCancelable(true);
        pDialog.show();
    }

    public String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
