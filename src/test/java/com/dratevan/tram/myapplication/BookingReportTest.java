/*
 * Drives the cab-booking and mileage-report screens end to end under Robolectric: each test logs
 * in through the base class, taps views, answers the date or time pickers, and then checks the
 * toast, the server's records or the text the screen builds. The booking test walks RideBooking to
 * BookingDetail to BookingHistory and waits for the history list to fill before it binds its one
 * row. The report tests first seed the server with registered, started and stopped rides, then
 * choose a date range with pickDate and read back the report text.
 */
package com.dratevan.tram.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratevan.tram.myapplication.Activity.BookingDetail;
import com.dratevan.tram.myapplication.Activity.BookingHistory;
import com.dratevan.tram.myapplication.Activity.GenerateReport;
import com.dratevan.tram.myapplication.Activity.RideBooking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookingReportTest extends AppTestBase {

    /**
     * Clicks the date view to open its picker, sets and confirms the day, then idles the main
     * looper so the confirm callback has run before the caller reads the field; DatePickerDialog
     * counts months from zero, so 11 is the twelfth month.
     */
    static void pickDate(GenerateReport report, int id, int year, int month, int day) {
        report.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookACabThenSeeItInTheHistory() throws Exception {
        Profile_page profile = login("ravi", "ravi@123");
        profile.findViewById(R.id.cabbooking).performClick();
        RideBooking booking = next(profile, RideBooking.class);
        ((TextView) booking.findViewById(R.id.selectdate)).setText("2026-12-20");
        type(booking, R.id.approvedby, "Anil");
        booking.findViewById(R.id.btnNext).performClick();
        BookingDetail detail = next(booking, BookingDetail.class);
        assertEquals("2026-12-20", text(detail, R.id.date));
        detail.findViewById(R.id.time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 9 and minute 5 are expected to come back zero-padded as 09:05 in the history row.
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time listener fill the field before submit reads it.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.submit).performClick();
        BookingHistory history = next(detail, BookingHistory.class);
        assertEquals("Cab booked", toast());

        RecyclerView list = history.findViewById(R.id.list);
        // The list fills from the server asynchronously, so binding before the count reaches one
        // would find no row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The holder is created and bound by hand, so the row text can be checked without relying
        // on what the list has laid out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Date: 2026-12-20", text(row.itemView, R.id.date));
        assertEquals("Time: 09:05", text(row.itemView, R.id.time));
        assertEquals("Approved by: Anil", text(row.itemView, R.id.approvedby));
    }

    @Test
    public void emptyTimeToastsAndSendsNothing() throws Exception {
        login("ravi", "ravi@123");
        // The activity is started directly with no time chosen, so submit meets the empty-time
        // check.
        BookingDetail detail = Robolectric.buildActivity(BookingDetail.class).setup().get();
        detail.findViewById(R.id.submit).performClick();
        assertEquals("Please select time", toast());
        // An empty data array for status 0 shows that the failed submit stored no booking on the
        // server.
        assertEquals("{\"status\":\"ok\",\"data\":[]}", post("cab/history2?status=0", pref("token")));
    }

    @Test
    public void reportListsTheRidesBetweenTheDatesAndTheirTotal() throws Exception {
        login("ravi", "ravi@123");
        String token = pref("token");
        // Each ride is id, type, start and stop time, in reading and out reading; the distances
        // are out minus in: 40 - 10 = 30.0, 17.5 - 5 = 12.5, and 2 - 1 = 1 for the third ride,
        // which falls on the day after the range.
        String[][] rides = {{"1", "Vendor", "2026-12-01 08:00:00", "10", "40"}, {"2", "Own Vehical", "2026-12-05 23:00:00", "5", "17.5"},
                {"3", "Vendor", "2026-12-06 00:00:00", "1", "2"}};
        for (String[] ride : rides) {
            post("api/v2/offline-registe", token, "ride_id", ride[0], "ride_type", ride[1], "vendor_id", "1");
            post("api/v2/offline-start", token, "ride_id", ride[0], "in_time", ride[2], "in_reading", ride[3]);
            // The stop reuses the start timestamp, so only the reading changes between start and
            // stop.
            post("api/v2/offline-stop", token, "ride_id", ride[0], "out_time", ride[2], "out_reading", ride[4]);
        }
        GenerateReport report = Robolectric.buildActivity(GenerateReport.class).setup().get();
        pickDate(report, R.id.fromdate, 2026, 11, 1);
        // The range runs from day 1 to day 5 of the twelfth month; the second ride at 23:00 on day
        // 5 is still inside it, and the third at midnight on day 6 is not.
        pickDate(report, R.id.todate, 2026, 11, 5);
        report.findViewById(R.id.generate).performClick();
        // The report is filled in asynchronously, so the test waits for the Total line before
        // comparing.
        waitFor(() -> text(report, R.id.report).contains("Total"));
        // Rows are listed newest first, and the total adds only the two rides in range: 30.0 +
        // 12.5 = 42.5.
        assertEquals("2026-12-05  Own Vehical  12.5 Km\n2026-12-01  Vendor  30.0 Km\nTotal: 42.5 Km", text(report, R.id.report));
    }

    @Test
    public void reportWithAnEmptyDateToasts() throws Exception {
        login("ravi", "ravi@123");
        GenerateReport report = Robolectric.buildActivity(GenerateReport.class).setup().get();
        // Only the from date is set, so generating has to stop at the empty-date check.
        pickDate(report, R.id.fromdate, 2026, 11, 1);
        report.findViewById(R.id.generate).performClick();
        assertEquals("Please select date", toast());
    }
}
