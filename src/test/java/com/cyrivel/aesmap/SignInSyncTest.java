/*
 * Covers Google sign-in and sign-out, and the sync of camera reports between the local connDB
 * tables and the database's cam node, under Robolectric. The sign-in tests tap the screen's
 * button, answer the started request with a result intent, and then check shared preferences,
 * FirebaseAuth's current user, the status text and the follow-up dialog. The sync tests seed
 * reports under cam and sign in with a Google credential. They then check which reports reach the
 * local my-report table, that an open screen keeps a single database registration and drops it on
 * destroy, and that adding, editing and deleting a report changes the cloud copy as well. Database
 * reads here depend on single-value listeners firing before addListenerForSingleValueEvent
 * returns.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    /**
     * The application context is used for preferences, connectivity and connDB, so no activity has
     * to stay alive.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestStubs.reset();
    }

    /**
     * Opens SignInActivity the way the drawer does: it selects the sign-in item and takes the
     * intent the main screen started. It then clears the queue and builds the sign-in activity
     * from that same intent.
     */
    private SignInActivity openSignInFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_signin));
        Intent intent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    private static String status(Activity a) {
        return ((TextView) a.findViewById(R.id.status)).getText().toString();
    }

    /**
     * The signed-out state is the signed_out status text, with the sign-in button shown and the
     * sign-out group hidden.
     */
    private static void assertSignedOut(SignInActivity a) {
        assertEquals(a.getString(R.string.signed_out), status(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.sign_out_and_disconnect).getVisibility());
    }

    /**
     * The latest dialog's body is checked before its only button is pressed, so a wrong message
     * fails the test instead of being clicked through.
     */
    private static void clickDialogButton(String expectedText) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectedText, ((TextView) dialog.findViewById(R.id.popupdialog_one_desc)).getText().toString());
        dialog.findViewById(R.id.popupdialog_one_btn).performClick();
    }

    /** The Google button hands the tap of its inner button on to the screen. */
    private static void tapSignIn(SignInActivity a) {
        ((android.view.ViewGroup) a.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
    }

    /**
     * Result extras for a successful sign-in; idToken token-42 is the value later expected as the
     * Firebase uid.
     */
    private static Intent account() {
        return new Intent().putExtra("email", "driver@example.com").putExtra("displayName", "Test Driver")
                .putExtra("id", "42").putExtra("idToken", "token-42");
    }

    @Test
    public void signInStoresEmailSignsInToFirebaseAndReturnsToMain() {
        SignInActivity signIn = openSignInFromDrawer();
        assertSignedOut(signIn);
        tapSignIn(signIn);
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        // The result below is matched on this request code, so the sign-in screen must start its
        // request with 9001.
        assertEquals(9001, request.requestCode);
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, account());
        // Idling lets the Firebase sign-in listener run before the stored state is checked.
        ShadowLooper.idleMainLooper();

        // AESpref is opened with mode 0, the private mode, and the email is stored under
        // user_email.
        assertEquals("driver@example.com", app.getSharedPreferences("AESpref", 0).getString("user_email", null));
        assertEquals("token-42", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(signIn.getString(R.string.signed_in_fmt, "Test Driver"), status(signIn));
        // The success text ends with a space and must match exactly; the button then starts
        // MainActivity and finishes sign-in.
        clickDialogButton("Sign-In Success. ");
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        // The drawer header shows the account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, then the looper is idled for a second so the header
        // views are filled.
        drawer.openDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Test Driver", ((TextView) main.findViewById(R.id.txt_nav_signin)).getText().toString());
        assertEquals("driver@example.com", ((TextView) main.findViewById(R.id.txt_nav_signin_email)).getText().toString());

        // Sign out.
        SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
        again.findViewById(R.id.sign_out_button).performClick();
        ShadowLooper.idleMainLooper();
        assertSignedOut(again);
        clickDialogButton("Logout Successful");
    }

    @Test
    public void failedSignInClearsEmailAndNoNetworkOnlyToasts() {
        SignInActivity signIn = openSignInFromDrawer();
        tapSignIn(signIn);
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result writes an empty string rather than removing the key; with the key
        // gone, the null default would be returned instead.
        assertEquals("", app.getSharedPreferences("AESpref", 0).getString("user_email", null));
        assertSignedOut(signIn);

        // With no active network, the next tap only shows the turn-on-internet toast and starts no
        // request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapSignIn(signIn);
        assertEquals(signIn.getString(R.string.msg_turnon_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signIn).getNextStartedActivityForResult());
    }

    /**
     * Pushes one report under cam with a generated push key; the coordinates are strings and
     * speedlimit is the padded string " 80 ".
     */
    private static void cloudReport(String guid, String email) {
        Map<String, Object> cam = new HashMap<String, Object>();
        cam.put("guid", guid);
        cam.put("createby", email);
        cam.put("email", email);
        cam.put("ila", "3.2");
        cam.put("ilo", "101.6");
        cam.put("isspeed", "Y");
        cam.put("isinstalled", "Y");
        cam.put("speedlimit", " 80 ");
        cam.put("location", "Report " + guid);
        FirebaseDatabase.getInstance().getReference().child("cam").push().setValue(cam);
    }

    @Test
    public void signedInUserGetsOwnCloudReportsOnceAndPickedFileIsPushed() {
        cloudReport("G1", "driver@example.com");
        cloudReport("G2", "driver@example.com");
        cloudReport("G3", "other@example.com");
        TestStubs.signIn("driver@example.com");
        // The reports already exist when the credential sign-in runs, so it is the sign-in that
        // must pull them down.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-42", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        connDB db = new connDB(main);
        // Only the reports whose email matches the user arrive: G1 and G2, not G3.
        assertEquals(2, db.getRowCount(connDB.TABLE_CAMERA_MYREPORT));
        assertTrue(db.found_byguid(connDB.TABLE_CAMERA_MYREPORT, "G2"));
        assertFalse(db.found_byguid(connDB.TABLE_CAMERA_MYREPORT, "G3"));
        // firstlogin turns false after the first download, so a second MainActivity pulls nothing
        // more and the count stays at 2.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("firstlogin", true));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, db.getRowCount(connDB.TABLE_CAMERA_MYREPORT));

        // Request code 1 with a content URI as the picked file; the handler must push exactly one
        // record whose id child is test.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/photo.jpg")));
        final int[] tests = {0};
        FirebaseDatabase.getInstance().getReference().child("cam").orderByChild("id").equalTo("test")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot c : snapshot.getChildren()) tests[0]++;
                    }
                    @Override public void onCancelled(DatabaseError error) { }
                });
        // This is read right after registering, so it counts only because the listener has already
        // run.
        assertEquals(1, tests[0]);
    }

    @Test
    public void oneCloudListenerPerScreenAndNoneOnceItCloses() {
        TestStubs.signIn("driver@example.com");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-42", null));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-42", null));
        // Two sign-ins on one open screen still leave a single entry in the database's
        // registrations list.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "registrations")).size());
        // Once the screen is destroyed, neither a new sign-in nor a new matching report may reach
        // the local table.
        screen.pause().stop().destroy();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-42", null));
        cloudReport("G1", "driver@example.com");
        assertEquals(0, new connDB(app).getRowCount(connDB.TABLE_CAMERA_MYREPORT));
    }

    @Test
    public void reportsAreAddedEditedAndDeletedInTheCloudToo() {
        TestStubs.signIn("driver@example.com");
        funcCommon.reportCamera_add(app, "3.1500", "101.7000", "speed");
        Admcamera mine = new connDB(app).getAll(connDB.TABLE_CAMERA_MYREPORT).get(0);
        DatabaseReference cam = FirebaseDatabase.getInstance().getReference().child("cam");
        final DataSnapshot[] cloud = new DataSnapshot[1];
        ValueEventListener read = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                // Reset on each read and then set to the last child, so an empty cam node leaves
                // null.
                cloud[0] = null;
                for (DataSnapshot c : snapshot.getChildren()) cloud[0] = c;
            }
            @Override public void onCancelled(DatabaseError error) { }
        };
        cam.addListenerForSingleValueEvent(read);
        for (String field : new String[]{"guid", "createby", "email", "ilo", "ila", "isspeed", "isinstalled", "location"}) {
            assertNotNull(field, cloud[0].child(field).getValue());
        }
        // A speed report stores speedlimit as the Integer 90; assertEquals boxes 90 as an Integer,
        // so a Long or a String would fail.
        assertEquals(90, cloud[0].child("speedlimit").getValue());

        mine.setLocation("Renamed report");
        // The edit has to change both the local row and the cloud record's location.
        funcCommon.reportCamera_edit(app, mine);
        assertEquals("Renamed report", new connDB(app).getAll(connDB.TABLE_CAMERA_MYREPORT).get(0).getLocation());
        cam.addListenerForSingleValueEvent(read);
        assertEquals("Renamed report", cloud[0].child("location").getValue());

        funcCommon.reportCamera_delete(app, mine.getguid());
        assertEquals(0, new connDB(app).getRowCount(connDB.TABLE_CAMERA_MYREPORT));
        cam.addListenerForSingleValueEvent(read);
        // After the delete, cam has no children, so the reset value null remains.
        assertNull(cloud[0]);
    }
}
