/*
 * Drives a full start of the app under Robolectric and prints what the main screen ends up
 * showing. The launcher fills admCamera, and the service and main screen are built from the
 * intents the launcher issued. The run then waits for the first update toast and feeds in one GPS
 * fix near a camera. AesWebService serves cameras.xml on the port taken from the
 * aesmap.service.url system property.
 */
package com.cyrivel.aesmap;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import aesservice.AesWebService;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as Android would and prints what the main screen shows. It
 * plays the host's part only: the AES web service stand-in, the launcher intent, starting the
 * service the app asks for, the user's location permission, the sound device and one GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        AesWebService server = AesWebService.start(new URL(System.getProperty("aesmap.service.url")).getPort(),
                new File("stubs/aesservice/cameras.xml"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Gives every media source a 1000 ms duration, so MediaPlayer calls for the alert sounds
        // have media info to work with.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        SplashedActivity splash = Robolectric.buildActivity(SplashedActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("launcher: bundled cameras in admCamera = " + new connDB(splash).getRowCount("admCamera"));
        // The service gets flags 0 and start id 1, as a first start would.
        Robolectric.buildService(MyService.class, shadowOf(splash).getNextStartedService()).create().startCommand(0, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        // First launch with a network: the official list is fetched from the web service.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            // Polls for up to about ten seconds (100 × 100 ms). The main looper is idled each time
            // so the download task's onPostExecute toast can be posted.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("update: " + ShadowToast.getTextOfLatestToast() + " (admCamera = " + new connDB(main).getRowCount("admCamera") + ")");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(1.4960);
        fix.setLongitude(103.7414);
        // 27.8 m/s is about 100 km/h.
        fix.setSpeed(27.8f);
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Advancing the clock one second lets the location callbacks, and the screen updates they
        // trigger, run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("tab: " + tabs.getTabAt(i).getText());
        System.out.println("distance: " + ((TextView) main.findViewById(R.id.txtp_distance)).getText());
        System.out.println("camera: " + ((TextView) main.findViewById(R.id.txtp_location)).getText());
        System.out.println("speed limit: " + ((TextView) main.findViewById(R.id.txtp_speedlimit)).getText());
        // bisalert is a static flag on MainActivity and is read directly.
        System.out.println("alert: " + MainActivity.bisalert);
        server.stop();
    }
}
