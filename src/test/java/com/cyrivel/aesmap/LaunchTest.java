/*
 * Checks the first launch and the bundled-list parser. SplashedActivity fills the official table,
 * starts MyService and MainActivity, and finishes. MainActivity, built from that intent, sets up
 * its toolbar, ad, drawer, volume bar and tagged fragment. SAXXMLParser.parse is checked on a
 * two-row DataSet.
 */
package com.cyrivel.aesmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.util.List;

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
        // Three rows come from the bundled list, since the table starts empty in a fresh test.
        assertEquals(3, new connDB(splash).getRowCount(connDB.TABLE_CAMERA_OFFICIAL));
        Intent service = shadowOf(splash).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idling lets posted work finish before the views are looked up.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.fragment_tabspages_ad)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.progressBar_volume));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT"));
    }

    @Test
    public void bundledListParsesEveryRowIntoItsFields() {
        String xml = "<NewDataSet><Table><id>5</id><statename>Perak</statename><location>Road &amp; Bridge</location>"
                + "<ila>4.5</ila><ilo>101.0</ilo><isspeed>Y</isspeed><speedlimit>110</speedlimit><camtype>speed</camtype>"
                + "<isinstalled>Y</isinstalled><ibearing>180</ibearing><ivariance>30</ivariance></Table>"
                + "<Table><id>6</id><speedlimit>x</speedlimit></Table></NewDataSet>";
        // One bad speedlimit ("x") makes parse return null for the whole list rather than skip
        // that row.
        assertNull(SAXXMLParser.parse(new ByteArrayInputStream(xml.getBytes())));
        // With 60 in place of x, both rows parse. The second row has only id and speedlimit, so
        // missing tags are accepted.
        List<Admcamera> cams = SAXXMLParser.parse(new ByteArrayInputStream(xml.replace(">x<", ">60<").getBytes()));
        assertEquals(2, cams.size());
        Admcamera c = cams.get(0);
        assertEquals(5, c.getID());
        // The XML parser decodes &amp; to &.
        assertEquals("Road & Bridge", c.getLocation());
        assertEquals("4.5", c.getila());
        assertEquals(110, c.getSpeedlimit());
        assertEquals("speed", c.getcamtype());
        assertEquals("180", c.getibearing());
        assertEquals("30", c.getivariance());
    }
}
