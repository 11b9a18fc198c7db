package com.cyrivel.aesmap;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen; its values live in the default shared preferences that the service, the maps
 * and connDB read.
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
