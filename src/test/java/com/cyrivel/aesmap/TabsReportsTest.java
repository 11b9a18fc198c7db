/*
 * Tests the main screen's three tabs, the report-camera button with its countdown, and the My
 * reports list, under Robolectric. Pages are reached by moving the ViewPager and looking up the
 * child fragment by its pager tag. Snackbars are read from the material snackbar views after
 * idling the looper, and cloud state is read through a single-value listener on cam. The countdown
 * helper runs a real AsyncTask, so instead of idling once it polls with sleeps and looper idles
 * against a ten-second deadline.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsReportsTest {

    @Before
    public void setUp() {
        TestStubs.reset();
    }

    /**
     * Idles so the snackbar is shown, checks its message, and returns its action view; the lookup
     * goes through the activity, so the first snackbar found is used.
     */
    private static View snackbarAction(MainActivity main, String text) {
        ShadowLooper.idleMainLooper();
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(text, message.getText().toString());
        return main.findViewById(com.google.android.material.R.id.snackbar_action);
    }

    private static ViewPager pager(MainActivity main) {
        return main.findViewById(R.id.viewpager);
    }

    /**
     * Same lookup as the live-map page: the adapter tag "android:switcher:<pager id>:<index>" in
     * the child manager of MY_FRAGMENT.
     */
    private static Fragment page(MainActivity main, int index) {
        pager(main).setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
        return tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    /**
     * Collects every child of cam; it returns straight after registering, so the list is filled
     * only if the listener runs before the call returns.
     */
    private static List<DataSnapshot> cloudCams() {
        final List<DataSnapshot> out = new ArrayList<DataSnapshot>();
        FirebaseDatabase.getInstance().getReference().child("cam").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot c : snapshot.getChildren()) out.add(c);
            }
            @Override public void onCancelled(DatabaseError error) { }
        });
        return out;
    }

    @Test
    public void threeTabsWithTitlesAndIndicatorColours() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Meter", tabs.getTabAt(0).getText());
        assertEquals("Live map", tabs.getTabAt(1).getText());
        assertEquals("My reports", tabs.getTabAt(2).getText());
        assertNotNull(main.findViewById(R.id.fragment_meter));
        Fragment reports = page(main, 2);
        // The page at index 2 carries sequence 3, which is its index plus one.
        assertEquals(3, reports.getArguments().getInt("sequence"));
        // The selected-tab indicator colour is a private TabLayout field, read by reflection, and
        // must be red.
        assertEquals(Color.RED, (int) ReflectionHelpers.getField(tabs, "tabSelectedIndicatorColor"));
    }

    @Test
    public void reportCameraNeedsSignInAndGps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // When signed out, the add-camera button shows the please-login snackbar, whose action
        // opens sign-in.
        main.findViewById(R.id.fab_addcam).performClick();
        snackbarAction(main, main.getString(R.string.info_pleaselogin)).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestStubs.signIn("driver@example.com");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab_addcam).performClick();
        // A new screen after sign-in still has no GPS fix, so the gps-not-ready snackbar appears
        // instead.
        snackbarAction(main, main.getString(R.string.gps_not_ready));
    }

    /**
     * Signs in, grants fine location and broadcasts a fix at 3.1500, 101.7000 so that add-camera
     * can start progress_task. It waits until the cancel label starts with 3, optionally taps
     * cancel, then waits for the task to finish; both waits share the same ten-second deadline.
     */
    private static MainActivity countdown(boolean cancel) throws InterruptedException {
        TestStubs.signIn("driver@example.com");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalBroadcastManager.getInstance(main).sendBroadcast(TestStubs.gpsBroadcast("3.1500", "101.7000"));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fab_addcam).performClick();
        Button btncancel = main.findViewById(R.id.main_btn_cancel);
        // The task is taken by reflection right after the tap, before it can end, so its status
        // can be polled.
        AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(main, "progress_task");
        long deadline = System.currentTimeMillis() + 10000;
        while (!btncancel.getText().toString().startsWith("3") && System.currentTimeMillis() < deadline) {
            // Sleeping gives the task time to run, and each idle runs whatever it has posted to
            // the main looper.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, btncancel.getVisibility());
        if (cancel) btncancel.performClick();
        while (task.getStatus() != AsyncTask.Status.FINISHED && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        // Whether cancelled or not, the cancel button is hidden once the task has finished.
        assertEquals(View.INVISIBLE, btncancel.getVisibility());
        return main;
    }

    @Test
    public void countdownThenReportIsStoredLocallyAndInTheCloud() throws Exception {
        MainActivity main = countdown(false);
        List<Admcamera> mine = new connDB(main).getAll(connDB.TABLE_CAMERA_MYREPORT);
        assertEquals(1, mine.size());
        // The coordinates are kept as the broadcast's strings, trailing zeros included.
        assertEquals("3.1500", mine.get(0).getila());
        assertEquals("101.7000", mine.get(0).getilo());
        assertEquals("driver@example.com", mine.get(0).getemail());
        List<DataSnapshot> cloud = cloudCams();
        assertEquals(1, cloud.size());
        // The cloud copy carries the same guid as the local row.
        assertEquals(mine.get(0).getguid(), cloud.get(0).child("guid").getValue());
    }

    @Test
    public void cancelDuringCountdownStoresNothing() throws Exception {
        MainActivity main = countdown(true);
        // A cancelled countdown writes neither a local row nor a cloud record.
        assertEquals(0, new connDB(main).getRowCount(connDB.TABLE_CAMERA_MYREPORT));
        assertTrue(cloudCams().isEmpty());
    }

    @Test
    public void myReportsPageAsksSignedOutUsersToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(main, 2).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_info_signin).getVisibility());
        page.findViewById(R.id.btn_info_signin).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myReportsListOpensMapAndDeletesOnConfirm() {
        TestStubs.signIn("driver@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        funcCommon.reportCamera_add(main, "3.1500", "101.7000", "speed");
        funcCommon.reportCamera_add(main, "3.2500", "101.8000", "traffic");
        List<Admcamera> mine = new connDB(main).getAll(connDB.TABLE_CAMERA_MYREPORT);
        View page = page(main, 2).getView();
        // Once the user is signed in, the sign-in prompt is hidden but still takes up its space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_info_signin).getVisibility());
        ListView list = page.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Idling for a second lets the list lay out its rows as children before row 0 is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View row = list.getChildAt(0);
        // The row text is the 1-based position, a dot and a space, then the location; the first
        // row starts with "1. ".
        assertEquals("1. " + mine.get(0).getLocation(), ((TextView) row.findViewById(R.id.lite_listrow_text)).getText().toString());

        row.findViewById(R.id.lite_listrow_btn_fav).performClick();
        android.content.Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals(mine.get(0).getguid(), maps.getStringExtra("guid"));
        // The favourite button opens MapsActivity on that report's guid, with the map tips text as
        // an extra.
        assertEquals(main.getString(R.string.info_maptips), maps.getStringExtra("tips"));

        // Letting the snackbar time out deletes nothing.
        row.findViewById(R.id.lite_listrow_btn_del).performClick();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, new connDB(main).getRowCount(connDB.TABLE_CAMERA_MYREPORT));

        row.findViewById(R.id.lite_listrow_btn_del).performClick();
        // The confirm text ends with two spaces and must match exactly; pressing its action
        // deletes the row.
        snackbarAction(main, "Delete This?  ").performClick();
        assertFalse(new connDB(main).found_byguid(connDB.TABLE_CAMERA_MYREPORT, mine.get(0).getguid()));
        // One cloud record remains, so the delete removed only the chosen report from the cloud as
        // well.
        assertEquals(1, cloudCams().size());
        // Reopening the page rebuilds the list with the single remaining report.
        assertEquals(1, ((ListView) page(main, 2).getView().findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
