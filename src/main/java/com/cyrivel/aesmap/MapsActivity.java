/*
 * Shows a map whose markers come from funcCommon.map_update_marker. When the launching intent
 * carries a guid that exists in the own-report table, it also moves the view onto that report at
 * zoom 16. onCreate sets the tips text and asks for the map asynchronously, so the drawing and
 * centring wait in onMapReady until the map exists.
 */
package com.cyrivel.aesmap;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map of all cameras. Given the extra "guid" of an own report it centres on that report, and the
 * extra "tips" is shown above the map.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        ((TextView) findViewById(R.id.maps_tips)).setText(getIntent().getStringExtra("tips"));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        funcCommon.map_update_marker(this, googleMap, false);
        String guid = getIntent().getStringExtra("guid");
        connDB db = new connDB(this);
        // The guid is checked with found_byguid before getCamera, so only an existing row is read.
        // A missing extra or an unknown guid leaves the view where map_update_marker left it.
        if (guid != null && db.found_byguid(connDB.TABLE_CAMERA_MYREPORT, guid)) {
            Admcamera cam = db.getCamera(guid, connDB.TABLE_CAMERA_MYREPORT);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(Double.parseDouble(cam.getila()), Double.parseDouble(cam.getilo())), 16f));
        }
        db.close();
    }
}
