package com.cyrivel.aesmap.common.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of MainActivity.
 */
public class SampleActivityBase extends AppCompatActivity {
}
