/*
 * Checks connDB against Robolectric's database. It covers adding, reading, updating and deleting
 * rows in both camera tables, and the nearest-camera queries for speed, traffic and both tables
 * together. setUp makes a fresh connDB for each test. Rows built by cam all share id 7 and differ
 * by guid.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnDBTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private connDB db;

    @Before
    public void setUp() {
        db = new connDB(ctx);
    }

    /**
     * Builds a camera whose location is "Loc " plus the guid. isspeed "Y" makes it a speed camera,
     * and installed "N" keeps the row out of getAll.
     */
    private static Admcamera cam(String guid, String isspeed, String installed, String ila, String ilo) {
        Admcamera c = new Admcamera();
        c.setID(7);
        c.setguid(guid);
        c.setLocation("Loc " + guid);
        c.setIsspeed(isspeed);
        c.setIsinstalled(installed);
        c.setila(ila);
        c.setilo(ilo);
        c.setSpeedlimit(80);
        c.setemail("a@example.com");
        return c;
    }

    @Test
    public void rowsAreAddedReadUpdatedAndDeletedInBothTables() {
        for (String table : new String[]{connDB.TABLE_CAMERA_OFFICIAL, connDB.TABLE_CAMERA_MYREPORT}) {
            db.addCamera(cam("A", "Y", "Y", "3.0", "101.0"), table);
            db.addCamera(cam("B", "N", "N", "3.1", "101.1"), table);
            // Same guid A with other values. The count stays 2 and A keeps its first coordinates,
            // so a repeated guid is not stored again.
            Admcamera dup = cam("A", "N", "Y", "9.0", "9.0");
            db.addCamera(dup, table);
            assertEquals(2, db.getRowCount(table));
            Admcamera a = db.getCamera("A", table);
            assertEquals("3.0", a.getila());
            assertEquals("101.0", a.getilo());
            assertEquals(connDB.SPEED_CAMERA, a.getcamtype());
            assertEquals(0, a.getTotal_likes());
            assertEquals("traffic", db.getCamera("B", table).getcamtype());
            assertTrue(db.found_byguid(table, "B"));
            assertTrue(db.getcamera_byguid(table, "B"));
            assertFalse(db.found_byguid(table, null));

            // getAll gives the installed rows only, with the email as createby.
            assertEquals(1, db.getAll(table).size());
            assertEquals("a@example.com", db.getAll(table).get(0).getcreateby());
            // The default creation time is read as a date of today, not of 1970.
            assertTrue(db.getAll(table).get(0).createdate().getTime() > 1500000000000L);

            a.setLocation("Moved");
            assertEquals(1, db.updateCamera(a, table));
            assertEquals("Moved", db.getCamera("A", table).getLocation());
            // updateCamera matches by guid. Z has no row, so nothing changes and the result is 0.
            assertEquals(0, db.updateCamera(cam("Z", "Y", "Y", "0", "0"), table));

            db.delete_byguid(table, "B");
            assertFalse(db.found_byguid(table, "B"));
            db.deleteAll(table);
            assertEquals(0, db.getRowCount(table));
        }
    }

    @Test
    public void nearestCamerasByDegreeOrderWithDistanceInMetres() {
        db.addCamera(cam("S1", "Y", "Y", "3.000", "101.000"), connDB.TABLE_CAMERA_OFFICIAL);
        db.addCamera(cam("S2", "Y", "N", "3.001", "101.000"), connDB.TABLE_CAMERA_OFFICIAL);
        db.addCamera(cam("M1", "Y", "Y", "3.050", "101.000"), connDB.TABLE_CAMERA_MYREPORT);
        db.addCamera(cam("T1", "N", "Y", "3.010", "101.000"), connDB.TABLE_CAMERA_OFFICIAL);
        // here is 0.002° north of S1 (about 222 m) and 0.001° south of S2 (about 111 m). S1 is
        // installed and S2 is not.
        Location here = TestStubs.at(3.002, 101.0);

        Admcamera s = db.getMostNear_speedCam(here, true, connDB.TABLE_CAMERA_OFFICIAL);
        assertEquals("S1", s.getguid());
        assertEquals(here.distanceTo(TestStubs.at(3.0, 101.0)), s.getdistance(), 0.5);
        // With false, uninstalled cameras count too, so S2 at about 111 m beats S1.
        assertEquals("S2", db.getMostNear_speedCam(here, false, connDB.TABLE_CAMERA_OFFICIAL).getguid());
        // Both tables: the own report wins when it is nearer.
        assertEquals("M1", db.getMostNear_speedCam(TestStubs.at(3.049, 101.0), true).getguid());
        assertEquals("T1", db.getMostNear_trafficCam(here, true, connDB.TABLE_CAMERA_OFFICIAL).getguid());
        // The own-report table has no traffic camera, so the result is an Admcamera with a null
        // guid rather than null.
        assertNull(db.getMostNear_trafficCam(here, true, connDB.TABLE_CAMERA_MYREPORT).getguid());

        // Each camera's distance less its alert distance: the one nearer its alert point wins.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putString("alertdistance_speed", "100").putString("alertdistance_traffic", "1000").commit();
        // At 3.004, S1 is about 445 m away, giving 445 − 100 = 345, and T1 is about 667 m away,
        // giving 667 − 1000 = −333, so T1 wins. S2, though nearer, is not picked.
        assertEquals("T1", db.getTopNear_comparebothOnly(ctx, TestStubs.at(3.004, 101.0)).getguid());
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("alertdistance_traffic", "100").commit();
        // With a 100 m traffic distance, T1 gives about 567, so S1 at 345 wins.
        assertEquals("S1", db.getTopNear_comparebothOnly(ctx, TestStubs.at(3.004, 101.0)).getguid());
    }
}
