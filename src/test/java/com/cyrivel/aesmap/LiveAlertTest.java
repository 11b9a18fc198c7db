/*
 * Drives MainActivity and MyService with simulated GPS fixes and checks the live alert path. It
 * checks the main screen's location, distance and limit texts, the camera icon, the alert flag,
 * the sound played and the service's notification. Further tests cover signal loss after silence,
 * a disabled GPS provider and a denied location permission. setUp fills the camera table through
 * SplashedActivity before the screen and service start.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LiveAlertTest {

    private MainActivity main;
    private MyService service;

    @Before
    public void setUp() {
        TestStubs.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A 5000 ms duration lets the service's players prepare and report isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Running the launcher fills the official table from the bundled list, which holds the
        // cameras the fixes below are placed near.
        Robolectric.buildActivity(SplashedActivity.class).setup();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(MyService.class).create().get();
    }

    /**
     * Each fix carries 25 m/s (90 km/h), 8 m accuracy and the current time. The one-second idle
     * lets the location listener and the screen update run.
     */
    private void fix(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setSpeed(25f);
        loc.setAccuracy(8f);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(loc);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Reads a MediaPlayer field of the service by name through reflection, so mp_speed, mp_traffic
     * and mp_end must match the service's field names.
     */
    private boolean playing(String player) {
        return ((MediaPlayer) ReflectionHelpers.getField(service, player)).isPlaying();
    }

    @Test
    public void gpsFixNearCameraAlertsAndShowsOnMainScreen() {
        // About 500 m north of the bundled speed camera at 3.0738, 101.5183.
        fix(3.0783, 101.5183);
        assertEquals("Jalan Example 1, Shah Alam", text(R.id.txtp_location));
        // 0.0045° of latitude is about 500 m. The pattern accepts 400 to 599 m to allow for
        // rounding and the distance method.
        assertTrue(text(R.id.txtp_distance), text(R.id.txtp_distance).matches("4\\d\\d m|5\\d\\d m"));
        assertEquals("90", text(R.id.txtp_speedlimit));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgp_camera).getVisibility());
        assertTrue(MainActivity.bisalert);
        assertTrue(((RelativeLayout) main.findViewById(R.id.fragment_meter)).getChildAt(0) instanceof MyView);
        assertTrue(playing("mp_speed"));
        // Notification id 2 must carry the connected-GPS text, and its channel must not be muted.
        android.app.Notification n = shadowOf((android.app.NotificationManager) main.getSystemService(android.app.NotificationManager.class)).getNotification(2);
        assertEquals(main.getString(R.string.connected_gps), n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertNotEquals(android.app.NotificationManager.IMPORTANCE_NONE, ((android.app.NotificationManager) main.getSystemService(android.app.NotificationManager.class)).getNotificationChannel("com.cyrivel.aesmap").getImportance());

        // Driving away: out of the 1000 m alert range, the end sound plays.
        fix(3.1038, 101.5183);
        // 3.1038 is 0.03° north of the camera, about 3.3 km, well beyond the 1000 m range.
        assertFalse(MainActivity.bisalert);
        assertTrue(playing("mp_end"));
    }

    @Test
    public void trafficLightCameraAlertsWithItsOwnSound() {
        // About 300 m from the bundled traffic camera at 3.1390, 101.6869.
        fix(3.1417, 101.6869);
        assertEquals("Persiaran Example 2, Kuala Lumpur", text(R.id.txtp_location));
        // A traffic camera has no speed limit, so the limit text is empty.
        assertEquals("", text(R.id.txtp_speedlimit));
        assertTrue(MainActivity.bisalert);
        assertTrue(playing("mp_traffic"));
    }

    @Test
    public void signalLostAfterTenSilentSeconds() {
        fix(3.0783, 101.5183);
        // Eleven more seconds with no fix passes the ten-second limit, and the screen falls back
        // to its waiting state.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(funcCommon.lbl_signal_lost, text(R.id.txtp_distance));
        assertEquals(main.getString(R.string.connecting_gps), text(R.id.txtp_location));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgp_camera).getVisibility());
    }

    @Test
    public void withoutGpsTheNetworkProviderAsksToTurnGpsOn() {
        // With GPS off, only the network provider is left, and the screen asks the user to turn
        // GPS on.
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.msg_turnon_gps), text(R.id.txtp_location));
    }

    @Test
    public void withoutLocationPermissionTheScreenAsksForItOnceAndRelaunches() {
        // bpermission_asked is static, so it is reset to make this test's first broadcast the one
        // that asks.
        ReflectionHelpers.setStaticField(MainActivity.class, "bpermission_asked", false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The GPS-sending broadcast is what makes MainActivity check the permission.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(funcCommon.msg_send_GPS_sending));
        ShadowLooper.idleMainLooper();
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(SplashedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The next broadcasts neither ask again nor relaunch, and a service started now runs on.
        shadowOf(main).clearNextStartedActivities();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(funcCommon.msg_send_GPS_sending));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main).getNextStartedActivity());
        LocationManager locations = (LocationManager) main.getSystemService(LocationManager.class);
        // Comparing the listener count before and after creating a service shows that the new
        // service registers no location updates without permission.
        int listening = shadowOf(locations).getLocationUpdateListeners().size();
        Robolectric.buildService(MyService.class).create();
        assertEquals(listening, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
