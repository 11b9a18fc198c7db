/*
 * Exercises the map screens and the speed gauges under Robolectric, using a Mockito GoogleMap and
 * static mocks of CameraUpdateFactory and BitmapDescriptorFactory so that map calls are captured
 * and verified rather than rendered. Each map test builds real activities and reaches one map
 * callback: the live-map page's onMapReady, MapsActivity.onMapReady, or the OnMapReadyCallback
 * stored in a list row's tag. It then checks the MarkerOptions, CircleOptions and camera updates
 * sent to the mock. setUp must run before each test so the static mocks are open, and tearDown
 * must close them, because Mockito refuses a second static mock of a class on the same thread. The
 * gauge test reads private MyView fields by reflection.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The renderer is not on this host: a Mockito GoogleMap stands in for it. */
@RunWith(RobolectricTestRunner.class)
public class MapsGaugesTest {

    /**
     * Open from setUp to tearDown; tests verify against it which target and zoom the code asked
     * the camera to move to.
     */
    private MockedStatic<CameraUpdateFactory> cameraUpdates;
    /**
     * Mocked so that building marker icons needs no map renderer; its static methods return null
     * under Mockito's default answer.
     */
    private MockedStatic<BitmapDescriptorFactory> bitmaps;
    /**
     * Handed to each onMapReady by hand; it is stubbed in setUp and recreated for every test, so
     * verify counts start at zero.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        TestStubs.reset();
        cameraUpdates = mockStatic(CameraUpdateFactory.class);
        bitmaps = mockStatic(BitmapDescriptorFactory.class);
        map = mock(GoogleMap.class);
        Marker marker = mock(Marker.class);
        when(marker.getId()).thenReturn("m");
        // Every addMarker returns this one stub marker, so code that keeps the returned Marker
        // gets a non-null object with id m.
        when(map.addMarker(any())).thenReturn(marker);
        // Without this, the mock would return null and any call such as
        // getUiSettings().setSomething would throw.
        when(map.getUiSettings()).thenReturn(mock(UiSettings.class));
        // Fixed camera at (0, 0) with zoom 15, tilt 0 and bearing 0, for code that reads the
        // current position before moving.
        when(map.getCameraPosition()).thenReturn(new CameraPosition(new LatLng(0, 0), 15f, 0f, 0f));
        // Fine location is granted for every test; liveMapAsksForBothPermissionsInOneRequest
        // denies it again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Closing both static mocks here is required, or mockStatic in the next test's setUp fails
        // for the same class.
        cameraUpdates.close();
        bitmaps.close();
    }

    /**
     * Returns every MarkerOptions passed to addMarker, in call order; atLeastOnce makes the test
     * fail if no marker was added.
     */
    private List<MarkerOptions> markers() {
        ArgumentCaptor<MarkerOptions> options = ArgumentCaptor.forClass(MarkerOptions.class);
        verify(map, atLeastOnce()).addMarker(options.capture());
        return options.getAllValues();
    }

    /**
     * Switches the pager to index 1 and idles so the page is attached. It then looks up the page
     * by the tag FragmentPagerAdapter gives it, "android:switcher:<pager id>:<index>", in the
     * child manager of the fragment tagged MY_FRAGMENT.
     */
    private static ContentFragment liveMapPage(MainActivity main) {
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
        return (ContentFragment) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
    }

    @Test
    public void liveMapShowsCamerasFollowsLocationWithAlertCircleAndStyle() {
        Robolectric.buildActivity(SplashedActivity.class).setup();
        TestStubs.signIn("driver@example.com");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        funcCommon.reportCamera_add(main, "3.1500", "101.7000", "speed");
        // The speed alert distance is stored as the string 700; the circle check below expects it
        // to come back as a 700-metre radius.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("alertdistance_speed", "700").commit();

        ContentFragment live = liveMapPage(main);
        // Called directly with the mock, since no real map fragment delivers the callback here.
        live.onMapReady(map);

        List<MarkerOptions> markers = markers();
        // Four markers in all: the test's report comes last, at index 3, and index 0 is at
        // (3.0738, 101.5183).
        assertEquals(4, markers.size());
        assertEquals(new LatLng(3.0738, 101.5183), markers.get(0).getPosition());
        // The report's strings "3.1500" and "101.7000" parse to exactly 3.15 and 101.7, so LatLng
        // equality holds.
        assertEquals(new LatLng(3.15, 101.7), markers.get(3).getPosition());
        verify(map).setMapStyle(any());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.1);
        fix.setLongitude(101.6);
        // The shadow LocationManager hands the fix to registered listeners, and idling the looper
        // runs them.
        shadowOf((LocationManager) main.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        ArgumentCaptor<CircleOptions> circle = ArgumentCaptor.forClass(CircleOptions.class);
        // verify with no count means exactly one circle was added: centred on the fix, with the
        // 700 m radius from preferences.
        verify(map).addCircle(circle.capture());
        assertEquals(700.0, circle.getValue().getRadius(), 0.0);
        assertEquals(new LatLng(3.1, 101.6), circle.getValue().getCenter());
        // The camera follows the fix with a plain newLatLng, which keeps the current zoom.
        cameraUpdates.verify(() -> CameraUpdateFactory.newLatLng(new LatLng(3.1, 101.6)));

        // Closing the screen stops the live map's location updates.
        screen.pause().stop().destroy();
        // The fragment itself is the listener, so membership is checked on the live instance.
        assertFalse(shadowOf((LocationManager) main.getSystemService(LocationManager.class)).getLocationUpdateListeners().contains(live));
    }

    @Test
    public void liveMapAsksForBothPermissionsInOneRequest() {
        // With both location permissions denied, the live map has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentFragment live = liveMapPage(main);
        live.onMapReady(map);
        ArgumentCaptor<GoogleMap.OnMapLoadedCallback> loaded = ArgumentCaptor.forClass(GoogleMap.OnMapLoadedCallback.class);
        // The request is only made once the map has loaded, so the loaded callback is captured
        // from the mock and fired by hand.
        verify(map).setOnMapLoadedCallback(loaded.capture());
        loaded.getValue().onMapLoaded();
        // Fine and coarse must arrive in one request, in that order; if they were asked
        // separately, the last request would hold only one of them.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void mapsActivityShowsMarkersAndCentresOnTheReport() {
        TestStubs.signIn("driver@example.com");
        funcCommon.reportCamera_add(RuntimeEnvironment.getApplication(), "3.1500", "101.7000", "traffic");
        // The guid is read back from the local report table so the map can be opened on that
        // report.
        String guid = new connDB(RuntimeEnvironment.getApplication()).getAll(connDB.TABLE_CAMERA_MYREPORT).get(0).getguid();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("guid", guid).putExtra("tips", "the tips")).setup().get();
        assertEquals("the tips", ((TextView) maps.findViewById(R.id.maps_tips)).getText().toString());
        maps.onMapReady(map);
        // Only the report's marker is added here, against four on the live map.
        assertEquals(1, markers().size());
        // The camera centres on the report at zoom 16.
        cameraUpdates.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(3.15, 101.7), 16f));
    }

    @Test
    public void reportRowsShowTheirReportOnALiteMap() {
        TestStubs.signIn("driver@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        funcCommon.reportCamera_add(main, "3.1500", "101.7000", "speed");
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idling for a second lets the reports page build its list rows before child 0 is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        android.widget.ListView list = main.findViewById(android.R.id.list);
        ((OnMapReadyCallback) list.getChildAt(0).getTag()).onMapReady(map);
        assertEquals(new LatLng(3.15, 101.7), markers().get(0).getPosition());
        cameraUpdates.verify(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(3.15, 101.7), 14f));
    }

    /**
     * Drawing onto a 400x400 bitmap makes onDraw run; the colour arcPaint holds afterwards is read
     * by reflection.
     */
    private static int arcColour(MyView view) {
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        return ((Paint) ReflectionHelpers.getField(view, "arcPaint")).getColor();
    }

    @Test
    public void gaugesDrawArcsBySpeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A gauge built with 0 has no arcs at all.
        assertEquals(0f, (float) ReflectionHelpers.getField(new MyView(main, 0, "", "", false, true), "numberOfArcs"), 0f);
        MyView view = new MyView(main, 75, "1 km", "5m", false, true);
        MyView fast = new MyView(main, 130, "1 km", "5m", true, true);
        // Each gauge keeps its own count: the slower one stays green after the faster is made.
        assertEquals(4f, (float) ReflectionHelpers.getField(view, "numberOfArcs"), 0f);
        // Worked pair: 75 gives 4 arcs ending in green rgb(51, 255, 0), while 130 gives 7 arcs
        // ending in dark red rgb(153, 0, 0).
        assertEquals(Color.rgb(51, 255, 0), arcColour(view));
        assertEquals(7f, (float) ReflectionHelpers.getField(fast, "numberOfArcs"), 0f);
        assertEquals(Color.rgb(153, 0, 0), arcColour(fast));
        // The two-argument constructor with null and 0 only has to draw without throwing; its
        // colour is not checked.
        arcColour(new MyView(main, null, 0));
        // The main screen's top context view is drawn the same way, only to check that it does not
        // throw.
        main.findViewById(R.id.context_main_top).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }
}
