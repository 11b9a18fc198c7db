/*
 * Call reset before building any screen in a test. It nulls the static singletons, so the next
 * getInstance builds a fresh object, and it clears the Google account. signIn writes one email
 * both to the Google account and to the user_email preference, so the two agree. at and
 * gpsBroadcast build the inputs that location code and broadcast receivers take.
 */
package com.cyrivel.aesmap;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.util.ReflectionHelpers;

/** Test helpers: a fresh cloud, sign-in state and broadcast manager for each test, and the service's broadcast. */
class TestStubs {

    static void reset() {
        // Nulling the field only helps because getInstance builds a new object when it finds null;
        // FirebaseAuth then starts with no user and no listeners.
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseAuth.class, "instance", null);
        GoogleSignIn.setLastSignedInAccount(null);
        // Receivers of earlier tests' screens would hear this test's broadcasts.
        ReflectionHelpers.setStaticField(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
    }

    static void signIn(String email) {
        // The id, name and token are fixed; only the email differs between tests.
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("42", email, "Test Driver", "token-42"));
        // commit writes synchronously, so the email is stored before the test goes on; mode 0 is
        // MODE_PRIVATE.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(funcCommon.shareprefname, 0).edit().putString("user_email", email).commit();
    }

    static Location at(double lat, double lng) {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** What MyService broadcasts every second. */
    static Intent gpsBroadcast(String lat, String lng) {
        // The coordinates and speed limit travel as strings, the speed as an int and the fix count
        // as 0, matching one update.
        return new Intent(funcCommon.msg_send_GPS_sending)
                .putExtra("curr_provider", "gps").putExtra("curr_gps_count", 0)
                .putExtra("curr_ila", lat).putExtra("curr_ilo", lng)
                .putExtra("curr_distance", "1.20 km").putExtra("curr_location", "Somewhere")
                .putExtra("curr_speedlimit", "90").putExtra("curr_isspeed", "Y").putExtra("curr_speed", 50);
    }
}
