package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherFillsCamerasStartsServiceAndOpensMain() {
        SplashedActivity splash = Robolectric.buildActivity(SplashedActivity.class).setup().get();
        assertEquals(3, new connDB(splash).getRowCount(connDB.TABLE_CAMERA_OFFICIAL));
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT"));
    }
}
