/*
 * Checks three things under Robolectric: where the navigation drawer leads, what the preference
 * screen holds and how readers respond to it, and the single-button dialog helper. Drawer items
 * are fired through onNavigationItemSelected, and the started intents are taken from the
 * activity's shadow. The settings test changes values through the screen's own Preference objects,
 * then checks that funcCommon and connDB read the new values back. The dialog test walks through
 * the three button behaviours the helper chooses between.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsDrawerTest {

    /**
     * Selects one drawer item by menu id and returns the next activity the screen started, or null
     * if there is none. Each call takes that intent off the shadow's queue, so consecutive calls
     * see only their own intent.
     */
    private static Intent drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerOpensMapSettingsAndRate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MapsActivity.class.getName(), drawer(main, R.id.nav_map).getComponent().getClassName());
        assertEquals(PrefsActivity.class.getName(), drawer(main, R.id.nav_setting).getComponent().getClassName());
        Intent rate = drawer(main, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens a market: URI for the app's package as an ACTION_VIEW intent.
        assertEquals("market://details?id=com.cyrivel.aesmap", rate.getDataString());
    }

    @Test
    public void settingsScreenHoldsTheKeysTheReadersUse() {
        PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        PreferenceScreen screen = prefs.getPreferenceScreen();
        List<String> keys = new ArrayList<String>();
        // Only top-level preferences are read, in screen order, so the expected list pins both the
        // set of keys and their order.
        for (int i = 0; i < screen.getPreferenceCount(); i++) keys.add(screen.getPreference(i).getKey());
        assertEquals(Arrays.asList("alertdistance_speed", "alertdistance_traffic", "alertsound_time", "alertsound_interval_1",
                "map_view", "alertsound_gps", "vibration_gps", "vibration_first", "vibration_continue", "confirmaes_only"), keys);

        ((ListPreference) prefs.findPreference("map_view")).setValue("2");
        // Setting map_view to the value 2 selects the night style resource.
        assertEquals(R.raw.style_json_night, (int) funcCommon.map_view_night_day(prefs));

        connDB db = new connDB(prefs);
        Admcamera cam = new Admcamera();
        cam.setguid("U1");
        cam.setIsspeed("Y");
        // This camera is at the exact query spot and marked as speed but not installed, so it is
        // filtered on installation alone.
        cam.setIsinstalled("N");
        cam.setila("3.0");
        cam.setilo("101.0");
        db.addCamera(cam, connDB.TABLE_CAMERA_OFFICIAL);
        Location here = TestStubs.at(3.0, 101.0);
        // Before the confirmaes_only box is cleared, the uninstalled camera is excluded and the
        // nearest result carries a null guid.
        assertNull(db.getTopNear_comparebothOnly(prefs, here).getguid());
        ((CheckBoxPreference) prefs.findPreference("confirmaes_only")).setChecked(false);
        assertEquals("U1", db.getTopNear_comparebothOnly(prefs, here).getguid());
    }

    @Test
    public void singleButtonDialog() {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // An empty title hides the title view; with no listener and no target class, the button
        // only dismisses the dialog.
        a.createSingleButtonDialog(a, "", "Body", "OK", null, null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.popupdialog_one_title).getVisibility());
        assertEquals("Body", ((TextView) d.findViewById(R.id.popupdialog_one_desc)).getText().toString());
        d.findViewById(R.id.popupdialog_one_btn).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        final boolean[] clicked = {false};
        // When a listener is given, it takes over the click: it runs, the dialog stays showing and
        // nothing starts, even with a target class set.
        a.createSingleButtonDialog(a, "Title", "Body", "OK", v -> clicked[0] = true, MainActivity.class);
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.popupdialog_one_title).getVisibility());
        d.findViewById(R.id.popupdialog_one_btn).performClick();
        assertTrue(clicked[0]);
        assertTrue(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With no listener, the target class makes the button start that activity and finish the
        // current one.
        a.createSingleButtonDialog(a, "Title", "Body", "OK", null, MainActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.popupdialog_one_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
