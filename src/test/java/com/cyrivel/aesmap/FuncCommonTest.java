/*
 * Exercises funcCommon's helpers under Robolectric. It covers distance text, md5 and mod, the map
 * style chosen by setting and hour, and per-type storage of downloaded camera data with its
 * version. It also covers the network check, text sharing, and the nearest-camera search with its
 * alert distances.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FuncCommonTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void distanceTextMd5ModAndTitle() {
        // Below 1000 metres the text is whole metres. From 1000 it is kilometres to two decimals,
        // e.g. 1500 gives "1.50 km".
        assertEquals("999 m", funcCommon.convertmeterkm_table_2d(999, ctx));
        assertEquals("1.50 km", funcCommon.convertmeterkm_table_2d(1500, ctx));
        // The digest is of "cv5" followed by the text.
        assertEquals("3e8234b61c4bdf715cdf8207f307b508", funcCommon.md5(""));
        assertEquals("8c09bb78c8c14d349df7118beab9b642", funcCommon.md5("abc"));
        // mod keeps the result in 0..4 for divisor 5 even when the dividend is negative: −3 gives
        // 2, where Java's % would give −3.
        assertEquals(2, funcCommon.mod(-3, 5));
        assertEquals(3, funcCommon.mod(8, 5));
        assertEquals(ctx.getString(R.string.lbl_tb_alert_title), funcCommon.getAlert_title(ctx));
    }

    @Test
    public void mapStyleFollowsTheSettingAndTheHour() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("map_view", "1").commit();
        assertEquals(R.raw.style_json_day, (int) funcCommon.map_view_night_day(ctx));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("map_view", "2").commit();
        assertEquals(R.raw.style_json_night, (int) funcCommon.map_view_night_day(ctx));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("map_view", "0").commit();
        // With setting "0" the style follows the clock: day before 16:00, night from then on. The
        // expected value is computed from the current hour, so the test holds at any time of day.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour < 16 ? R.raw.style_json_day : R.raw.style_json_night, (int) funcCommon.map_view_night_day(ctx));
    }

    @Test
    public void dataAndVersionsAreKeptPerType() throws Exception {
        JSONArray speed = new JSONArray().put(new JSONObject().put("ver", "7").put("id", "1"));
        funcCommon.setdata_speed(ctx, speed);
        // The version is read from the stored entries' "ver", and the data comes back as the same
        // JSON text.
        assertEquals("7", funcCommon.getver_speed(ctx));
        assertEquals(speed.toString(), funcCommon.getdata_speed(ctx).toString());
        // A type never stored reads as an empty version and an empty array, not null.
        assertEquals("", funcCommon.getver_traffic(ctx));
        assertEquals(0, funcCommon.getdata_traffic(ctx).length());
        funcCommon.setdata_traffic(ctx, new JSONArray().put(new JSONObject().put("ver", "3")));
        assertEquals("3", funcCommon.getver_traffic(ctx));
        // setver_speed changes the version reported for speed cameras.
        funcCommon.setver_speed(ctx, "8");
        assertEquals("8", funcCommon.getver_speed(ctx));
    }

    @Test
    public void networkAndShare() {
        assertTrue(funcCommon.isNetworkAvailable(ctx));
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(funcCommon.isNetworkAvailable(ctx));

        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        funcCommon.share_text(a, "Camera ahead");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the given text, so something may be placed before it.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Camera ahead"));
    }

    @Test
    public void nearestCameraAndItsDistanceInMetres() throws Exception {
        JSONArray speed = new JSONArray()
                .put(new JSONObject().put("ila", "3.0738").put("ilo", "101.5183").put("isconfirm", "Y"))
                .put(new JSONObject().put("ila", "3.0780").put("ilo", "101.5183").put("isconfirm", "N"));
        JSONArray traffic = new JSONArray()
                .put(new JSONObject().put("ila", "3.1390").put("ilo", "101.6869").put("isconfirm", "Y"));
        LatLng me = new LatLng(3.0783, 101.5183);
        // The expected distance comes from Location.distanceTo on the same points: 0.0045° of
        // latitude, about 500 m.
        float metres = TestStubs.at(3.0783, 101.5183).distanceTo(TestStubs.at(3.0738, 101.5183));
        assertEquals(metres, funcCommon.calcdistance(new LatLng(3.0738, 101.5183), me), 0.5);

        // Confirmed only: the speed camera 500 m away is nearer its 1000 m alert point, and inside it.
        JSONArray out = funcCommon.getNearest(speed, traffic, 1000, 1000, true, me, RuntimeEnvironment.getApplication());
        // Two entries come back. The nearest camera is the first object of the first inner array,
        // and its distance is already formatted as text.
        assertEquals(2, out.length());
        JSONObject nearest = out.getJSONArray(0).getJSONObject(0);
        assertEquals("3.0738", nearest.getString("ila"));
        assertEquals(funcCommon.convertmeterkm_table_2d(metres, RuntimeEnvironment.getApplication()), nearest.getString("distance"));
        // Unconfirmed cameras count too when asked; a 10 m alert distance leaves the one 33 m away outside.
        out = funcCommon.getNearest(speed, traffic, 10, 10, false, me, RuntimeEnvironment.getApplication());
        // With unconfirmed cameras included, the one at 3.0780, about 33 m away, becomes the
        // nearest, and the result has one entry.
        assertEquals(1, out.length());
        assertEquals("3.0780", out.getJSONArray(0).getJSONObject(0).getString("ila"));
    }
}
