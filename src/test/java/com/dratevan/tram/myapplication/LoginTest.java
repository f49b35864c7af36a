/*
 * Checks login, password change and logout through MainActivity and Profile_page against the
 * server the base class points to. A failure is detected by its toast and by the absence of any
 * started activity; a success by the next activity and by what later screens or preferences show.
 * In the password test the order matters: each submit corrects one field, and the final logins
 * show that the server now holds only the new password.
 */
package com.dratevan.tram.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginOpensProfileWithTheUsersDetails() throws Exception {
        Profile_page profile = login("ravi", "ravi@123");
        // The team lead field belongs to content that shows up after the activity starts, so the
        // test polls for it before reading any text.
        waitFor(() -> profile.findViewById(R.id.teamleadid) != null);
        assertEquals("Name: Ravi Kumar", text(profile, R.id.name));
        assertEquals("User id: 101", text(profile, R.id.userid));
        assertEquals("District: Patna", text(profile, R.id.district));
        assertEquals("lead.patna@example.com", text(profile, R.id.teamleadid));
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With both fields empty, the toast is read at once without a wait, so this check happens
        // before any request is made.
        main.findViewById(R.id.login).performClick();
        assertEquals("Enter username and password", toast());
        type(main, R.id.username, "ravi");
        type(main, R.id.password, "wrong");
        main.findViewById(R.id.login).performClick();
        // A wrong password needs a round trip to the server, hence the wait; afterwards no
        // activity has been started and the login screen has not been closed.
        waitFor(() -> "Invalid username or password".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNextLoginNeedsTheNew() throws Exception {
        Profile_page profile = login("ravi", "ravi@123");
        profile.findViewById(R.id.changepassword).performClick();
        waitFor(() -> profile.findViewById(R.id.opass) != null);
        profile.findViewById(R.id.submit).performClick();
        // An empty old password is refused on the device before any other check.
        assertEquals("Enter Old Password here...", toast());

        type(profile, R.id.opass, "nope");
        type(profile, R.id.npass, "new@123");
        type(profile, R.id.cpass, "new@123");
        profile.findViewById(R.id.submit).performClick();
        // A wrong old password is rejected by the server's answer, so the test waits for this
        // toast, and the profile stays open.
        waitFor(() -> "Password Not Matched".equals(toast()));
        assertNull(shadowOf(profile).getNextStartedActivity());

        type(profile, R.id.opass, "ravi@123");
        type(profile, R.id.cpass, "new@124");
        profile.findViewById(R.id.submit).performClick();
        // Once the old password is right, a confirmation that differs from the new password is
        // caught on the device, and the toast is read at once.
        assertEquals("Confirm Password not matched...", toast());
        type(profile, R.id.cpass, "new@123");
        profile.findViewById(R.id.submit).performClick();
        // A successful change returns to the login screen.
        next(profile, MainActivity.class);
        assertEquals("Password Changed Successfully", toast());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.username, "ravi");
        type(main, R.id.password, "ravi@123");
        main.findViewById(R.id.login).performClick();
        // The old password is now refused, and the following login with the new one has to
        // succeed.
        waitFor(() -> "Invalid username or password".equals(toast()));
        login("ravi", "new@123");
    }

    @Test
    public void logoutBlanksTheUserAndReturnsToLogin() throws Exception {
        Profile_page profile = login("ravi", "ravi@123");
        profile.findViewById(R.id.logout).performClick();
        next(profile, MainActivity.class);
        assertTrue(profile.isFinishing());
        // Logout writes empty strings to these keys but keeps the stored mobile number.
        for (String key : new String[]{"name", "id", "username", "distric", "token"}) {
            assertEquals("", pref(key));
        }
        assertEquals("9876543210", pref("mobile"));
    }
}
