/*
 * Runs as an Android service that follows the device's location, finds the nearest camera record
 * for each fix, and plays alert sounds and vibrations when that camera is within a configured
 * distance. Its state lives in static fields, which the listener and getCamera write and the
 * static MyHandler reads on a one-second tick before broadcasting them locally. onCreate must run
 * before anything else, because it prepares the notification manager, the notification intent, the
 * players, the vibrator and the broadcast manager that the static code uses. setup then picks GPS
 * or the network provider, and it runs again whenever provider state changes.
 */
package com.cyrivel.aesmap;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyrivel.aesmap.common.logger.Log;

import java.lang.ref.WeakReference;

public class MyService extends Service {
    private static final int NOTIFICATION_EX = 1788;
    /**
     * Counts one-second ticks since the last fix, but only while the provider is "gps". A fix
     * resets it to 0, and any value above 10 is treated as a lost signal. Setting it to 11 forces
     * the lost state at once: the next tick makes it 12, which is above 10.
     */
    private static int igps_count = 0;
    private static boolean bvibration_gps;
    private static boolean bvibration_first;
    private static boolean bvibration_continue = false;
    private static boolean bGPS_alert;
    /**
     * Context used by the static notification helpers. onCreate sets it to the service, and each
     * broadcast the receiver handles replaces it with the receiver's context.
     */
    private static Context mcontext;
    /**
     * These curr_ fields hold the snapshot that MyHandler puts into its intent on every tick.
     * Location, distance and signal start with the lost-signal label, so early ticks report no
     * data.
     */
    private static String curr_location = funcCommon.lbl_signal_lost;
    private static String curr_distance = funcCommon.lbl_signal_lost;
    private static String curr_signal = funcCommon.lbl_signal_lost;
    private static String curr_ila = "0";
    private static String curr_ilo = "0";
    private static String curr_provider = "";
    private static String curr_speedlimit = "";
    private static String curr_isspeed = "";
    private static boolean curr_isalert = false;
    /**
     * Speed in km/h, converted from the fix's metres per second.
     */
    private static double curr_speed = 0;
    private static PendingIntent contentIntent;
    private static NotificationManager nm;
    private static Notification notification;
    /**
     * Set in onCreate and reused by shownotification to build its content PendingIntent, so that
     * helper relies on onCreate having run first.
     */
    private static Intent notificationIntent;
    private static float curr_bearing = 0;
    private static MediaPlayer mp_connected;
    private static MediaPlayer mp_connecting;
    private static Vibrator myVibrator;
    /**
     * Tick counter that MyHandler increments on each MSG_UPDATE.
     */
    static int mCurUpdate;
    static LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Most recent non-null fix, exposed publicly and static for other classes to read.
     */
    public static Location myloc;
    private final String saction_service_state = "android.intent.action.SERVICE_STATE";
    /**
     * Reruns setup whenever a received action matches one of the two names, so switching a
     * provider on or off in system settings leads to a new provider choice.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mcontext = context;
            if (intent.getAction().equals(saction)) {
                setup();
            } else if (intent.getAction().equals(saction_service_state)) {
                setup();

            }
        }
    };
    static final int MSG_UPDATE = 1;
    private MediaPlayer mp;
    private MediaPlayer mp_speed;
    private MediaPlayer mp_traffic;
    private MediaPlayer mp_tone;
    private MediaPlayer mp_end;
    private MyHandler tis_handler;
    public static final int REQUEST_CODE = 1;
    /**
     * Minimum milliseconds between repeated alert sounds (default 25000); the next field caps how
     * many sounds play per camera, where 0 means no cap.
     */
    private int ialertsound_interval = 0;
    private int ialertsound_time = 0;
    private int idistance_traffic = 0;
    private int idistance_speed = 0;
    private MyLocationListener mlocListener;
    private LocationManager mlocManager;
    /**
     * True while the last fix was inside a camera's alert range; soundleavecam uses it to play the
     * end sound only once on leaving.
     */
    private boolean bCameraFound = false;
    private final String saction = LocationManager.PROVIDERS_CHANGED_ACTION;
    /**
     * Number of alert sounds played for the current camera; it goes back to 0 when a different
     * camera is nearest or the range is left.
     */
    private int iplaysound_count = 0;
    /**
     * Lets the first alert in the service's lifetime play without waiting out the interval; after
     * that, starttime alone paces the sounds.
     */
    private boolean bFirstsound = true;
    private boolean bsoundenable = true;
    private boolean binstalled_only ;
    private long starttime = 0;

    /**
     * Resets speed, signal label and provider only; the camera fields keep their values.
     */
    private void clear_data() {
        curr_speed = 0;
        curr_signal = funcCommon.lbl_signal_lost;
        curr_provider = "";

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;

        // On Android O and later the service goes to the foreground with an ongoing notification
        // before any further setup is done.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent notificationIntent4 = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent4 = PendingIntent.getActivity(this, 0, notificationIntent4, 0);
            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_launch_icon_new)
                    .setColor(ContextCompat.getColor(mcontext, R.color.blue_grey_600))
                    .setContentTitle("Starting")
                    .setContentText("...")
                    .setContentIntent(pendingIntent4)
                    .build();

            startMyOwnForeground();
        }

        // Starts in the lost-signal state, so the ticker reports connecting until the first fix
        // arrives.
        setgps_count(11);
        clear_data();
        myVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Tells the activity that tracking has started; onDestroy sends the matching stopped
        // message.
        mLocalBroadcastManager.sendBroadcast(new Intent(funcCommon.msg_send_GPS_started)); //send message to activity


        registerReceiver(mHandleMessageReceiver, new IntentFilter(saction));
        tis_handler = new MyHandler(this);
        // The first tick runs one second after creation, and each tick then reposts itself, so a
        // single loop runs until onDestroy removes MSG_UPDATE.
        Message msg = tis_handler.obtainMessage(MSG_UPDATE);
        tis_handler.sendMessageDelayed(msg,  1000);

        // Kept static so shownotification can post later without a service reference.
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        CharSequence from = curr_provider;

        long when = System.currentTimeMillis();

        notification = new Notification(R.drawable.ic_launcher, from, when);


        /* The following code fills in the notification's intent.*/
        CharSequence contentTitle = getString(R.string.ongoing);
        CharSequence contentText = getString(R.string.app_name);

        notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Posts under id 1, while the foreground and status notifications share id 2, so this one
        // stays apart from the status updates.
        nm.notify(1,
                new Notification.Builder(mcontext)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(contentIntent)
                        .build());

        // MediaPlayer.create returns null when a resource cannot be prepared; onDestroy skips null
        // players, but the play paths call start on them directly.
        mp = MediaPlayer.create(this, R.raw.cam3);
        mp_tone = MediaPlayer.create(this, R.raw.tone);
        mp_end = MediaPlayer.create(this, R.raw.endcam);
        mp_speed = MediaPlayer.create(this, R.raw.speedcam);
        mp_traffic = MediaPlayer.create(this, R.raw.trafficcam);
        mp_connecting = MediaPlayer.create(mcontext, R.raw.connecting);
        mp_connected = MediaPlayer.create(mcontext, R.raw.connected);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Preferences store these numbers as strings; a non-numeric value makes Integer.parseInt
        // throw and onCreate fails.
        ialertsound_time = Integer.parseInt(prefs.getString("alertsound_time", "0"));
        ialertsound_interval = Integer.parseInt(prefs.getString("alertsound_interval_1", "25000"));
        bGPS_alert = prefs.getBoolean("alertsound_gps", true);
        bvibration_gps = prefs.getBoolean("vibration_gps", true);
        bvibration_first = prefs.getBoolean("vibration_first", true);
        bvibration_continue = prefs.getBoolean("vibration_continue", false);
        // Called last so that the listener's first fixes find the players, vibrator and
        // preferences already set.
        setup();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {

        // shownotification uses the same channel id with IMPORTANCE_DEFAULT; once a channel
        // exists, recreating it does not change its importance, so whichever call creates it first
        // sets the importance.
        String NOTIFICATION_CHANNEL_ID = "com.cyrivel.aesmap";

        String channelName = "My Background Service";

        // IMPORTANCE_LOW shows the channel's notifications without sound or heads-up display.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Notification notification = notificationBuilder.
                setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_launch_icon_new)
                .setContentTitle("App is running in background")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        // Id 2 is also used by shownotification, so later status posts replace this notification's
        // content while the service stays in the foreground.
        startForeground(2, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void shownoti2(Context cont, String title, String subtitle) {

        String NOTIFICATION_CHANNEL_ID = "com.cyrivel.aesmap";

        String channelName = "My Background Service";

        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(cont, NOTIFICATION_CHANNEL_ID);

        Notification notification = notificationBuilder.
                setOngoing(true)
                .setSmallIcon(R.drawable.ic_stat_launch_icon_new)
                .setContentTitle(subtitle)
                .setContentText(subtitle)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On a START_STICKY restart the system may pass a null intent; the intent is not read
        // here.
        super.onStart(intent, startId);

// If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {

        // Binding is not supported; the activity gets its data through local broadcasts instead.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the tick loop, location updates and receiver before releasing the players; the
        // finally block still sends the stopped message if a cleanup call throws.
        try {
            tis_handler.removeMessages(MSG_UPDATE);
            mlocManager.removeUpdates(mlocListener);
            unregisterReceiver(mHandleMessageReceiver);
            for (MediaPlayer player : new MediaPlayer[]{mp, mp_tone, mp_end, mp_speed, mp_traffic, mp_connecting, mp_connected})
                if (player != null) player.release();
        } finally {
            mLocalBroadcastManager.sendBroadcast(new Intent(funcCommon.msg_send_GPS_stopped)); //send message to activity
        }
    }


    /**
     * Chooses the location source, trying GPS first and falling back to the network provider, and
     * posts a notification for each outcome.
     */
    private void setup() {
        setgps_count(11);
        // Each call creates a new listener, so the old one is removed first to keep only one
        // registered.
        if (mlocManager != null)
            mlocManager.removeUpdates(mlocListener);
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new MyLocationListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returning here skips the reset of curr_provider, so the provider name from the
            // previous call stays in place.
            if ((ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ) {
                // No location can be asked for; the ticker goes on reporting "connecting".
                return;
            }
        }
        curr_provider = "";
        if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // A minimum time of 0 ms and a minimum distance of 0 m ask for every GPS fix.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, mlocListener);
            shownotification(mcontext, getString(R.string.ongoing), mcontext.getString(R.string.connecting_gps)); //first connecting
            curr_provider = "gps";
        } else if (funcCommon.isNetworkAvailable(this) && mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The network provider is used only when a data network is up and GPS is off; a
            // minimum time of 3 ms and a minimum distance of 0 also ask for nearly every fix.
            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3, 0, mlocListener);
            curr_provider = "network";
            shownotification(mcontext, getString(R.string.msg_no_gps), getString(R.string.msg_turnon_gps));
            signal_lost();
        }
        // Covers the case where neither provider can be used: no updates are requested and
        // curr_provider stays "", so ticks skip the GPS status logic and broadcast only the lost
        // labels.
        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (funcCommon.isNetworkAvailable(this) && mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            } else {
                shownotification(mcontext, getString(R.string.msg_no_gps), getString(R.string.msg_turnon_gps));
                signal_lost();
            }
        }
    }

    private void signal_lost() {
            curr_signal = funcCommon.lbl_signal_lost;
            curr_location = funcCommon.lbl_signal_lost;
            curr_distance = funcCommon.lbl_signal_lost;
    }

    /**
     * Posts the status notification under id 2, replacing the previous one; the content intent is
     * rebuilt from the intent stored in onCreate.
     */
    private static void shownotification(Context cont, String title, String subtitle) {
        CharSequence contentTitle = (title);
        CharSequence contentText = (subtitle);

        /* The following code fills in the notification's intent.*/
        contentIntent = PendingIntent.getActivity(cont, 0, notificationIntent, 0);


        Notification notif = new Notification.Builder(mcontext).build();

        nm = (NotificationManager) cont.getSystemService(NOTIFICATION_SERVICE);


        // On O and later the notification times out after 2000 ms, but the handler reposts it
        // every second while the provider is GPS, so it stays visible until the ticks stop.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent notificationIntent3 = new Intent(mcontext, MainActivity.class);

            PendingIntent pendingIntent3 = PendingIntent.getService(mcontext, 0, notificationIntent3, 0);
            notif = new Notification.Builder(mcontext, "com.cyrivel.aesmap")
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setColor(mcontext.getColor(R.color.blue_grey_500))
                    .setSmallIcon(R.drawable.ic_stat_launch_icon_new)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setTimeoutAfter(2000)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .build();
            String CHANNEL_ID = "com.cyrivel.aesmap";
            String CHANNEL_NAME = CHANNEL_ID;
            // The channel is created before notify is called, so it exists when the notification
            // is posted.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(notificationChannel);
        } else {

            // Before O no channel is needed and no timeout is set, so the notification stays until
            // it is replaced.
            notif = new Notification.Builder(mcontext)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setOngoing(true)
                    .setWhen(System.currentTimeMillis())
                    .build();

        }
        nm.notify(2,
                notif

        );

    }

    /**
     * Reloads the preferences on every fix, so changes made in settings take effect without
     * restarting the service.
     */
    private void getCamera(Location loc) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        binstalled_only = prefs.getBoolean("confirmaes_only", true);
        idistance_traffic = Integer.parseInt(prefs.getString("alertdistance_traffic", "1000"));
        idistance_speed = Integer.parseInt(prefs.getString("alertdistance_speed", "1000"));
        bGPS_alert = prefs.getBoolean("alertsound_gps", true);
        bvibration_gps = prefs.getBoolean("vibration_gps", true);
        bvibration_first = prefs.getBoolean("vibration_first", true);
        bvibration_continue = prefs.getBoolean("vibration_continue", false);


        connDB conn = new connDB(this);
        // Opens and closes a database connection for each fix to get the nearest camera.
        Admcamera topNearestCam = conn.getTopNear_comparebothOnly(this, loc);
        conn.close();

        // A null longitude on the result means no camera was found.
        if (topNearestCam.getilo() != null) {
            curr_distance = funcCommon.convertmeterkm_table_2d(topNearestCam.getdistance(), this);
            // a different camera than last time starts the sound count again
            if (!topNearestCam.getLocation().equals(curr_location)) {
                iplaysound_count = 0;
            }
            curr_location = topNearestCam.getLocation();
            curr_isspeed = topNearestCam.getIsspeed();
            curr_speedlimit = String.valueOf(topNearestCam.getSpeedlimit());
            // Chooses the threshold by camera type. For example, a speed camera at 800 m with a
            // speed distance of 1000 gives 1000 > 800, so it alerts; at 1200 m it does not, and
            // soundleavecam runs instead.
            int idistance = topNearestCam.getIsspeed().equals("Y") ? idistance_speed : idistance_traffic;
            curr_isalert = (idistance > topNearestCam.getdistance());
            if (curr_isalert) {
                bCameraFound = true;

                if (topNearestCam.getIsspeed().equals("Y")) {
                    playsound(mp_speed);
                } else {
                    playsound(mp_traffic);
                }
            } else {
                soundleavecam();
            }
            // Keeps the flag equal to the alert state after playsound or soundleavecam has updated
            // it.
            bCameraFound = curr_isalert;

        } else {
            // When no camera is found the flag bCameraFound is left unchanged, so no end sound
            // plays here.
            curr_distance = funcCommon.lbl_signal_lost;
            curr_location = funcCommon.lbl_signal_lost;
            curr_isspeed = "Y";
            curr_speedlimit = "0";
            curr_isalert = false;

        }
    }

    /**
     * Plays the end sound once on leaving a camera's range and resets the sound count for the next
     * camera.
     */
    private void soundleavecam() {
        if (bCameraFound) {
            iplaysound_count = 0;
            bCameraFound = false;
            if (bsoundenable) {
                mp_end.start();
            }
        }
    }

    /**
     * Paces the alert sounds for a camera. With an interval of 25000 and a limit of 3, the first
     * fix in range plays the type sound (count 1), fixes within the next 25 s stay silent, and the
     * tone plays at about 25 s (count 2) and 50 s (count 3); after that the limit returns early.
     */
    public void playsound(MediaPlayer mp) {
        bCameraFound = true;
        long millis = System.currentTimeMillis() - starttime;
        if (bsoundenable) {
            // First Sound
            if (bFirstsound || (millis >= ialertsound_interval)) {
                bFirstsound = false;
                if ((iplaysound_count >= ialertsound_time) && (ialertsound_time != 0)) {
                    return;
                }
                iplaysound_count = iplaysound_count + 1;
                starttime = System.currentTimeMillis();
                // Only the first alert uses the camera-type sound and the "first" vibration
                // setting; repeats use the tone and the "continue" setting.
                if (iplaysound_count > 1) {
                    mp_tone.start();
                    if (bvibration_continue) {
                        // The pattern starts after a 100 ms delay and gives three 500 ms pulses
                        // separated by 100 ms pauses; a repeat index of -1 means it plays once.
                        long pattern3[] = {100, 500, 100, 500, 100, 500};
                        myVibrator.vibrate(pattern3, -1);
                    }
                } else {
                    mp.start();
                    if (bvibration_first) {
                        long pattern3[] = {100, 500, 100, 500, 100, 500};
                        myVibrator.vibrate(pattern3, -1);
                    }
                }


            }
        }
    }

    private void shownoti(Context handlerContext, String title, String subTitle) {
    }


    /**
     * Static accessors so MyHandler and setup share one counter.
     */
    public static int getgps_count() {
        return igps_count;
    }


    public static void setgps_count(int i) {
        igps_count = i;
    }

    /**
     * Inner class, so each callback works on the owning service's fields and methods.
     */
    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            // The counter is reset before the null check, so any fix callback counts as a received
            // signal.
            setgps_count(0);
            if (loc != null) {

                getCamera(loc);
                myloc = loc;
                // Converts metres per second to km/h: 10 m/s * 3600 / 1000 = 36.
                curr_speed = loc.getSpeed() * 3600.0f / 1000;
                curr_ila = String.valueOf(loc.getLatitude());
                curr_ilo = String.valueOf(loc.getLongitude());
                curr_bearing = loc.getBearing();
                // Accuracy is truncated to whole metres, so 12.7 becomes "12" followed by the unit
                // label.
                curr_signal = String.valueOf((int) loc.getAccuracy()) + getString(R.string.measure_meter_short);

            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Picks a provider again; if GPS was turned off, setup may fall back to the network
            // provider.
            setup();

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Reports which provider came on, then selects again so GPS can take over.
            shownotification(mcontext, provider + " enable", getString(R.string.msg_turnon_gps));
            setup();

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only OUT_OF_SERVICE triggers a new provider choice; the other two statuses are only
            // logged.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i("myservice:onStatusChanged", provider + " : Out of Service");
                    setup();
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i("myservice:onStatusChanged", provider + " : Temporarily Unavailable");
                    break;
                case LocationProvider.AVAILABLE:
                    Log.i("myservice:onStatusChanged", provider + " : Available");
                    break;
            }
        }
    }

    /**
     * Static handler that works only on the service's static fields, so it does not keep the
     * service object alive.
     */
    static class MyHandler extends Handler {

        WeakReference<MyService> mService;

        MyHandler(MyService service) {
            mService = new WeakReference<>(service);
        }

        /**
         * The connecting and connected flags make each state change play its sound and vibration
         * only once, instead of on every tick.
         */
        private boolean connecting = false;

        public boolean getConnecting() {
            return connecting;
        }

        public void setConnecting(boolean c) {
            connecting = c;
        }

        private boolean connected = false;

        public boolean getconnected() {
            return connected;
        }

        public void setconnected(boolean c) {
            connected = c;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE:

                    mCurUpdate++;
                    Intent s_intent = new Intent(funcCommon.msg_send_GPS_sending);

                    // The GPS lost or connected logic runs only while GPS is the provider; other
                    // provider states go straight to the broadcast.
                    if (curr_provider.equals("gps")) {

                        setgps_count(getgps_count() + 1);
                        // For example, after a fix resets the count to 0, eleven ticks without a
                        // fix raise it to 11, which is above 10, so the state switches to
                        // connecting.
                        if (getgps_count() > 10) { //gps signal lost
                            shownotification(mcontext, mcontext.getString(R.string.ongoing), mcontext.getString(R.string.connecting_gps));

                            setconnected(false);
                            if (!getConnecting()) {
                                if (!mp_connecting.isPlaying()) {
                                    if (bGPS_alert) mp_connecting.start();
                                    if (bvibration_gps) {
                                        long pattern3[] = {100, 500, 100, 500};
                                        myVibrator.vibrate(pattern3, -1);
                                    }
                                }
                                setConnecting(true);
                            }

                        } else {
                            // The title shows the accuracy label, such as "12m", while fixes keep
                            // arriving.
                            shownotification(mcontext, curr_signal, mcontext.getString(R.string.connected_gps));
                            {
                                setConnecting(false);
                                if (!getconnected()) {
                                    if (!mp_connected.isPlaying()) {
                                        if (bGPS_alert) mp_connected.start();
                                        if (bvibration_gps) {
                                            long pattern3[] = {100, 500};
                                            myVibrator.vibrate(pattern3, -1);
                                        }

                                    }
                                    setconnected(true);
                                }
                            }

                        }
                    }

                    try {

                        // Speed is sent as whole km/h, truncated rather than rounded.
                        int iCurr_speed = (int) curr_speed;
                        s_intent.putExtra("curr_ila", String.valueOf(curr_ila));
                        s_intent.putExtra("curr_ilo", String.valueOf(curr_ilo));
                        s_intent.putExtra("curr_speed", iCurr_speed);
                        s_intent.putExtra("curr_signal", curr_signal);
                        s_intent.putExtra("curr_provider", curr_provider);
                        s_intent.putExtra("curr_distance", curr_distance);
                        s_intent.putExtra("curr_location", curr_location);
                        s_intent.putExtra("curr_speedlimit", curr_speedlimit);
                        s_intent.putExtra("curr_isspeed", curr_isspeed);
                        s_intent.putExtra("curr_isalert", curr_isalert);
                        s_intent.putExtra("curr_gps_count", getgps_count());
                        s_intent.putExtra("curr_bearing", curr_bearing);
                    } catch (NumberFormatException e) {
                    }
                    // Sent on every tick whatever the provider, so the activity always gets the
                    // latest snapshot.
                    mLocalBroadcastManager.sendBroadcast(s_intent);

                    // Reschedules the next tick; only removing MSG_UPDATE in onDestroy ends the
                    // loop.
                    sendMessageDelayed(obtainMessage(MSG_UPDATE), 1000);

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
