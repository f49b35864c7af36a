/*
 * Base for Robolectric tests that drive the real screens against a local stub server. Each test
 * gets a new StubServer created with port 0, and Url.HTTP is pointed at it before any activity is
 * built, so the screens' Volley requests go to the stub. The helpers chain into flows. login
 * builds MainActivity, types the credentials and uses next to follow the started intent to
 * Profile_page. waitFor pumps the main looper so that Volley replies are delivered. takePhoto and
 * locationOn set up the camera and GPS that the ride screens need, and rows reads the app database
 * to check what was stored.
 */
package com.dratevan.tram.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.dratevan.tram.myapplication.Activity.Url;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** Starts the stub server for each test and points the app at it. */
public abstract class AppTestBase {
    protected StubServer stub;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer(0);
        // This must run before any screen sends a request, because the screens build their URLs
        // from Url.HTTP at the time they send.
        Url.HTTP = stub.url();
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs the main looper until the condition holds, while Volley's answers come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of at least 10 ms each give at least about ten seconds before the wait
        // fails.
        for (int i = 0; i < 1000; i++) {
            // Runs the callbacks that Volley has posted to the main thread, where the screens'
            // listeners run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // A real pause: Robolectric turns Thread.sleep into a clock step.
            new CountDownLatch(1).await(10, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits until the activity starts the given screen, then builds and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand the started intent out. getNextStartedActivity takes the
        // intent off Robolectric's queue, so each started intent is seen only once.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails the test when the screen opened something other than the expected screen.
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // The new screen is built from the real intent, so any extras the first activity added
        // reach it.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        // Searches the whole window, so ids anywhere in the screen's layout are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String toast() {
        // Returns only the latest toast; earlier toasts in the same test are not seen.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String pref(String key) {
        // Reads the same "Mypref" store the app writes, through the Robolectric application
        // context.
        return AppPreference.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /** Logs in through MainActivity and returns the Profile_page it opens. */
    protected static Profile_page login(String username, String password) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.username, username);
        type(main, R.id.password, password);
        main.findViewById(R.id.login).performClick();
        return next(main, Profile_page.class);
    }

    /** Posts form values to the stub server as the given token's user. */
    protected String post(String path, String token, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // keyValues alternate between key and value, so an odd count makes keyValues[i + 1] throw.
        // Only values are URL-encoded, and keys go in as they are. Example: ("a", "x y") gives
        // "a=x+y".
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // Sends straight to the stub, outside Volley, to set up server state the way another
        // client would. setDoOutput makes HttpURLConnection use POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(Url.HTTP + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, which fails the test.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The first column of each row that the query gives, joined with "|". */
    protected static String rows(String sql) {
        StringBuilder out = new StringBuilder();
        // The DataLayer is built on the application context in the same way the screens build
        // theirs, and it is closed afterwards.
        DataLayer dataLayer = new DataLayer(RuntimeEnvironment.getApplication());
        try (Cursor cursor = dataLayer.getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                // Example: two rows whose first columns are 5 and 7 give "5|7". No rows give an
                // empty string.
                out.append(out.length() == 0 ? "" : "|").append(cursor.getString(0));
            }
        } finally {
            dataLayer.close();
        }
        return out.toString();
    }

    /** Answers the camera that the screen's select button calls with a picture in its file. */
    protected static void takePhoto(Activity screen) throws Exception {
        // The camera has to be ready before the click. Otherwise the screen would only ask for
        // permission, or would find no camera app and start nothing.
        cameraReady();
        screen.findViewById(R.id.select).performClick();
        answerCamera(screen);
    }

    /** Grants the camera permission and installs a camera app. */
    protected static void cameraReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Robolectric resolves no intents by default, so without this entry the screen's
        // resolveActivity check finds no camera.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Answers the camera that the screen started with a picture in its file. */
    protected static void answerCamera(Activity screen) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The newest file in the screen's pictures folder is the temp file that the click just
        // created. A 40 by 40 PNG is written into it, as a camera would.
        File[] files = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File photo = Collections.max(Arrays.asList(files), Comparator.comparingLong(File::lastModified));
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the original request code, which onActivityResult needs before
        // it reads the file back.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
    }

    /** Grants fine location and turns GPS on, as the ride screens need. */
    protected static void locationOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission has to be granted before the service starts, because Updatelocservice
        // checks it only in onCreate.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }
}
