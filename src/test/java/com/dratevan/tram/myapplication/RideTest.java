/*
 * Walks the attendance screens for each ride type under Robolectric and checks what each step
 * writes to the local tables (Register, StartRide, EndRide, Location_table, Vendor) and whether it
 * starts or stops Updatelocservice. travelType is the common entry point: turn location on, log
 * in, then tap attendance. The camera and photo steps use helpers of the base class, and the
 * service test builds Updatelocservice directly and feeds it a location.
 */
package com.dratevan.tram.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;

import com.dratevan.tram.myapplication.Activity.MakeAttendence;
import com.dratevan.tram.myapplication.Activity.Otp_page;
import com.dratevan.tram.myapplication.Activity.OutAttandence_travel;
import com.dratevan.tram.myapplication.Activity.Out_attandence;
import com.dratevan.tram.myapplication.Activity.TravelType;
import com.dratevan.tram.myapplication.Activity.Updatelocservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RideTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();

    TravelType travelType() throws Exception {
        locationOn();
        Profile_page profile = login("ravi", "ravi@123");
        profile.findViewById(R.id.attn).performClick();
        return next(profile, TravelType.class);
    }

    void assertService(Intent intent) {
        // Only the target class of the service intent is compared, which is enough for both the
        // start and the stop checks.
        assertEquals(Updatelocservice.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void publicTransportRideFromStartToEnd() throws Exception {
        TravelType travel = travelType();
        // rd2 starts the ride and the location service directly from this screen with no reading
        // step, so the rows written carry an in reading of 0.
        travel.findViewById(R.id.rd2).performClick();
        travel.findViewById(R.id.startRide).performClick();
        assertService(shadowOf(app).getNextStartedService());
        Out_Profile out = next(travel, Out_Profile.class);
        String rideId = pref("ride_id");
        // The ride id is read back from preferences, so these queries confirm that the rows belong
        // to the ride just started.
        assertEquals(rideId + "|Public Transport", rows("select ride_Id||'|'||ride_type from Register"));
        assertEquals(rideId + "|0|Public Transport", rows("select ride_id||'|'||in_reading||'|'||ride_type from StartRide"));

        out.findViewById(R.id.out_attn).performClick();
        OutAttandence_travel end = next(out, OutAttandence_travel.class);
        end.findViewById(R.id.submit).performClick();
        next(end, Profile_page.class);
        assertService(shadowOf(app).getNextStoppedService());
        // The public-transport end stores an empty Visit, zero out and final readings and status
        // 0; length(out_image)>0 keeps only rows that have an image.
        assertEquals("|" + rideId + "|0|0|0", rows("select Visit||'|'||ride_id||'|'||out_reading||'|'||FinalReading||'|'||status from EndRide where length(out_image)>0"));
    }

    @Test
    public void vehicleRideStoresReadingsPhotosAndFinalReading() throws Exception {
        TravelType travel = travelType();
        travel.findViewById(R.id.rd3).performClick();
        travel.findViewById(R.id.next).performClick();
        MakeAttendence attendance = next(travel, MakeAttendence.class);
        type(attendance, R.id.pvisit, "Depot");
        type(attendance, R.id.vno, "BR01 1234");
        type(attendance, R.id.dname, "Mohan");
        attendance.findViewById(R.id.next).performClick();
        Otp_page start = next(attendance, Otp_page.class);
        String rideId = pref("ride_id");
        // No mobile number is typed on this screen, yet the row holds one, along with Own Vehical
        // as the type for rd3.
        assertEquals("Depot|BR01 1234|Mohan|9876543210|Own Vehical", rows("select Visit||'|'||vehicle_no||'|'||name||'|'||mobile||'|'||ride_type from Register where ride_Id='" + rideId + "'"));

        type(start, R.id.reading, "100");
        // The first tap asks for the camera; granting it opens the camera.
        start.findViewById(R.id.select).performClick();
        cameraReady();
        // The permission result is delivered by hand with request code 100 and a grant, and
        // answerCamera then supplies the picture.
        start.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        answerCamera(start);
        start.findViewById(R.id.startride).performClick();
        assertService(shadowOf(app).getNextStartedService());
        Out_Profile out = next(start, Out_Profile.class);
        // The start row keeps the reading of 100 and a non-empty image.
        assertEquals("100", rows("select in_reading from StartRide where length(in_image)>0 and ride_id='" + rideId + "'"));

        out.findViewById(R.id.out_attn).performClick();
        Out_attandence end = next(out, Out_attandence.class);
        type(end, R.id.reading, "152.5");
        type(end, R.id.activities, "survey, meeting");
        takePhoto(end);
        end.findViewById(R.id.submit).performClick();
        next(end, Profile_page.class);
        assertService(shadowOf(app).getNextStoppedService());
        // FinalReading is out minus in, 152.5 - 100 = 52.5, and the activities are stored in
        // bracketed list form.
        assertEquals("Depot|152.5|52.5|[survey, meeting]", rows("select Visit||'|'||out_reading||'|'||FinalReading||'|'||activities from EndRide where length(out_image)>0 and ride_id='" + rideId + "'"));
    }

    @Test
    public void missingFieldsToastAndStoreNothing() throws Exception {
        TravelType travel = travelType();
        travel.findViewById(R.id.rd3).performClick();
        travel.findViewById(R.id.next).performClick();
        MakeAttendence attendance = next(travel, MakeAttendence.class);
        // Each click fails on the first empty field, in the order the fields appear, and no
        // Register row is written while any check fails.
        attendance.findViewById(R.id.next).performClick();
        assertEquals("Please enter Ride started from", toast());
        type(attendance, R.id.pvisit, "Depot");
        attendance.findViewById(R.id.next).performClick();
        // A missing vehicle number is reported as invalid rather than as empty.
        assertEquals("Vehical number is invalid", toast());
        type(attendance, R.id.vno, "BR01 1234");
        attendance.findViewById(R.id.next).performClick();
        assertEquals("Please enter Driver name...", toast());
        assertEquals("", rows("select * from Register"));

        type(attendance, R.id.dname, "Mohan");
        attendance.findViewById(R.id.next).performClick();
        Otp_page start = next(attendance, Otp_page.class);
        // On the start screen the reading is checked before the image, and no StartRide row
        // follows either failure.
        start.findViewById(R.id.startride).performClick();
        assertEquals("Enter in reading...", toast());
        type(start, R.id.reading, "100");
        start.findViewById(R.id.startride).performClick();
        assertEquals("Select in reading image...", toast());
        assertEquals("", rows("select * from StartRide"));

        // The end screen is built directly, with no ride started, so its checks are tested on
        // their own.
        Out_attandence end = org.robolectric.Robolectric.buildActivity(Out_attandence.class).setup().get();
        end.findViewById(R.id.submit).performClick();
        assertEquals("Enter out reading...", toast());
        type(end, R.id.reading, "150");
        end.findViewById(R.id.submit).performClick();
        assertEquals("Select out reading image...", toast());
        assertEquals("", rows("select * from EndRide"));
    }

    @Test
    public void vendorRefreshFillsTheSpinnerWithTheUsersDistrict() throws Exception {
        TravelType travel = travelType();
        // With no vendors stored yet, choosing rd4 and pressing next is refused with a toast.
        travel.findViewById(R.id.rd4).performClick();
        travel.findViewById(R.id.next).performClick();
        assertEquals("Please select vendor", toast());
        // The connectivity broadcast is what triggers fetching the vendors; the test waits until
        // three are in the table.
        travel.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> rows("select count(*) from Vendor").equals("3"));
        TravelType again = org.robolectric.Robolectric.buildActivity(TravelType.class).setup().get();
        Spinner vendors = again.findViewById(R.id.vendor);
        // The spinner offers two of the three stored vendors, and the first one, selected by
        // default, is what next saves as the vendor preference.
        assertEquals(2, vendors.getCount());
        assertEquals("City Cabs", vendors.getItemAtPosition(0));
        assertEquals("Ganga Travels", vendors.getItemAtPosition(1));
        again.findViewById(R.id.rd4).performClick();
        again.findViewById(R.id.next).performClick();
        next(again, MakeAttendence.class);
        assertEquals("City Cabs", pref("vendor"));
    }

    @Test
    public void locationUpdatesAreStoredWhileTheServiceRuns() throws Exception {
        locationOn();
        // The preferences are set directly so that the service has a ride id and a token to write
        // with each point.
        AppPreference.getInstance(app).setString("ride_id", "000042");
        AppPreference.getInstance(app).setString("token", "tok");
        org.robolectric.android.controller.ServiceController<Updatelocservice> service =
                org.robolectric.Robolectric.buildService(Updatelocservice.class).create();
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(25.6);
        location.setLongitude(85.1);
        // A simulated GPS fix is expected to make the running service write one Location_table row
        // with status 0.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        waitFor(() -> rows("select ride_id||'|'||dLat||'|'||dLong||'|'||access_token||'|'||status from Location_table").equals("000042|25.6|85.1|tok|0"));
        service.destroy();
    }

    @Test
    public void cancelStopsTheServiceAndClearsTheRide() throws Exception {
        login("ravi", "ravi@123");
        AppPreference.getInstance(app).setString("ride_id", "000042");
        Otp_page start = org.robolectric.Robolectric.buildActivity(Otp_page.class).setup().get();
        // Cancel stops the location service, clears the stored ride id and returns to the profile.
        start.findViewById(R.id.cancelride).performClick();
        assertService(shadowOf(app).getNextStoppedService());
        assertEquals("", pref("ride_id"));
        next(start, Profile_page.class);
    }
}
