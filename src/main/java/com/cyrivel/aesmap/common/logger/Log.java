package com.cyrivel.aesmap.common.logger;

/**
 * The app's logger; hands on to android.util.Log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
