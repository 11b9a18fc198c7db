/*
 * Checks the ways MainActivity closes or stays open. These are the exit menu item, the three
 * back-key dialog buttons, the service being destroyed, and the volume keys moving the on-screen
 * bar. assertClosed is the shared check for a full exit.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitKeysTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A full exit stops MyService, relaunches MainActivity with the "Exit me" extra and finishes
     * this screen. The relaunched copy finishes during create and leaves its ad container empty.
     */
    private void assertClosed() {
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("Exit me", false));
        assertTrue(main.isFinishing());
        // The relaunched screen closes the task at once and sets nothing up.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).create().get();
        assertTrue(relaunched.isFinishing());
        assertEquals(0, ((android.view.ViewGroup) relaunched.findViewById(R.id.fragment_tabspages_ad)).getChildCount());
    }

    @Test
    public void menuExitStopsTheServiceAndClosesTheApp() {
        shadowOf(main).clickMenuItem(R.id.action_exit);
        assertClosed();
    }

    @Test
    public void backKeyDialogYesMinimizeNo() {
        // Back is sent both as a key event and through onBackPressed, and each path must bring up
        // the dialog.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Neutral only dismisses the dialog, and the screen keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Negative also leaves the screen open. Only positive exits, as checked below.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertClosed();
    }

    @Test
    public void stoppingTheServiceClosesTheApp() {
        // Destroying a separately built service is enough to finish the main screen already open.
        Robolectric.buildService(MyService.class).create().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void volumeKeysMoveTheVolumeBarOneStep() {
        AudioManager am = (AudioManager) main.getSystemService(AudioManager.class);
        // A known starting volume of 7 makes the expected bar values after each key exact.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ProgressBar bar = main.findViewById(R.id.progressBar_volume);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(8, bar.getProgress());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(6, bar.getProgress());
    }
}
