package com.cyrivel.aesmap;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Launcher: fills the official camera table from the bundled list when it is empty, starts the
 * camera alert service and opens the main screen.
 */
public class SplashedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connDB db = new connDB(this);
        if (db.getRowCount(connDB.TABLE_CAMERA_OFFICIAL) == 0) {
            funcCommon.saveDBfrom_xmfile(this);
        }
        db.close();
        ContextCompat.startForegroundService(this, new Intent(this, MyService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
