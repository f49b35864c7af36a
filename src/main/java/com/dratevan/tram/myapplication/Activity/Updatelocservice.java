/*
 * Once created, this background service asks the GPS provider for updates about every 10 seconds,
 * with no minimum distance. Each position is written through a new DataLayer together with the
 * current ride_id, the login token and a local time stamp. Out_attandence stops the service, and
 * onDestroy removes the listener so that no rows are written after the ride ends.
 */
package com.dratevan.tram.myapplication.Activity;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.dratevan.tram.myapplication.AppPreference;
import com.dratevan.tram.myapplication.DataLayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Tracks the running ride: each GPS update is stored in Location_table under the current ride_id.
 */
public class Updatelocservice extends Service implements LocationListener {
    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without fine-location permission, no updates are requested and the service records
        // nothing, with no error shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // ride_id and token are read again on every update, so they follow any change made in
        // AppPreference while the service runs.
        AppPreference pref = AppPreference.getInstance(this);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        new DataLayer(this).InsertLocation(pref.getString("ride_id"), String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), pref.getString("token"), time, "0");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started and stopped.
        return null;
    }
}
