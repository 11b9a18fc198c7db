/*
 * Builds one pager page, chosen by the sequence number that newInstance stores: 1 is a meter
 * layout, 2 is a live map that follows the device, 3 is a list of the user's reported cameras, and
 * any other number, or a failure while building the map, falls back to the meter layout. On the
 * map page, onMapReady sets up the GoogleMap, draws markers and asks LocationManager for fixes.
 * Each fix in onLocationChanged redraws an alert circle and moves the camera, and onMapLoaded asks
 * for location permission when none is held. On the list page, a signed-in user's report table is
 * read through getMyReportCamera into markerlocation items, and MapAdapter shows them as rows,
 * each with a small MapView drawn by ViewHolder. Row buttons reread the table when clicked, either
 * to open MapsActivity for that report or, after a Snackbar confirmation, to delete it and rebuild
 * the adapter.
 */
package com.cyrivel.aesmap;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Fragment that is displayed in the pager.
 */
public class ContentFragment extends Fragment implements LocationListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks {

    /**
     * Argument keys written by newInstance; of these only KEY_SEQUENCE is read back, and it alone
     * decides which page onCreateView builds.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_INDICATOR_COLOR = "indicator_color";
    private static final String KEY_DIVIDER_COLOR = "divider_color";
    private static final String KEY_SEQUENCE = "sequence";


    /**
     * Adapter behind the report list; a new instance replaces it whenever the list is rebuilt
     * after a row action fails or a delete runs.
     */
    private MapAdapter mAdapter;
    /**
     * Latest read of the report table; click handlers refresh it just before indexing it by row
     * position, so the index refers to the rows the table holds at click time.
     */
    private ArrayList<markerlocation> loclist;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ArrayList<markerlocation> list_camera;
    /**
     * The list child fragment found by R.id.list; setting its adapter is how the report list gets
     * redrawn.
     */
    private ListFragment mList;


    /**
     * Context captured in onCreateView; database reads, preference lookups, permission checks and
     * the adapter all use it, so they work only after a view has been created.
     */
    private Context mcontext;

    private BroadcastReceiver mReceiver;
    private IntentFilter filter;

    private String slat, slongt;


    public GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;


    /**
     * When the page becomes visible, pages other than sequence 1 are detached and reattached in
     * one transaction, which destroys and rebuilds the view. onDestroyView drops location updates,
     * onCreateView runs again, the map page asks for its map anew and the list page rereads the
     * sign-in state and report table.
     */
    @Override public void setUserVisibleHint (boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (visible && getArguments().getInt(KEY_SEQUENCE) != 1)
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }

    /**
     * The settings go into the argument bundle rather than fields, so they survive the fragment
     * being re-created; sequence 1, 2 and 3 select the meter, map and report list pages.
     */
    public static ContentFragment newInstance(CharSequence title, int indicatorColor, int dividerColor, int sequence) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(KEY_TITLE, title);
        bundle.putInt(KEY_INDICATOR_COLOR, indicatorColor);
        bundle.putInt(KEY_DIVIDER_COLOR, dividerColor);
        bundle.putInt(KEY_SEQUENCE, sequence);

        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Bundle bundle = getArguments();
        mcontext = getContext();

        View view = null ;

          // Each layout is inflated with attachToRoot false because the fragment manager adds the
          // returned view to the container itself.
          if (bundle.getInt(KEY_SEQUENCE) == 1) {
              view = inflater.inflate(R.layout.pager_meter, container, false);
              return view;
          }
          else if (bundle.getInt(KEY_SEQUENCE) == 2) {
              try {
                  view = inflater.inflate(R.layout.pager_map, container, false);

                  // This must run before onMapReady, because it assigns locationManager, which
                  // onMapReady uses for location updates. On the first opening it also asks for
                  // the map, so here the map is asked for only when the view is made anew.
                  boolean bmapready = mMap != null;
                  initializeMap();                  // 地圖初始+功能設定

                  SupportMapFragment   supportMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map));
                  if (bmapready) supportMapFragment.getMapAsync(this);
                  return view;
              } catch (Exception e) {
                  view = inflater.inflate(R.layout.pager_meter, container, false);
                  return view;
              }
          } else if (bundle.getInt(KEY_SEQUENCE) == 3) {

              view = inflater.inflate(R.layout.lite_list_demo, container, false);

              // The banner is built in code with weight 1 inside the adview_report layout; any
              // failure here is swallowed so the sign-in panel and list still load.
              try {
                  AdRequest adRequest = new AdRequest.Builder().build();
                  AdView adView = new AdView(mcontext);
                  LinearLayout.LayoutParams paramsTwo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                  adView.setLayoutParams(paramsTwo);
                  adView.setAdSize(AdSize.SMART_BANNER);
                  adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

                  adView.loadAd(adRequest);

                  LinearLayout adlayout = view.findViewById(R.id.adview_report);
                  adlayout.addView(adView);

              } catch (Exception e) {

              }


          // 登入按鈕
              Button btn = view.findViewById(R.id.btn_info_signin);
              btn.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View view) {
                      signin();
                  }
              });
            LinearLayout signinlayout = view.findViewById(R.id.layout_info_signin);
            // The last signed-in Google account gates the list: without one the sign-in panel is
            // shown and this pass sets no adapter.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getActivity());
            if (account == null) {
                signinlayout.setVisibility(View.VISIBLE);
                return view;
            } else {
                // INVISIBLE hides the sign-in panel but keeps its space in the layout.
                signinlayout.setVisibility(View.INVISIBLE);
                loclist = getMyReportCamera(mcontext);
                    // Both branches give the list fragment an adapter; when the table yields no
                    // usable rows, an adapter over an empty list is set, so rows left from an
                    // earlier build are cleared.
                    if (getMyReportCamera(mcontext).size()>0) {
                        mAdapter = new MapAdapter(mcontext, loclist);
                        mList = (ListFragment) (getChildFragmentManager().findFragmentById(R.id.list));
                        mList.setListAdapter(mAdapter);
                        return view;
                    }
                 else {
                    mList = (ListFragment) (getChildFragmentManager().findFragmentById(R.id.list));
                    ArrayList<markerlocation> list = new ArrayList<markerlocation>();
                    mAdapter = new MapAdapter(mcontext, list);
                    mList.setListAdapter(mAdapter);
                    return view;
                }
          }

          }
          else {
              view = inflater.inflate(R.layout.pager_meter, container, false);
              return view;
          }
    }


    /**
     * Opens SignInActivity; the list picks up a new sign-in only when onCreateView runs again, for
     * example when the page is next made visible.
     */
    private void signin() {
        Intent intent = new Intent(mcontext, SignInActivity.class);
        startActivity(intent);
    }

    /**
     * Reads every row of the my-report camera table and turns each into a markerlocation with
     * name, guid and position. Rows whose getila and getilo strings do not both parse as doubles
     * are logged and skipped, so list positions count only the parsed rows. For example "25.03"
     * and "121.56" give LatLng(25.03, 121.56), while a blank or non-numeric value throws and that
     * row is dropped.
     */
    public ArrayList<markerlocation> getMyReportCamera(Context context) {
        ArrayList<markerlocation> locMarkers = new ArrayList<markerlocation>();
        connDB db = new connDB(context);
        List<Admcamera> mycam = db.getAll(connDB.TABLE_CAMERA_MYREPORT);
        Log.i("Admcamera:", " List<Admcamera> mycam = db.getAll(connDB.TABLE_CAMERA_MYREPORT):" + new Admcamera().getguid());
        for (Admcamera cls : mycam) {
            markerlocation pos = new markerlocation();
            pos.name = cls.getLocation();
            pos.guid = cls.getguid();
            Log.i("Admcamera:", "cls.getguid:" + cls.getguid());
            try {
                // getila supplies the latitude and getilo the longitude, as the LatLng argument
                // order shows.
                pos.location = new LatLng(Double.parseDouble(cls.getila()), Double.parseDouble(cls.getilo()));
                locMarkers.add(pos);
            } catch (Exception ex) {
                Log.i("getMyReportCamera", "cls.getila():"+cls.getila() +"|  cls.getilo():" + cls.getilo());
                continue;
            }
        }
        return locMarkers;
    }

    /**
     * The map page's GoogleMap, null until onMapReady; onCreateView uses that null state to tell a
     * first build from a rebuild, and onLocationChanged ignores fixes while it is null.
     */
    private GoogleMap mMap;

    /**
     * Acts only while no map has been delivered: it stores the system LocationManager that
     * onMapReady needs and asks the fragment_map child for its map, with this fragment as the
     * callback.
     */
    private void initializeMap() {
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            SupportMapFragment supportMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map));

            locationManager = (LocationManager) getActivity()
                    .getSystemService(Context.LOCATION_SERVICE);
            supportMapFragment.getMapAsync(this);

        }
    }
    /**
     * Does the same against the fragment_listcamera child and keeps its LocationManager in
     * locationManage2; the map it yields also arrives in this fragment's onMapReady and so
     * replaces mMap.
     */
    private void initializeMap2() {
        SupportMapFragment supportMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_listcamera));

        locationManage2 = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        supportMapFragment.getMapAsync(this);

    }



    /**
     * Runs after onCreateView for every page type, whatever its layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            // 取值回復紀錄
            loclist = new ArrayList<>();

            // Replaces mAdapter with an adapter over a fresh table read; when rows exist, it looks
            // up fragment_listcamera through the parent fragment manager rather than the child
            // one.
            mAdapter = new MapAdapter(mcontext, getMyReportCamera(mcontext));
            if (getMyReportCamera(mcontext).size()>0) {
                mList = (ListFragment) (this.getFragmentManager().findFragmentById(R.id.fragment_listcamera));
            }
        }


    }

    private LocationManager locationManager;
    private LocationManager locationManage2;
    /**
     * Name of the provider picked in onMapReady and passed to requestLocationUpdates.
     */
    private String provider;

    private static class NamedLocation {
        public final String name;
        public final LatLng location;

        NamedLocation(String name, LatLng location) {
            this.name = name;
            this.location = location;
        }
    }

    /**
     * One report as the list shows it: guid is the key used to open the report in MapsActivity and
     * to delete it, and location places the row's map and marker.
     */
    public static class markerlocation {
        public String name;
        public String guid;
        public LatLng location;
    }

    /**
     * Centres a row's map on the item at zoom 14 and adds a marker, then sets the normal map type,
     * which undoes the MAP_TYPE_NONE set by the recycler listener when the row was scrapped. It is
     * called from both getView and ViewHolder.onMapReady, so the item is drawn whichever of
     * binding and map delivery happens last.
     */
    private static void setMapLocation(GoogleMap map, markerlocation data) {
        // Add a marker for this item and set the camera
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(data.location, 14f));
        map.addMarker(new MarkerOptions().position(data.location));

        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings settings = map.getUiSettings();
        settings.setMapToolbarEnabled(false);
        // The click listener does nothing, so taps on a row's map trigger no action from this
        // code.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            // 點地圖
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });
    }

    /**
     * This adapter lists all the MapViews and creates GoogleMap instances associated with each of
     * them, which is done using the {@link OnMapReadyCallback} interface.
     */
    private class MapAdapter extends ArrayAdapter<markerlocation> {

        /**
         * Every MapView created for a new row, returned by getMaps; recycled rows reuse their
         * MapView, so each is added once.
         */
        private final HashSet<MapView> mMaps = new HashSet<MapView>();
        private final ListFragment listin = null;


        /**
         * getView inflates and fills rows itself, so the layout and text id given to the
         * superclass are not used for drawing; the superclass keeps the values list that getItem
         * reads.
         */
        public MapAdapter(Context context, ArrayList<markerlocation> values) {
            super(context, R.layout.lite_list_demo_row, R.id.lite_listrow_text, values);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            final int iposition = position ;
            // A new row sets up its holder, button listeners and MapView once. The listeners read
            // rowHolder.iposition when clicked instead of capturing position, so they follow
            // whatever item the row shows after recycling.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lite_list_demo_row, null);

                holder = new ViewHolder();
                final ViewHolder rowHolder = holder;
                holder.mapView = convertView.findViewById(R.id.lite_listrow_map);
                holder.btn_fav = convertView.findViewById(R.id.lite_listrow_btn_fav);
                holder.btn_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rereads the table and opens MapsActivity with the row's guid and the map
                        // tip text; if that position is missing from the fresh read, get throws
                        // and the list is rebuilt from the table instead.
                        Intent intent = new Intent(v.getContext(), MapsActivity.class);

                        Bundle bun = new Bundle();
                        loclist = getMyReportCamera(mcontext) ;
                        try {
                            bun.putString("guid", loclist.get(rowHolder.iposition).guid);
                            bun.putString("tips",getString(R.string.info_maptips));
                            intent.putExtras(bun);
                            mcontext.startActivity(intent);
                        }
                        catch(Exception ex)
                        {
                            loclist = getMyReportCamera(mcontext) ;
                            mAdapter = new MapAdapter(mcontext, loclist);
                            mList.setListAdapter(mAdapter);
                        }
                    }
                });
                final MapView rowMapView = holder.mapView;
                // Every new row looks up the list fragment again and sets the recycler listener on
                // its ListView; the same listener object is set each time, so the repeats change
                // nothing.
                mList = (ListFragment) (getChildFragmentManager().findFragmentById(R.id.list));
                mList.getListView().setRecyclerListener(mRecycleListener);
                holder.title = convertView.findViewById(R.id.lite_listrow_text);
                holder.btn_delete = convertView.findViewById(R.id.lite_listrow_btn_del);
                holder.btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Runs only from the Snackbar action. It rereads the table, passes the
                        // guid at the row's position to funcCommon.reportCamera_delete, then
                        // rebuilds the adapter from another read so the list shows what the table
                        // holds afterwards.
                        View.OnClickListener deleteListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loclist = getMyReportCamera(mcontext);
                                try {
                                    markerlocation rp = loclist.get(rowHolder.iposition);
                                    // 進行事件單上傳刪除
                                    funcCommon.reportCamera_delete(mcontext, rp.guid);
                                } catch (Exception ex) {
                                    loclist = getMyReportCamera(mcontext);
                                    mAdapter = new MapAdapter(mcontext, loclist);
                                    mList.setListAdapter(mAdapter);
                                }
                                loclist = getMyReportCamera(mcontext);
                                mAdapter = new MapAdapter(mcontext, loclist);
                                mList.setListAdapter(mAdapter);
                            }
                        };

                        // The confirmation is anchored on the row's map view and lasts
                        // LENGTH_SHORT; if it is dismissed without the Delete action, nothing is
                        // removed.
                        Snackbar snackbar = Snackbar
                                .make(rowMapView, "Delete This?  ", Snackbar.LENGTH_SHORT)
                                .setAction("Delete", deleteListener);

                        snackbar.show();

                    }
                });

                // The tag lets a recycled convertView give back its holder, and lets the recycler
                // listener reach the row's map.
                convertView.setTag(holder);
                // The MapView is found before this call; its map arrives later in
                // ViewHolder.onMapReady.
                holder.initializeMapView();

                mMaps.add(holder.mapView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Recycled rows must act on the item they currently show
            holder.iposition = position;
            final markerlocation item = getItem(position);

            // The item goes into the MapView tag so that ViewHolder.onMapReady can draw it if the
            // map arrives after this bind.
            holder.mapView.setTag(item);
            if (holder.map != null) {
                setMapLocation(holder.map, item);
            }
            // Numbering starts at one: position 2 with name "X" shows "3. X".
            holder.title.setText(iposition+1+ ". " +item.name);
            return convertView;
        }

        /**
         * Exposes every MapView the adapter has created, one per row view built.
         */
        public HashSet<MapView> getMaps() {
            return mMaps;
        }

    }




    /**
     * ViewHolder pattern that stores a reference to the list row's title and map field for later
     * retrieval.
     */
    class ViewHolder implements OnMapReadyCallback {


        /**
         * Per-row references; map stays null until this holder's onMapReady, and iposition is the
         * adapter position the row is currently bound to.
         */
        AdView adview;
        Button btn_fav;
        Button btn_delete;
        TextView title;
        MapView mapView;
        GoogleMap map;
        int iposition;
        /**
         * Initialises the MapView by calling its lifecycle methods.
         */
        public void initializeMapView() {
            // A holder without a MapView never requests a map, so its row shows only the title and
            // buttons.
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stores the row's map and draws the item currently in the MapView tag, which getView
            // may have changed since the map was requested.
            MapsInitializer.initialize(mcontext);
            map = googleMap;
             markerlocation data = (markerlocation) mapView.getTag();
            if (data != null) {
                 setMapLocation(map, data);
            }
        }




    }

    private AbsListView.RecyclerListener mRecycleListener
            = new AbsListView.RecyclerListener() {
        @Override
        public void onMovedToScrapHeap(View view) {
            // The holder comes from the row tag set in getView; a row whose map has not arrived
            // yet needs no clearing.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null && holder.map != null) {
                // Clear the map and free up resources by changing the map type to none.
                // Also reset the map when it gets reattached to layout, so the previous map would
                // not be displayed.
                holder.map.clear();
                holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    };


    /**
     * Registered in onMapReady, so it runs for the map page's map once that map finishes loading.
     */
    @Override
    public void onMapLoaded() {
        // Permissions are requested only when neither is granted, in one request, since only one
        // can be in flight: both when no rationale is due for coarse, else fine alone when no
        // rationale is due for it. Request code 0 is used for both.
        if (ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        0);
            }
            else if (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
            }
        } else {
            // With at least one location permission held, turns on the my-location layer and makes
            // one attempt to centre at tilt 45 and zoom 17. Before any fix exists getMyLocation
            // gives no location, the call throws and the camera stays where it is.
            mMap.setMyLocationEnabled(true);
            try {
                LatLng mLatLng = new LatLng(mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude());
                CameraPosition cameraPosition = new CameraPosition.Builder().target(mLatLng)    // Sets the center of the map to location user
                        .tilt(45)                   // Sets the tilt of the camera to 45 degrees
                        .zoom(17)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                mMap.moveCamera(
                        CameraUpdateFactory.newCameraPosition(cameraPosition));

            } catch (Exception ex) {
            }
        }
    }


    private Location myLocation;
    private Circle mapCircle;
    private LocationRequest locationRequest;

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With scroll gestures off the user cannot pan, so the view moves only through the zoom
        // controls and the camera moves below. The 17 used in onMapLoaded lies inside the 5 to 20
        // zoom range.
        mMap = googleMap;
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.setOnMapLoadedCallback(this);
        mMap.setMinZoomPreference(5);
        mMap.setMaxZoomPreference(20);

        // Markers are drawn before the permission check, so they appear even when location access
        // is missing.
        funcCommon.map_update_marker(mcontext, mMap, false);

        // Without either permission, setup stops here: there are no location updates and no
        // my-location layer, and the style below is not applied; onMapLoaded later asks for
        // permission.
        if (ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mcontext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Criteria criteria = new Criteria();
        // Only providers that the granted permission allows are chosen from, so with coarse
        // permission alone this is not GPS.
        provider = locationManager.getBestProvider(criteria, false);
        // Update intervals of 0 ms and 0 m deliver every fix to onLocationChanged.
        locationManager.requestLocationUpdates(provider, 0, 0, this);


        mMap.setMyLocationEnabled(true);
        UiSettings settings = mMap.getUiSettings();
        settings.setMapToolbarEnabled(false);
        // The style is the raw resource whose id funcCommon.map_view_night_day returns.
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mcontext, funcCommon.map_view_night_day(mcontext)));

    }

    /** onMapReady asks for location updates again when the view is made anew. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    /**
     * Each fix redraws the alert circle around the device and follows it with the camera; fixes
     * that arrive before mMap is set are dropped.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (this.mMap == null) return;
        int radiusMeters = 1000;
        try {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mcontext);
            // The preference is stored as a string: "500" gives a 500 m circle, a missing key
            // gives the default "1000", and a value such as "abc" throws and resets the radius to
            // 1000.
            radiusMeters = Integer.parseInt(sharedPref.getString("alertdistance_speed", "1000"));
        } catch (Exception ex) {
            Log.i("ContentFragment","SharedPreferences:" + ex.getMessage()) ;
            radiusMeters = 1000;
        }

        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(location.getLatitude(), location.getLongitude()))
                .radius(radiusMeters)
                .strokeWidth(0f)
                .fillColor(0x66AAAFFF);

        // Removing the previous circle first keeps a single circle on the map.
        if (this.mapCircle != null) {
            this.mapCircle.remove();
        }
        this.mapCircle = mMap.addCircle(circleOptions);

        // moveCamera jumps the centre to the fix at once; the animation below then turns the
        // bearing while keeping the current zoom and tilt.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));

        CameraPosition cameraPosition ;
        // When the fix has no bearing, the builder leaves bearing at its default of 0, which turns
        // the map back to north-up.
        if (location.hasBearing()) {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                    .zoom(mMap.getCameraPosition().zoom)                   // Keeps the current zoom
                    .bearing(location.getBearing())                // Follows the direction of travel
                    .tilt(mMap.getCameraPosition().tilt)                   // Keeps the current tilt
                    .build();
        }
        else {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                    .zoom(mMap.getCameraPosition().zoom)                   // Keeps the current zoom
                    .tilt(mMap.getCameraPosition().tilt)                   // Keeps the current tilt
                    .build();

        }

        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    /**
     * Status changes and providers being switched on or off are not acted on; the map reacts only
     * to fixes in onLocationChanged.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
