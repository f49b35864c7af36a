/*
 * Exercises the History_Detail fragment opened from Profile_page: uploading locally stored rides,
 * paging the server's ride list, resending and deleting a ride, and the local and cloud tabs. Each
 * test that uses the fields must call openHistory first, because it sets profile and history and
 * attaches a listener to the fragment's request queue; settle then waits until every request
 * counted since then has finished. Local rides are written through DataLayer and server rides
 * through the base class's post helper, and localRows and row read the results back.
 */
package com.dratevan.tram.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {
    Profile_page profile;
    History_Detail history;
    /**
     * The listener that feeds these counters is added only after the first page has loaded, so the
     * requests for that page are not counted.
     */
    int queued, finished;

    /** Logs in and opens the history once its first page is in; then counts the requests that it queues and finishes. */
    History_Detail openHistory() throws Exception {
        profile = login("ravi", "ravi@123");
        profile.findViewById(R.id.history).performClick();
        // The fragment is looked up by its tag on every poll because it may be added after the
        // click returns; its adapter must also exist so that list() can be used right away.
        waitFor(() -> (history = (History_Detail) profile.getSupportFragmentManager().findFragmentByTag("History_Detail")) != null
                && list().getAdapter() != null);
        history.requestQueue.addRequestEventListener((request, event) -> {
            // Each event adds one to at most one of the two counters, so the counts are equal once
            // every queued request has finished.
            queued += event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : 0;
            finished += event == RequestQueue.RequestEvent.REQUEST_FINISHED ? 1 : 0;
        });
        return history;
    }

    /** Waits until every request that the history queued has its answer handled. */
    void settle() throws Exception {
        waitFor(() -> finished == queued);
    }

    String localRows() {
        // Joins the three counts into one string, so "000" means all three tables are empty and
        // "011" would mean that only the start and end rows remain.
        return rows("select count(*) from Register") + rows("select count(*) from StartRide") + rows("select count(*) from EndRide");
    }

    RecyclerView list() {
        return profile.findViewById(R.id.mylist);
    }

    /** Binds the row at that position and returns its view. */
    View row(int position) {
        RecyclerView.Adapter adapter = list().getAdapter();
        // Every call creates and binds a new holder, so two calls for the same position give two
        // separate views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Stores one complete local ride: a Register row, a start at reading 100 at inTime and an end
     * at 152.5 with a final reading of 52.5 (152.5 - 100), all with status "0".
     */
    void finishedRide(String rideId, String inTime) {
        DataLayer dataLayer = new DataLayer(RuntimeEnvironment.getApplication());
        dataLayer.InsertRegister("Depot", "BR01 1234", "Mohan", "9876543210", rideId, "Own Vehical", pref("token"), "0", "not available");
        dataLayer.InsertStartRide(rideId, "in", "100", "aW1n", inTime, "Own Vehical", "0", "not available");
        dataLayer.InsertEndRide("Depot", rideId, "aW1n", "out", "152.5", "2026-12-01 10:05:03", "Patna", "0", "", new ArrayList<>(), "52.5");
    }

    /**
     * Registers, starts and stops a Vendor ride on the server only, with readings 10 and 40 and a
     * stop ninety minutes after the start, so it is listed as 30.0 Km and 1:30:0.
     */
    void stoppedRideOnServer(String rideId) throws Exception {
        String token = pref("token");
        post("api/v2/offline-registe", token, "ride_id", rideId, "ride_type", "Vendor", "vendor_id", "1");
        post("api/v2/offline-start", token, "ride_id", rideId, "in_reading", "10", "in_time", "2026-12-02 08:00:00");
        post("api/v2/offline-stop", token, "ride_id", rideId, "out_reading", "40", "out_time", "2026-12-02 09:30:00");
    }

    @Test
    public void submitUploadsAFinishedRideThatThenShowsInTheCloud() throws Exception {
        openHistory();
        finishedRide("123456", "2026-12-01 09:00:00");
        profile.findViewById(R.id.localhistory).performClick();
        profile.findViewById(R.id.su).performClick();
        settle();
        // The three passes go out together; a start or stop that reached the server before its
        // registration stays and goes with the next press.
        if (!localRows().equals("000")) {
            profile.findViewById(R.id.su).performClick();
            settle();
        }
        assertEquals("000", localRows());

        profile.findViewById(R.id.cloudhistory).performClick();
        waitFor(() -> list().getAdapter().getItemCount() == 1);
        // The 52.5 comes from the end row's final reading, and 1:5:3 is the time from 09:00:00 to
        // 10:05:03, written without zero padding.
        assertEquals("52.5 Km  1:5:3", text(row(0), R.id.Reading));
        assertEquals("Own Vehical", text(row(0), R.id.ridetype));
    }

    @Test
    public void refusedUploadKeepsItsRows() throws Exception {
        openHistory();
        DataLayer dataLayer = new DataLayer(RuntimeEnvironment.getApplication());
        // This ride has start and end rows but no Register row, and no registration is sent for
        // it, so the upload is expected to leave both rows in place.
        dataLayer.InsertStartRide("999999", "in", "5", "aW1n", "2026-12-01 09:00:00", "Vendor", "0", "1");
        dataLayer.InsertEndRide("", "999999", "aW1n", "out", "9", "2026-12-01 10:00:00", "", "0", "", new ArrayList<>(), "4");
        profile.findViewById(R.id.su).performClick();
        settle();
        assertEquals("999999|999999", rows("select ride_id from StartRide") + "|" + rows("select ride_id from EndRide"));
    }

    @Test
    public void aStartAcceptedBeforeItsStopStaysForTheStop() throws Exception {
        openHistory();
        finishedRide("123456", "2026-12-01 09:00:00");
        // The ride is registered on the server directly, and then only its start is sent, so the
        // start is accepted while the stop is still only stored locally.
        post("api/v2/offline-registe", pref("token"), "ride_id", "123456", "ride_type", "Own Vehical", "vendor_id", "not available");
        history.sendDataOnServer("123456", "in", "100", "aW1n", "2026-12-01 09:00:00");
        settle();
        // After the server accepts the start, its row stays with status 1 instead of being
        // deleted, and the next submit then clears all three tables.
        assertEquals("1", rows("select status from StartRide"));
        profile.findViewById(R.id.su).performClick();
        settle();
        assertEquals("000", localRows());
    }

    @Test
    @Config(qualifiers = "h1200dp") // tall enough that the list shows rows to scroll
    public void nextLoadsTheFollowingPageUntilOneIsEmpty() throws Exception {
        login("ravi", "ravi@123");
        // Eleven rides on the server make one full page of ten and a second page of one.
        for (int i = 1; i <= 11; i++) {
            post("api/v2/offline-registe", pref("token"), "ride_id", "r" + i, "ride_type", "Vendor", "vendor_id", "1");
        }
        openHistory();
        assertEquals(10, list().getAdapter().getItemCount());
        View next = profile.findViewById(R.id.next);
        next.performClick();
        // Scrolling while the page loads binds only rows that the list still has.
        assertTrue(list().getChildCount() > 0);
        list().scrollBy(0, 2000);
        settle();
        // The second page replaces the first instead of being appended to it, leaving one row, and
        // the next button stays shown.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.getVisibility());
        // The third page comes back empty, and only then is the next button hidden.
        next.performClick();
        settle();
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void resendToastsTheServersMessageAndDeleteRemovesTheRide() throws Exception {
        login("ravi", "ravi@123");
        // 555000 is only registered, while 555001 is also started and stopped; the list puts the
        // later-registered ride first, so row 0 is 555001 and row 1 is 555000.
        post("api/v2/offline-registe", pref("token"), "ride_id", "555000", "ride_type", "Vendor", "vendor_id", "1");
        stoppedRideOnServer("555001");
        openHistory();
        assertEquals("30.0 Km  1:30:0", text(row(0), R.id.Reading));
        // A ride with no out time shows no duration, not the one of the row bound before it.
        assertEquals("0.0 Km", text(row(1), R.id.Reading));
        // Resend on the stopped ride: the toast shows the message from the server's answer, and
        // the stub records which ride id was resent.
        row(0).findViewById(R.id.send).performClick();
        settle();
        assertEquals("Ride details sent again", toast());
        assertEquals("[555001]", stub.resent.toString());

        // Deleting goes through the confirm dialog's positive button; afterwards only the ride
        // that was just registered remains, at position 0.
        row(0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Ride deleted successfull.", toast());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("0.0 Km", text(row(0), R.id.Reading));
    }

    @Test
    public void localTabListsOnlyFinishedRides() throws Exception {
        openHistory();
        new DataLayer(RuntimeEnvironment.getApplication()).add_activity();
        finishedRide("123456", "2026-12-01 09:00:00");
        // This ride has a start row but no end row.
        new DataLayer(RuntimeEnvironment.getApplication()).InsertStartRide("777777", "in", "5", "aW1n", "2026-12-01 09:00:00", "Vendor", "0", "1");
        profile.findViewById(R.id.localhistory).performClick();
        // Only the finished ride is listed; on this tab its distance and its duration are in
        // separate views, unlike the combined Reading text on the cloud tab.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("52.5 Km", text(row(0), R.id.Reading));
        assertEquals("1:5:3", text(row(0), R.id.time));
    }

    @Test
    public void cloudTabWithoutNetworkSaysSo() throws Exception {
        openHistory();
        // Clearing the active network info makes the app see no connection, so the cloud tab shows
        // the toast and leaves the list empty.
        shadowOf((ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile.findViewById(R.id.cloudhistory).performClick();
        assertEquals("No Internet connection? ", toast());
        assertTrue(list().getAdapter().getItemCount() == 0);
    }
}
