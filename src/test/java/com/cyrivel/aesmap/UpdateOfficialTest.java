/*
 * Robolectric tests of filling the official camera table from the web service. Before each test a
 * local server starts on the port of the aesmap.service.url property, so the server listens where
 * the app sends its requests, and it is stopped afterwards. The tests start updates in three ways:
 * the drawer's update item, the firstlogin preference and a launch extra. They then check the
 * latest toast, the connDB table and the stored version strings. The toast can come later than the
 * tap, so toastAfterTask polls for it.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import aesservice.AesWebService;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/** Runs against the AES web service stand-in serving stubs/aesservice/cameras.xml. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOfficialTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private AesWebService server;

    @Before
    public void setUp() throws Exception {
        // The property must hold a URL with an explicit port: a missing property makes new URL
        // throw, and a URL without a port gives -1, which the socket address rejects.
        server = AesWebService.start(new URL(System.getProperty("aesmap.service.url")).getPort(),
                new File("stubs/aesservice/cameras.xml"));
        // With firstlogin false the screen does not start an update by itself on launch;
        // firstLaunchAndTheUpdateExtraAlsoUpdate sets it true to get that update.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstlogin", false).commit();
    }

    @After
    public void tearDown() {
        // server is null when a test has already stopped it.
        if (server != null) server.stop();
    }

    private static String toastAfterTask() throws InterruptedException {
        // The loop runs up to 100 rounds of 50 ms, about five seconds. Each round runs the work
        // posted to the main looper, which is where the toast gets shown.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tapUpdateMap(MainActivity main) {
        // Resetting first ensures the toast read afterwards comes from this tap and not an earlier
        // one.
        ShadowToast.reset();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer's handler directly instead of opening the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_updatemap));
    }

    @Test
    public void updateMapFillsOfficialCamerasOncePerMinute() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapUpdateMap(main);
        // The 4 is the row count stored: 3 speed and 1 traffic camera from the data file.
        assertEquals(main.getString(R.string.msg_update_done, 4), toastAfterTask());
        List<Admcamera> installed = new connDB(main).getAll(connDB.TABLE_CAMERA_OFFICIAL);
        assertEquals(3, installed.size());
        assertEquals(4, new connDB(main).getRowCount(connDB.TABLE_CAMERA_OFFICIAL));
        Admcamera first = installed.get(0);
        assertEquals("Example Highway km 12, Johor Bahru", first.getLocation());
        assertEquals("Y", first.getIsspeed());
        assertEquals(110, first.getSpeedlimit());
        // The coordinate is kept as the service's text with six decimals, not as a number.
        assertEquals("1.492700", first.getila());
        assertEquals("N", installed.get(2).getIsspeed());
        // The stored versions become the ver of the first speed row and the first traffic row. The
        // third tap relies on these values matching the server's, so it gets empty tables back.
        assertEquals("7", funcCommon.getver_speed(main));
        assertEquals("4", funcCommon.getver_traffic(main));

        tapUpdateMap(main);
        // A second tap within the minute is refused at once, so its toast is read without polling.
        assertEquals(main.getString(R.string.warn_try_again), ShadowToast.getTextOfLatestToast());

        // A minute later nothing new arrives: the table stays as it is.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("lastvisit", 0).commit();
        tapUpdateMap(main);
        // With lastvisit cleared the tap gets past the one-minute check, and both versions already
        // match, so the service returns empty tables and the table keeps its 4 rows.
        assertEquals(main.getString(R.string.msg_update_none), toastAfterTask());
        assertEquals(4, new connDB(main).getRowCount(connDB.TABLE_CAMERA_OFFICIAL));
    }

    @Test
    public void firstLaunchAndTheUpdateExtraAlsoUpdate() throws Exception {
        // firstlogin true makes the screen run an update by itself when set up, with no tap.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstlogin", true).commit();
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.msg_update_done, 4), toastAfterTask());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstlogin", false).putLong("lastvisit", 0).commit();
        new connDB(app).deleteAll(connDB.TABLE_CAMERA_OFFICIAL);
        // An empty speed version never matches, so all 3 speed rows come again, while the traffic
        // version still matches and returns nothing.
        funcCommon.setver_speed(app, "");
        ShadowToast.reset();
        // The extra "Update Official AES" with value Y starts the update on launch.
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("Update Official AES", "Y")).setup();
        // Only waits for the update to finish; the toast text is not checked here.
        toastAfterTask();
        // New speed cameras arrive; the kept traffic cameras are stored again beside them.
        assertEquals(4, new connDB(app).getRowCount(connDB.TABLE_CAMERA_OFFICIAL));
    }

    @Test
    public void withoutNetworkUpdateMapOnlyToasts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapUpdateMap(main);
        assertEquals(main.getString(R.string.msg_turnon_internet), ShadowToast.getTextOfLatestToast());
        // lastvisit still at 0 shows the refusal comes before the time of the visit is stored.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getLong("lastvisit", 0));
    }

    @Test
    public void serviceCallsReturnTheirTablesAndNothingWhenDown() throws Exception {
        // An empty sversion matches no version, so the whole speed table comes back.
        JSONArray speed = funcCommon.getServer_speedCam("");
        assertEquals(3, speed.length());
        JSONObject cam = speed.getJSONObject(0);
        assertEquals("101", cam.getString("id"));
        assertEquals("Johor", cam.getString("state"));
        assertEquals("110", cam.getString("speed"));
        assertEquals("103.741400", cam.getString("ilo"));
        assertEquals("Y", cam.getString("isconfirm"));
        // "7" equals the speed rows' version, so the table comes back empty.
        assertEquals(0, funcCommon.getServer_speedCam("7").length());
        assertEquals(1, funcCommon.getServer_trafficCam("").length());
        // Draft calls return only rows whose isconfirm is not Y: one speed row and no traffic
        // rows.
        assertEquals("N", funcCommon.getServer_speedCam_draft("").getJSONObject(0).getString("isconfirm"));
        assertEquals(0, funcCommon.getServer_trafficCam_draft("").length());
        List<HashMap<String, String>> locations = funcCommon.getAESlist();
        // getAESlist lists the speed and traffic rows together, 4 in all.
        assertEquals(4, locations.size());
        assertEquals("1.492700", locations.get(0).get("ila"));

        server.stop();
        // Setting server to null keeps tearDown from stopping it a second time.
        server = null;
        // With no server listening, the calls give an empty array and an empty list rather than
        // throwing.
        assertEquals(0, funcCommon.getServer_speedCam("").length());
        assertTrue(funcCommon.getAESlist().isEmpty());
    }
}
