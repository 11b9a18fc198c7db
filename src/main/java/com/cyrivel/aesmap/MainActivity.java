/*
 * Runs the main screen of a speed camera app: it sets up ads, Firebase sign-in state, a navigation
 * drawer and a tabbed fragment, then shows live GPS data that arrives as local broadcasts. The
 * receiver is registered in onResume and removed in onPause, so the distance, location, speed
 * limit, camera icon and meter only change while the screen is in front. Each broadcast also
 * updates public static fields, so other code can read the latest position and speed. When a user
 * is signed in, the camera reports for the saved email are copied from the "cam" database child
 * into a local table. The add-camera button runs a three-second countdown and then reports a
 * camera at the position captured when the countdown started.
 */
package com.cyrivel.aesmap;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.appindexing.builders.PersonBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.cyrivel.aesmap.common.activities.SampleActivityBase;

import java.util.UUID;

public class MainActivity extends SampleActivityBase  implements
        NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Database child that holds camera reports: download_fromgmail queries it by email and
     * onActivityResult pushes new entries under it.
     */
    public static final String MESSAGES_CHILD = "cam";
    private static final String MESSAGE_URL =
            "http://friendlychat.firebase.google.com/message/";
    private long starttime = 0;
    private boolean bfirst_updatedmap = false;
    private long icountertime = 0;
    private boolean bfirstlogin;
    /**
     * These statics are overwritten on each GPS "sending" broadcast and keep their last values
     * between broadcasts; ProgressbarTask and onMapReady read slat and slongt from here.
     */
    public static String  sgps_signal="" , sprovider="";
    public static String  sdistance ="" ,slocation ="";
    public static String  sspeedlimit="" , sisspeed = "";
    public static String  slat ="" , slongt= "";
    /**
     * The consecutive count sent with each broadcast; the receiver treats a value above 10 as lost
     * signal.
     */
    public static int igps_count=0 ;
    /**
     * Holds the countdown started by the add-camera button, so the cancel button can reach the
     * running task.
     */
    private  ProgressbarTask progress_task = null;
    public static int ispeed=0;
    public static FirebaseUser mFirebaseUser;
    private ImageView imgp_camera;
    private RelativeLayout layout_meter,layout_map;
    private TextView txtp_distance,txtp_location,txtp_speedlimit;
    public static boolean bisalert = false;
    private DatabaseReference messagesRef;
    /**
     * The query and its listener are stored together so the same listener can be detached from the
     * same query, both before a new one is attached and in onDestroy.
     */
    private Query mCamQuery;
    private ValueEventListener mCamListener;
    /**
     * Static, so it keeps its value when the activity is recreated within the same process, and
     * the permission prompt and relaunch happen at most once per process.
     */
    private static boolean bpermission_asked = false;
    /**
     * Starts false, so the add-camera button shows the "GPS not ready" message until a broadcast
     * with provider "gps" and a count of 10 or less arrives.
     */
    private boolean bGPS_ready;
    LocalBroadcastManager mLocalBroadcastManager;
    BroadcastReceiver mReceiver;
    private IntentFilter filter;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private FirebaseAuth mFirebaseAuth;
    private DatabaseReference mFirebaseDatabaseReference;
    private String mUsername;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Assigned only in onCreate, from the last Google account that signed in; the add-camera
     * button and the drawer header both check it.
     */
    private GoogleSignInAccount account;
    private GoogleMap gmap;
    private ViewGroup mLayoutGroup;
    private SupportMapFragment mapFragment;
    private ViewPager mViewPager;
    private Context mcontext;
    protected PowerManager.WakeLock mWakeLock;
    private Menu optionsMenu;
    @Override
    public void onDestroy() { super.onDestroy();
        // Both listeners are registered on shared Firebase objects. If they were left attached,
        // callbacks would keep running against this destroyed activity and its context.
        if (mAuthListener != null) FirebaseAuth.getInstance().removeAuthStateListener(mAuthListener);
        if (mCamQuery != null) mCamQuery.removeEventListener(mCamListener);
    }
    @Override
    public void onNewIntent(Intent intent){ final Bundle extras = intent.getExtras();
        if (extras != null) {
            if(extras.containsKey("Update Official AES")){
                if ((extras.getString("Update Official AES")).equals("Y")){
                    updateOfficial();
                }
            }
            }
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mcontext = this;
        // Checked before any other setup, so a relaunch with this extra does no Firebase, ads or
        // view work.
        boolean bexit_me = getIntent().getBooleanExtra("Exit me", false);
        // The relaunch from closeapp only closes the task, so nothing else is set up.
        if (bexit_me) { finishAffinity(); return; }
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getToken();
        // onNewIntent runs inside this try, so an exception there also skips the banner setup. Any
        // failure in building or attaching the banner is swallowed, and onCreate goes on.
        try { onNewIntent(getIntent()); AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_BOTTOM);
        adView.setLayoutParams(params);
        // The banner is built in code and added to the fragment_tabspages_ad container, centered
        // horizontally.
        adView.setAdSize(AdSize.BANNER); adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adView.loadAd(adRequest);
        ((RelativeLayout)findViewById(R.id.fragment_tabspages_ad)).addView(adView); } catch (Exception e) { }
        // The screen stays on while this window is visible, so the live readings stay on view
        // while driving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Firebase allows setPersistenceEnabled only before any other use of the database
            // instance, and it throws if called again in the same process, for example when the
            // activity is recreated. The catch lets startup continue in that case.
            FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        } catch (Exception e) { }
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        // FirebaseAuth calls this listener right after it is added as well as on each later
        // change. An already signed-in user therefore starts download_fromgmail during startup
        // when the network is available. mFirebaseUser is static and is refreshed on every call.
        mAuthListener = new FirebaseAuth.AuthStateListener() { @Override public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                mFirebaseUser = firebaseAuth.getCurrentUser();
                if (mFirebaseUser != null) {
                        String userId = mFirebaseUser.getUid();
                    if (funcCommon.isNetworkAvailable(mcontext)) {
                        download_fromgmail();
                    }
                        Log.i("onAuthStateChanged", "userid:" + userId); }
                else { Log.i("onAuthStateChanged", "userid:null");
                }
            }
        };
        FirebaseAuth.getInstance().addAuthStateListener(mAuthListener);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Fills the volume bar at startup with the current music volume plus one, as a volume-up
        // key press would.
        updatevolume(true);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        account = GoogleSignIn.getLastSignedInAccount(this);
        // Done only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and a second copy would be stacked on top without this check. The
        // "MY_FRAGMENT" tag is how onResume and AddReportCamera find it again.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Replace the contents of the container with the new fragment
            ft.replace(R.id.sample_content_fragment, new SlidingTabsColorsFragment(),"MY_FRAGMENT");
            ft.addToBackStack(null );
            ft.commit(); }
        FloatingActionButton fab = findViewById(R.id.fab_like);
        fab.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) {
            }
        });
        FloatingActionButton fab_addcam = findViewById(R.id.fab_addcam);
        fab_addcam.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) {
                // There are three outcomes. With no account, a snackbar offers sign-in. Without
                // GPS ready, a short snackbar is shown and the method returns. Otherwise the
                // countdown starts.
                if (account == null){
                    Snackbar.make(view, getString(R.string.info_pleaselogin), Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.sign_in),new View.OnClickListener() {
                                @Override public void onClick(View view) { signin();
                                }
                            })
                            .show();
                }
                else {
                    if (!bGPS_ready) { Snackbar.make(view, getString(R.string.gps_not_ready), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    // A new task is created on each click. onPreExecute makes this button
                    // non-clickable until the task ends or is cancelled, so this button cannot
                    // start a second countdown.
                    progress_task = new ProgressbarTask();
                    progress_task.execute();
                    Button btncancel = findViewById(R.id.main_btn_cancel);
                    // Cancelling with true also interrupts the sleep in doInBackground, so the
                    // countdown stops within the current second.
                    btncancel.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                            if (progress_task != null) { progress_task.cancel(true);
                            }
                        }
                    });
                }
            }
        });
        // On each opening, the drawer header shows the account's display name and email. Without
        // an account, the header keeps its layout text.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) { super.onDrawerOpened(drawerView);
                if (account != null){
                    TextView txt_nav_sign_in = findViewById(R.id.txt_nav_signin);
                    TextView txt_nav_sign_in_email = findViewById(R.id.txt_nav_signin_email);
                    txt_nav_sign_in.setText(account.getDisplayName());
                    txt_nav_sign_in_email.setText(account.getEmail());
                }
            }
        };
        drawer.addDrawerListener(toggle);
        // Keeps the toolbar's drawer icon in step with whether the drawer is open.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        txtp_distance = findViewById(R.id.txtp_distance);
        txtp_location = findViewById(R.id.txtp_location);
        txtp_speedlimit = findViewById(R.id.txtp_speedlimit);
        imgp_camera = findViewById(R.id.imgp_camera);
        // The filter lists the three GPS actions. "Started" is ignored, "stopped" calls closeapp,
        // and "sending" carries the readings handled below.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        filter = new IntentFilter();
        filter.addAction(funcCommon.msg_send_GPS_started);
        filter.addAction(funcCommon.msg_send_GPS_sending);
        filter.addAction(funcCommon.msg_send_GPS_stopped);
        mReceiver = new BroadcastReceiver() { @Override public void onReceive(Context context, Intent intent) {
              if (intent.getAction().equals(funcCommon.msg_send_GPS_sending)) {
                    // Without either location permission, the method returns before any extras are
                    // read, so the display keeps its previous values. The permission is asked for
                    // and the app relaunched only once in the process, not on every broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (bpermission_asked) return;
                        bpermission_asked = true;
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        Toast.makeText(MainActivity.this, "No permission :Build.VERSION.SDK_INT >= 23 &&", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // String readings come from the bundle by key. curr_speed and curr_gps_count
                    // fall back to 0 when they are missing.
                    Bundle mBundle = intent.getExtras();
                    sgps_signal = mBundle.getString("curr_signal");
                    sprovider = mBundle.getString("curr_provider");
                    sdistance = mBundle.getString("curr_distance");
                    slocation = mBundle.getString("curr_location");
                    sspeedlimit = mBundle.getString("curr_speedlimit");
                    sisspeed = mBundle.getString("curr_isspeed");
                    ispeed = intent.getIntExtra("curr_speed", 0);
                    bisalert = mBundle.getBoolean("curr_isalert");
                    slat = mBundle.getString("curr_ila");
                    slongt = mBundle.getString("curr_ilo");
                    igps_count = intent.getIntExtra("curr_gps_count", 0);
                    // The text views get the raw broadcast values first. The provider and count
                    // checks below may then overwrite location, distance and speed limit.
                    txtp_distance.setText(sdistance);
                    txtp_location.setText(slocation);
                    txtp_speedlimit.setText(sspeedlimit);
                    // Any provider other than "gps" marks GPS as not ready. Adding a camera report
                    // is then blocked by the add button's bGPS_ready check.
                    if (!sprovider .equals("gps") ) {
                        bGPS_ready = false;
                        sgps_signal = funcCommon.lbl_signal_lost ;
                        txtp_location.setText(getString(R.string.msg_turnon_gps));
                    }
                    else{
                        bGPS_ready = true;
                        // More than ten consecutive counts, so 11 or more, counts as lost signal
                        // even when the provider is "gps". sdistance is then set to the lost
                        // label, which the check below relies on to hide the camera icon and
                        // speed limit.
                        if ( igps_count  > 10) {
                            sgps_signal = funcCommon.lbl_signal_lost;
                           sdistance= funcCommon.lbl_signal_lost;
                            txtp_distance.setText(funcCommon.lbl_signal_lost);
                            txtp_speedlimit.setText("");
                            txtp_location.setText(getString(R.string.connecting_gps));
                            bGPS_ready = false;
                        }
                    }
                    // "Y" marks a speed camera and shows its icon. Any other value shows the
                    // traffic camera icon and clears the speed limit, so no limit is displayed for
                    // that kind of camera.
                    if (  sisspeed .equals("Y"))
                    {
                        Drawable image = getResources().getDrawable(R.drawable.had_m2);
                        imgp_camera.setImageDrawable(image);
                    }
                    else{Drawable image = getResources().getDrawable(R.drawable.had_traffic_m2);
                        imgp_camera.setImageDrawable(image); txtp_speedlimit.setText("");
                    }
                    // sdistance equals the lost label only when the count branch above set it, or
                    // when the broadcast itself sent that label.
                    if ( sdistance .equals(funcCommon.lbl_signal_lost)){
                        imgp_camera.setVisibility(View.INVISIBLE);
                        txtp_speedlimit.setVisibility(View.INVISIBLE);
                    }
                    else{ imgp_camera.setVisibility(View.VISIBLE);
                        txtp_speedlimit.setVisibility(View.VISIBLE);
                    }
                    // The meter gets the speed, the possibly replaced distance and signal, the
                    // alert flag, and whether the camera is a speed camera.
                    drawmeter(ispeed  , sdistance, sgps_signal , bisalert , (sisspeed .equals("Y")));
                } else if (( intent.getAction().equals(funcCommon.msg_send_GPS_started))) {
                } else if (( intent.getAction().equals(funcCommon.msg_send_GPS_stopped))) { closeapp();
                } }
        };
        // Defaults to true. download_fromgmail sets it to false after it processes a downloaded
        // report without error. Until then, each onCreate with a network connection calls
        // updateOfficial.
        bfirstlogin = PreferenceManager.getDefaultSharedPreferences(mcontext).getBoolean("firstlogin" , true) ;
        if (bfirstlogin ) { if (funcCommon.isNetworkAvailable(this)) { updateOfficial();
            }
        }
    }

    /**
     * Each row of the official table gets a new upper-case random GUID, ID 1 and type "fixed". It
     * is then written under "official" with push(), so every row gets its own generated key.
     */
    private void upload_official(){
        for (final Admcamera admcamera_r : new connDB(mcontext).getAll(connDB.TABLE_CAMERA_OFFICIAL) ){
            admcamera_r.setguid( UUID.randomUUID().toString().toUpperCase());
            admcamera_r.setID(1); admcamera_r.setcamtype("fixed");
            FirebaseDatabase.getInstance().getReference().child("official").push().setValue(admcamera_r);
        }
    }
    private void download_fromgmail()
    {
        Log.i("start downloadfb","");
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        messagesRef = mFirebaseDatabaseReference.child(MESSAGES_CHILD);
        Log.i("downloadfb result:" ,messagesRef.toString());
        // The email comes from the funcCommon.shareprefname preferences under "user_email". It is
        // the value matched against each report's "email" child.
        SharedPreferences prefs = getSharedPreferences(funcCommon.shareprefname, Context.MODE_PRIVATE);
        String _email = prefs.getString("user_email", "");
        // addValueEventListener stays attached and runs again on every change under "cam". Each
        // run walks all matching children, and found_byguid keeps records already stored in
        // admCameraMy from being inserted twice. Only one such listener is kept; onDestroy removes
        // it.
        if (mCamQuery != null) mCamQuery.removeEventListener(mCamListener);
        mCamQuery = messagesRef.orderByChild("email").equalTo(_email);
        mCamListener = mCamQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Each child opens its own connDB and closes it in both the normal and the
                // exception path. If a field is missing, getValue() returns null and toString
                // throws. The catch then skips only that child.
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    Log.i("mytag", postSnapshot.toString());
                    connDB mydb1 = new connDB(mcontext);
                    try {
                        if (!mydb1.found_byguid(connDB.TABLE_CAMERA_MYREPORT, postSnapshot.child("guid").getValue().toString()))
                        {
                            Admcamera admcamera1 = new Admcamera();
                            admcamera1.setID(1);
                            admcamera1.setcreateby(postSnapshot.child("createby").getValue().toString());
                            admcamera1.setemail(postSnapshot.child("email").getValue().toString());
                            admcamera1.setilo(postSnapshot.child("ilo").getValue().toString());
                            admcamera1.setila(postSnapshot.child("ila").getValue().toString());
                            admcamera1.setguid(postSnapshot.child("guid").getValue().toString());
                            admcamera1.setIsspeed(postSnapshot.child("isspeed").getValue().toString());
                            admcamera1.setIsinstalled(postSnapshot.child("isinstalled").getValue().toString());
                            // The stored speed limit is trimmed before parsing, so " 60 " becomes
                            // 60. A non-numeric value throws, and the report is skipped.
                            admcamera1.setSpeedlimit( Integer.parseInt(postSnapshot.child("speedlimit").getValue().toString().trim()));
                            admcamera1.setLocation(postSnapshot.child("location").getValue().toString());
                            mydb1.addCamera(admcamera1 ,connDB.TABLE_CAMERA_MYREPORT );
                        }
                        mydb1.close();
                        Log.i("MyTag",postSnapshot.child("createby").getValue().toString() +" || "+ postSnapshot.getValue().toString());
                        Log.i("downloadfb onDataChange" , snapshot.toString());
                        // This runs for every child processed without an exception, including ones
                        // already stored. If the query matches no children, firstlogin stays true.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mcontext).edit();
                        editor.putBoolean("firstlogin" , false);editor.commit();
                    } catch (Exception e) { mydb1.close();
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
                Log.i("downloadfb oncancelled" , error.toString());
            }
        });
    }
    private void signin(){
        Intent i = new Intent(this,SignInActivity.class);
        startActivity(i);
    }
    /**
     * Keeps its section number in the fragment arguments rather than in a field, because the
     * framework restores arguments when it recreates the fragment.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            int contentView= R.layout.fragment_main;
            // Assumes the fragment was built through newInstance; other construction leaves
            // getArguments null.
            int ifragment = getArguments().getInt(ARG_SECTION_NUMBER);
            View rootView = inflater.inflate(contentView, container, false);
            // Only sections 1 and 2 pick their own layouts. Any other number keeps the
            // fragment_main view inflated above.
            if (ifragment == 1){
                contentView = R.layout.fragment_main;
                rootView = inflater.inflate(contentView, container, false);}
            else if  (ifragment==2 ) {
                contentView = R.layout.activity_maps;
                rootView = inflater.inflate(contentView, container, false);
            }
            return rootView;
        }
    }
    /**
     * Pager positions 0 and 1 become sections 1 and 2, which PlaceholderFragment turns into the
     * main and map layouts.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) { super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }
        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Paired with the unregister in onPause, so GPS broadcasts update the views only while the
        // activity is in the foreground.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
        try {
            // Detaching and then attaching the tagged fragment rebuilds its view, so returning to
            // the screen refreshes its content. Any exception from finding or committing is
            // ignored.
            SlidingTabsColorsFragment myFragment = (SlidingTabsColorsFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT"); if ((myFragment != null) ) { getSupportFragmentManager().beginTransaction().detach(myFragment).attach(myFragment).addToBackStack(null ).commit();
            }
        }
        catch (Exception ex){      }
    }
    @Override
    protected void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and opens the exit dialog. The volume keys only update the bar and
        // return false, so the key still goes on to the default handling that changes the volume.
        switch (keyCode) { case KeyEvent.KEYCODE_BACK: exit();
                return true; case KeyEvent.KEYCODE_VOLUME_UP: updatevolume(true); return false; case KeyEvent.KEYCODE_VOLUME_DOWN: updatevolume(false); return false; default:
                return false; }
    }
    private void exit() {
        // "Yes" stops MyService and closes the app. "Minimize" only moves the task to the back and
        // leaves the service running. "No" has no listener, so it just dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(getString(R.string.msg_confirmexit))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,
                                                                                                                             int id) {
                    stopService(new Intent(MainActivity.this, MyService.class));
                    closeapp();
                } })
                .setNegativeButton(getString(R.string.menu_minimize), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { moveTaskToBack(true);
                    }
                }) .setNeutralButton(getString(R.string.btn_no), null).show();
    }


    /**
     * Reads the music stream volume, adds or subtracts one, and shows the result against the
     * stream maximum. For example, volume 5 of 15 with volume up shows 6 of 15. The method sets no
     * volume itself, and ProgressBar limits the shown value to its range.
     */
    private void updatevolume( boolean flag){ AudioManager am;
        int curvolume; am = (AudioManager) getSystemService(AUDIO_SERVICE); curvolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); if (flag==true ) { curvolume = curvolume +1; }
        else{curvolume = curvolume -1;
        }
        ProgressBar progressbar = findViewById(R.id.progressBar_volume); progressbar.setMax(maxVolume); progressbar.setProgress( curvolume);
    }
    private void  drawmeter(int speed , String distance , String signal  , boolean bzone , boolean AesAlert ){
        // fragment_meter belongs to the tab fragment's view and may not exist yet. In that case
        // the reading is not drawn.
        layout_meter = findViewById(R.id.fragment_meter);
        if (layout_meter != null){
            MyView view = new MyView(this, speed , distance, signal,bzone,AesAlert);
            // Each broadcast replaces the meter with one new MyView built from that reading, so
            // views never pile up in the container.
            layout_meter.removeAllViews();
            layout_meter.addView(view);
        }
        ispeed = ispeed + 1; }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exit();
        }
    }
    private void closeapp(){
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification posted by the app before the task is closed.
        notificationManager.cancelAll();
        // The new instance sees "Exit me" in onCreate and calls finishAffinity at once. Together
        // with finishAffinity here, this ends the activities in the task.
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("Exit me" , true);
        startActivity(i);
        finishAffinity();
        // Also detaches the receiver, so no GPS broadcast reaches this activity during shutdown.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        optionsMenu = menu;
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
         // The menu's exit item does what the dialog's "Yes" does, but with no confirmation.
         if (id == R.id.action_exit) {
            stopService(new Intent(this, MyService.class));
            closeapp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_signin) {
            signin();}
        else if (id == R.id.nav_map) {
            Intent i = new Intent(this,MapsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_updatemap) { if (funcCommon.isNetworkAvailable(this)) {
                updateOfficial();
            }
            else{ Toast.makeText(this,getString(R.string.msg_turnon_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_setting) {
            Intent intent=new Intent(this,PrefsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse( "market://details?id=com.cyrivel.aesmap")); startActivity(intent);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data);
        Log.d("SampleActivityBase", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // mFirebaseDatabaseReference is assigned only in download_fromgmail, so this write needs
        // that method to have run first. A placeholder entry with id "test" is pushed under the
        // "cam" child.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                final Uri uri = data.getData(); Log.d("SampleActivityBase", "Uri: " + uri.toString());
                clsProp file = new clsProp();file.setid("test");
                mFirebaseDatabaseReference.child(MESSAGES_CHILD)
                        .push().setValue(file, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // On success, the generated key of the new entry and the URI's last path
                        // segment are used to build a storage path under the user's ID.
                        if (databaseError == null) {
                            String key = databaseReference.getKey();
                            FirebaseStorage.getInstance().getReference(mFirebaseUser.getUid()).child(key).child(uri.getLastPathSegment());
                            Log.d("SampleActivityBase", "saved to firebase db: " + uri.toString());
                        } else { Log.w("SampleActivityBase", "Unable to write message to database.", databaseError.toException());
                        }
                    }
                });
            }
        }
    }
    /**
     * Reads the last visit time from the default preferences and starts the download only when
     * more than one minute has passed since it.
     */
    private void updateOfficial(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastvisit=prefs.getLong("lastvisit",1513740798631L);
        long interval = 60000;
        // Allow an update only once a minute after the last visit
        long nextvisit = lastvisit + interval;
        long curtime =  System.currentTimeMillis();
        // The update is refused while the current time is at or before lastvisit plus one minute.
        // With lastvisit 100000 and interval 60000, nextvisit is 160000, so calls at 159999 or
        // 160000 show the retry toast and a call at 160001 proceeds. The default given to getLong
        // applies only when no "lastvisit" value exists.
        if (nextvisit >= curtime) {
            Toast.makeText(this, getString(R.string.warn_try_again), Toast.LENGTH_SHORT).show();
            return;
        }
        // The download runs as an AsyncTask that gets this activity as its context. The three
        // array entries are all null.
        funcWebService.DownloadFilesTask downloadFilesTask = new funcWebService.DownloadFilesTask(this, "test123");
        String source =  "test1234";
        downloadFilesTask.execute(new String[]{null, null, null});
        funcCommon.md5(source);
        Log.i("MainActivity", "  System.currentTimeMillis():"+System.currentTimeMillis());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this);
        this.gmap = googleMap;
        LatLng latLng = new LatLng( Double.valueOf( slat),Double.valueOf(slongt) );
        if (this.gmap != null) {
            this.gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20.0f));
        }
    }
    @Override
    public void onMapLoaded() {}

    /**
     * A three-second countdown before a camera report is added. The position is captured when the
     * countdown starts, so the report uses where the user was when they pressed the button, not
     * where they are three seconds later.
     */
    private class ProgressbarTask extends AsyncTask<Void, Integer, Void> {
        private FloatingActionButton btn_fab_cam_add;
        private Button btncancel;
        private String p_lat,p_longt;
        private ProgressBar progressBar;
        @Override
        protected void onPreExecute() {
            // The statics are copied on the UI thread before the countdown, so later broadcasts
            // cannot change the position that gets reported.
            p_lat = MainActivity.slat;
            p_longt = MainActivity.slongt;
            progressBar=findViewById(R.id.main_progressBar);
            btncancel=findViewById(R.id.main_btn_cancel);
            btn_fab_cam_add = findViewById(R.id.fab_addcam);
            progressBar.setVisibility(View.VISIBLE);
            btncancel.setVisibility(View.VISIBLE);
            btn_fab_cam_add.setClickable(false);
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Publishes 3, 2 and then 1 (i = 0 gives 4 - 1 = 3, i = 2 gives 1), each followed by a
            // one-second sleep. Cancellation is checked after each sleep. A cancel(true)
            // interrupts the sleep, the exception is caught, and isCancelled ends the loop.
            for (int i=0;i<3;i++){
                int n = 4 - (i+1);
                publishProgress(n);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(isCancelled()){
                    break;
                }
            }
            return null;
        }
        /**
         * Adds the report through funcCommon, then detaches and reattaches the tagged fragment so
         * its view is rebuilt and shows the new report.
         */
        private void AddReportCamera(final String sp_lat , final String sp_longt , final String stmp_CamType)
        {
            funcCommon.reportCamera_add(mcontext,sp_lat, sp_longt , stmp_CamType);
            final SlidingTabsColorsFragment myFragment = (SlidingTabsColorsFragment) getSupportFragmentManager().findFragmentByTag("MY_FRAGMENT");
            getSupportFragmentManager().beginTransaction().detach(myFragment).attach(myFragment).addToBackStack(null ).commit();
        }
        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask calls this only when the task was not cancelled, so a cancelled countdown
            // never adds a report. The UI is restored before the camera is reported as a speed
            // camera.
            progressBar.setVisibility(View.INVISIBLE);
            btncancel.setVisibility(View.INVISIBLE);
            btn_fab_cam_add.setClickable(true);
            AddReportCamera(p_lat , p_longt,connDB.SPEED_CAMERA);
            Log.i("AddReportCamera", "slat:"+p_lat+"    slongt:"+p_longt);
        }
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel. It only restores the progress bar, the
            // cancel button and the add button.
            progressBar.setVisibility(View.INVISIBLE);
            btncancel.setVisibility(View.INVISIBLE);
            btn_fab_cam_add.setClickable(true);
            cancel(true);
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Both the bar and the cancel button show the remaining seconds, with the count
            // written above the cancel label.
            progressBar.setProgress(values[0]);
            btncancel.setText(values[0].toString()+"\n"+ getString(R.string.btn_cancel) +" \n");
        }
    }
    /**
     * Builds a Firebase app-index message from a FriendlyMessage. Its URLs are MESSAGE_URL
     * followed by the message id, with "/sender" or "/recipient" added for the two people. The
     * sender is marked as self when its name equals mUsername.
     */
    private Indexable getMessageIndexable(FriendlyMessage friendlyMessage) {
        PersonBuilder sender = Indexables.personBuilder()
                .setIsSelf(mUsername.equals(friendlyMessage.getName()))
                .setName(friendlyMessage.getName())
                .setUrl(MESSAGE_URL.concat(friendlyMessage.getId() + "/sender"));
        PersonBuilder recipient = Indexables.personBuilder()
                .setName(mUsername)
                .setUrl(MESSAGE_URL.concat(friendlyMessage.getId() + "/recipient"));
        Indexable messageToIndex = Indexables.messageBuilder()
                .setName(friendlyMessage.getText())
                .setUrl(MESSAGE_URL.concat(friendlyMessage.getId()))
                .setSender(sender)
                .setRecipient(recipient)
                .build();
        return  messageToIndex;
    }
}
