/*
 * Static helpers shared by the app's screens. They fetch camera lists from a SOAP web service and
 * turn each XML "Table" row into a map or JSON object, cache those lists and their version strings
 * in SharedPreferences, and pick the nearest camera to a position. They also keep the user's own
 * camera reports in the local connDB tables in step with a Firebase Realtime Database node, and
 * redraw GoogleMap markers from those tables. Static fields carry state between calls:
 * calcdistance leaves its last bearing in ibearingto, and objNearest leaves its chosen distance in
 * iaesdistance, which getNearest reads straight after each call. The network helpers block the
 * calling thread after relaxing StrictMode, and they swallow every exception, returning whatever
 * was collected so far.
 */
package com.cyrivel.aesmap;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ShareCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class funcCommon {

    public static String message_mylocation="com.cyrivel.aesmap.messageloc";

    public static int igps_signal_lost_second;

    public static String msg_send_fragment_map = "com.cyrivel.aesmap.fragmentmap";
    public static String msg_send_main_activity = "com.cyrivel.aesmap.mainactivity";

    public static String msg_send_GPS_started = "com.cyrivel.aesmap.gps_started";
    public static String msg_send_GPS_sending = "com.cyrivel.aesmap.gps_sending";
    public static String msg_send_GPS_stopped = "com.cyrivel.aesmap.gps_stopped";

    public static String FILENAME_speed  = "aes_file_speed_v17";
    public static String FILENAME_traffic = "aes_file_traffic_v17";
    public static String FILENAME_version = "aes_file_version_v17";

    public static String local_version_speed;
    public static String local_version_traffic;

    public static int itotalrec_speed = 0;
    public static int itotalrec_traffic = 0;

    public static String lbl_signal_lost = "-----";

    public static String vername_traffic = "AESTRAFFIC";
    public static String vername_speed = "AESTRAFFIC";


    /**
     * SOAP namespace; each request's SOAPAction is this namespace followed by the method name,
     * e.g. NAMESPACE + "getaeslocxml".
     */
    private static String NAMESPACE = "http://tempuri.org/";
    private static String URL = "http://www.w3schools.com/webservices/tempconvert.asmx?WSDL";

    // The system property aesmap.service.url points the service elsewhere (e.g. the stand-in on this machine).
    private static String  URL2 = System.getProperty("aesmap.service.url", "http://www.appserver.example/WS_AppsAES_v15/Service1.asmx?WSDL");


    /**
     * The result depends only on whether getActiveNetworkInfo returns an entry; the entry's own
     * connection state is not read.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Calls the service method getaeslocxml and returns one HashMap per Table element, with keys
     * state, location, speed, ila and ilo holding text read through XMLParser.getValue. A failure
     * during the loop leaves the rows added before it in the list, because the catch discards the
     * exception and the list is still returned.
     */
    public static ArrayList<HashMap<String, String>> getAESlist(){

        ArrayList<HashMap<String, String>> filList = new ArrayList<HashMap<String, String>>();

        // permitAll lets the blocking HTTP call below run on the calling thread, the main thread
        // included, without StrictMode's network check throwing; the relaxed policy stays set on
        // that thread after the method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, "getaeslocxml");
        // Every request to this service carries the spwd parameter alongside its own arguments.
        request.addProperty("spwd","YOUR_SERVICE_PASSWORD");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // dotNet = true makes ksoap2 encode the request the way an ASP.NET .asmx service expects,
        // with parameters qualified by the namespace.
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL2);
            androidHttpTransport.call(NAMESPACE + "getaeslocxml", envelope);
            // bodyIn holds the parsed response; a SOAP fault body fails this cast and lands in the
            // catch, giving an empty list.
            SoapObject resultData = (SoapObject) envelope.bodyIn;
            if (resultData!=null) {
                XMLParser parser = new XMLParser();
                // The first property of the response is XML text, which is parsed a second time
                // into a DOM so each row can be read by tag name.
                Document doc = parser.getDomElement(resultData.getProperty(0).toString());
                NodeList nl = doc.getElementsByTagName("Table");
                // Only elements named Table become rows, in document order; other elements are
                // ignored.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("state", parser.getValue(e, "state"));
                    map.put("location", parser.getValue(e, "location"));
                    map.put("speed", parser.getValue(e, "speed"));
                    map.put("ila", parser.getValue(e, "ila"));
                    map.put("ilo", parser.getValue(e, "ilo"));
                    filList.add(map);
                }
            }
        }catch (Exception e) {
        }

        return filList;
    }

    /**
     * Name of the private preferences file that holds the cached version strings, the cached
     * camera arrays and user_email.
     */
    public static String shareprefname = "AESpref";


    /**
     * Uses the same request pattern as getAESlist but calls getaesspeedxml and passes sver as
     * sversion. Each Table row becomes a JSONObject with id, state, location, speed, ila, ilo, ver
     * and isconfirm, all as strings, which is the shape objNearest and getverdata read. A failed
     * call returns an empty array.
     */
    public static JSONArray getServer_speedCam(String sver){

        JSONArray jarray = new JSONArray();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, "getaesspeedxml");
        request.addProperty("spwd","YOUR_SERVICE_PASSWORD");
        request.addProperty("sversion",sver);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL2);
            androidHttpTransport.call(NAMESPACE + "getaesspeedxml", envelope);
            SoapObject resultData = (SoapObject) envelope.bodyIn;
            if (resultData!=null) {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(resultData.getProperty(0).toString());
                NodeList nl = doc.getElementsByTagName("Table");

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    JSONObject obj = new JSONObject();
                    obj.put("id", parser.getValue(e, "id"));
                    obj.put("state", parser.getValue(e, "state"));
                    obj.put("location", parser.getValue(e, "location"));
                    obj.put("speed", parser.getValue(e, "speed"));
                    obj.put("ila", parser.getValue(e, "ila"));
                    obj.put("ilo", parser.getValue(e, "ilo"));
                    obj.put("ver", parser.getValue(e, "ver"));
                    obj.put("isconfirm", parser.getValue(e, "isconfirm"));
                    jarray.put(obj);
                }

            }
        }catch (Exception e) {
        }

        return jarray;
    }
    /**
     * Same as getServer_speedCam but calls getaestrafficxml; rows carry the same eight fields, so
     * speed and traffic arrays can go through objNearest alike.
     */
    public static JSONArray getServer_trafficCam(String sver){

        JSONArray jarray = new JSONArray();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, "getaestrafficxml");
        request.addProperty("spwd","YOUR_SERVICE_PASSWORD");
        request.addProperty("sversion",sver);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL2);
            androidHttpTransport.call(NAMESPACE + "getaestrafficxml", envelope);
            SoapObject resultData = (SoapObject) envelope.bodyIn;
            if (resultData!=null) {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(resultData.getProperty(0).toString());
                NodeList nl = doc.getElementsByTagName("Table");

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    JSONObject obj = new JSONObject();
                    obj.put("id", parser.getValue(e, "id"));
                    obj.put("state", parser.getValue(e, "state"));
                    obj.put("location", parser.getValue(e, "location"));
                    obj.put("speed", parser.getValue(e, "speed"));
                    obj.put("ila", parser.getValue(e, "ila"));
                    obj.put("ilo", parser.getValue(e, "ilo"));
                    obj.put("ver", parser.getValue(e, "ver"));
                    obj.put("isconfirm", parser.getValue(e, "isconfirm"));
                    jarray.put(obj);
                }

            }
        }catch (Exception e) {
        }

        return jarray;
    }

    /**
     * Written by objNearest as the truncated distance in metres of its chosen camera, or 0 when
     * none is chosen; getNearest must read it right after each objNearest call, before the next
     * call resets it.
     */
    private static int iaesdistance = 0;

    /**
     * Side effect of each calcdistance call with a non-null till_pos: the bearing from llpoint
     * toward till_pos in degrees, kept within 0 to 360.
     */
    public static double ibearingto = 0.00;
    /**
     * Returns the distance in metres from llpoint to till_pos, or 0 when till_pos is null, in
     * which case ibearingto keeps its old value. llpoint is dereferenced, so it must be non-null.
     */
    public static double calcdistance(LatLng llpoint, LatLng till_pos){
        if (till_pos==null) return 0;
        double distinmeter = 0;
        Location locationA = new Location("point A");
        locationA.setLatitude(till_pos.latitude);
        locationA.setLongitude(till_pos.longitude);
        Location locationB = new Location("point B");
        locationB.setLatitude(llpoint.latitude);
        locationB.setLongitude(llpoint.longitude);

        //bearingto
        ibearingto = locationB.bearingTo(locationA);
        // bearingTo gives -180 to 180 degrees; adding 360 to negatives maps e.g. -90 (west) to
        // 270, a compass heading.
        if (ibearingto<0) {ibearingto=360+ibearingto;}

        // distanceTo measures on the WGS84 ellipsoid and returns metres as a float, widened here
        // to double.
        distinmeter = locationB.distanceTo(locationA);

        return distinmeter;
    }

    /**
     * Stores the speed data version under ver_speed; commit writes synchronously, so the value is
     * saved when this returns.
     */
    public static void setver_speed(Context context, String sinput){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareprefrence.edit();
        editor.putString("ver_speed", sinput);
        editor.commit();
    }
    public static void setver_traffic(Context context, String sinput){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shareprefrence.edit();
        editor.putString("ver_traffic", sinput);
        editor.commit();
    }
    /**
     * Returns "" when no version has been stored yet.
     */
    public static String getver_speed(Context context){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        return shareprefrence.getString("ver_speed","");
    }
    /**
     * Returns "" when no version has been stored yet.
     */
    public static String getver_traffic(Context context){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        return shareprefrence.getString("ver_traffic","");
    }

    public static JSONArray localSpeedobj = new JSONArray();
    /**
     * Saves the whole array as JSON text under data_speed. Before that, it records as ver_speed
     * the version taken from the array's first element, which is "" for an empty array. The two
     * keys go through separate commits, version first.
     */
    public static void setdata_speed(Context context, JSONArray s){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        setver_speed(context, getverdata(s));
        SharedPreferences.Editor editor = shareprefrence.edit();
        editor.putString("data_speed", s.toString());
        editor.commit();
    }
    /**
     * Rebuilds the array from the stored text; when nothing is stored, the empty default fails to
     * parse and the catch leaves the fresh empty array as the result.
     */
    public static JSONArray getdata_speed(Context context){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        String sout= shareprefrence.getString("data_speed","");
        JSONArray s = new JSONArray();

        try {
            s = new JSONArray(sout);
        } catch (JSONException e) { }


        return s;
    }

    /**
     * Reads ver from the first element only, since the loop runs once with i = 0, and turns it
     * into text with String.valueOf. It returns "" for null or empty input, or when element 0 is
     * not an object or has no ver.
     */
    private static String getverdata(JSONArray jobj){
        String sver = "";
        JSONObject obj = null;
        if (jobj!=null  && jobj.length()>0) {
            for (int i = 0; i < 1; i++) {
                try {
                    obj = jobj.getJSONObject(i);
                    sver = String.valueOf(obj.get("ver"));
                } catch (JSONException e) {
                }
            }
        }
        return sver;
    }

    public static JSONArray localTrafficobj = new JSONArray();
    /**
     * Same pattern as setdata_speed, using the keys ver_traffic and data_traffic.
     */
    public static void setdata_traffic(Context context, JSONArray s){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        setver_traffic(context, getverdata(s));
        SharedPreferences.Editor editor = shareprefrence.edit();
        editor.putString("data_traffic", s.toString());
        editor.commit();
    }
    /**
     * Returns an empty array when nothing is stored or the stored text does not parse.
     */
    public static JSONArray  getdata_traffic(Context context){
        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        String sout= shareprefrence.getString("data_traffic","");
        JSONArray s = new JSONArray();

        try {
            s = new JSONArray(sout);
        } catch (JSONException e) { }
        return s;
    }

    /**
     * Same as getServer_speedCam except that it calls getaesspeedxmldraft; rows have the same
     * eight fields.
     */
    public static JSONArray getServer_speedCam_draft(String sver){

        JSONArray jarray = new JSONArray();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, "getaesspeedxmldraft");
        request.addProperty("spwd","YOUR_SERVICE_PASSWORD");
        request.addProperty("sversion",sver);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL2);
            androidHttpTransport.call(NAMESPACE + "getaesspeedxmldraft", envelope);
            SoapObject resultData = (SoapObject) envelope.bodyIn;
            if (resultData!=null) {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(resultData.getProperty(0).toString());
                NodeList nl = doc.getElementsByTagName("Table");

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    JSONObject obj = new JSONObject();
                    obj.put("id", parser.getValue(e, "id"));
                    obj.put("state", parser.getValue(e, "state"));
                    obj.put("location", parser.getValue(e, "location"));
                    obj.put("speed", parser.getValue(e, "speed"));
                    obj.put("ila", parser.getValue(e, "ila"));
                    obj.put("ilo", parser.getValue(e, "ilo"));
                    obj.put("ver", parser.getValue(e, "ver"));
                    obj.put("isconfirm", parser.getValue(e, "isconfirm"));
                    jarray.put(obj);
                }

            }
        }catch (Exception e) {
        }

        return jarray;
    }
    /**
     * Same as getServer_trafficCam except that it calls getaestrafficxmldraft; rows have the same
     * eight fields.
     */
    public static JSONArray getServer_trafficCam_draft(String sver){

        JSONArray jarray = new JSONArray();
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SoapObject request = new SoapObject(NAMESPACE, "getaestrafficxmldraft");
        request.addProperty("spwd","YOUR_SERVICE_PASSWORD");
        request.addProperty("sversion",sver);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        envelope.dotNet = true;

        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL2);
            androidHttpTransport.call(NAMESPACE + "getaestrafficxmldraft", envelope);
            SoapObject resultData = (SoapObject) envelope.bodyIn;
            if (resultData!=null) {
                XMLParser parser = new XMLParser();
                Document doc = parser.getDomElement(resultData.getProperty(0).toString());
                NodeList nl = doc.getElementsByTagName("Table");

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    JSONObject obj = new JSONObject();
                    obj.put("id", parser.getValue(e, "id"));
                    obj.put("state", parser.getValue(e, "state"));
                    obj.put("location", parser.getValue(e, "location"));
                    obj.put("speed", parser.getValue(e, "speed"));
                    obj.put("ila", parser.getValue(e, "ila"));
                    obj.put("ilo", parser.getValue(e, "ilo"));
                    obj.put("ver", parser.getValue(e, "ver"));
                    obj.put("isconfirm", parser.getValue(e, "isconfirm"));
                    jarray.put(obj);
                }

            }
        }catch (Exception e) {
        }

        return jarray;
    }

    /**
     * Finds the nearest camera in each list with objNearest, then compares how far each one lies
     * beyond its own alert radius; the smaller excess wins. Example: a speed camera at 800 m with
     * radius 500 gives 300, and a traffic camera at 400 m with radius 300 gives 100. Since 100 >
     * 300 is false, traffic wins, and its one-element array becomes the first entry of the result.
     */
    public static JSONArray getNearest(JSONArray jSpeedlist, JSONArray jTraffic, int ispeeddistance_nearest,
                                       int itraffickdistance_nearest, boolean isconfirmonly, LatLng mylatlng,
                                       Context context){
        JSONArray jtempout = new JSONArray();
        JSONArray jspeedcam = new JSONArray();
        JSONArray jtrafficcam = new JSONArray();

        jspeedcam = objNearest(jSpeedlist, isconfirmonly, mylatlng, context);
        // A list with no camera that can be chosen reports 0 here, so in the comparison below it
        // counts as the nearest.
        double irealdistancenearest_speedcam = iaesdistance;

        jtrafficcam = objNearest(jTraffic,isconfirmonly, mylatlng, context);
        double irealdistancenearest_trafficcam = iaesdistance;

        boolean isforspeedcam = false;

        // A tie goes to the traffic list, because only a strictly greater traffic excess picks the
        // speed list.
        if (((irealdistancenearest_trafficcam - itraffickdistance_nearest) > ( irealdistancenearest_speedcam - ispeeddistance_nearest)) == true) {
            jtempout.put(jspeedcam);
            isforspeedcam = true;
        }else{
            jtempout.put(jtrafficcam);
            isforspeedcam = false;
        }


        // objNearest returns at most one camera, so the loop below runs at most once. The result
        // therefore holds the winning array twice when its distance is strictly under its radius,
        // and once otherwise.
        if (isforspeedcam == false) {
            for (int ix = 0; ix < jtrafficcam.length(); ix++) {
                try {
                    JSONObject objmax = jtrafficcam.getJSONObject(ix);
                    double ireal = irealdistancenearest_trafficcam;
                    if (ireal < itraffickdistance_nearest) {
                        jtempout.put(jtrafficcam);
                    }
                } catch (JSONException e) {
                }
            }
        } else {
            for (int ix = 0; ix < jspeedcam.length(); ix++) {
                try {
                    JSONObject objmax = jspeedcam.getJSONObject(ix);
                    double ireal = irealdistancenearest_speedcam;
                    if (ireal < ispeeddistance_nearest) {
                        jtempout.put(jspeedcam);
                    }
                } catch (JSONException e) {
                }
            }
        }
        return jtempout;
    }

    // Returns the nearest camera (confirmed ones only if requested); its distance is kept in iaesdistance
    private static JSONArray objNearest(JSONArray jSpeedlist, boolean ischeckfilterbyconfirm, LatLng mylatlng, Context context) {
        // Reset first, so that a list where no camera is chosen leaves the distance at 0.
        iaesdistance =0;
        JSONArray objreturn = new JSONArray() ;
        JSONArray objcompare = jSpeedlist;
        double ireal =0;
        // The starting best distance of 1e9 metres exceeds any distance between two points on
        // Earth, so the first camera that can be chosen always replaces it.
        double ikeepbackup =1000000000;
        for (int ix = 0; ix < objcompare.length(); ix++) {
            // A missing ila, ilo or isconfirm key throws JSONException, which skips just that
            // camera.
            try {
                JSONObject objmax = objcompare.getJSONObject(ix);
                // ila and ilo must be stored as strings holding numbers. A non-string value throws
                // ClassCastException and a non-numeric string throws NumberFormatException;
                // neither is caught by the JSONException handler.
                LatLng lmax = new LatLng(Double.parseDouble((String) objmax.get("ila") ),
                        Double.parseDouble( (String) objmax.get("ilo") ));

                ireal = calcdistance(lmax,mylatlng );

                // Every camera visited, chosen or not, gets a formatted distance written into the
                // caller's own JSONObject, so the input array changes in place.
                objmax.put("distance", convertmeterkm_table_2d(ireal, context));
                // Only a strictly smaller distance replaces the current pick, so among equal
                // distances the earlier camera stays. With the confirm filter on, a camera whose
                // isconfirm is not exactly "Y" (case-sensitive) is measured and labelled but never
                // chosen.
                if (ireal<ikeepbackup) {
                    if (ischeckfilterbyconfirm==false) {
                        ikeepbackup = ireal;
                        objreturn = new JSONArray();
                        // The cast truncates, e.g. 1234.9 m is stored as 1234.
                        iaesdistance = (int) ireal;
                        objreturn.put(objmax);
                    }else{
                        if (((String) objmax.get("isconfirm") ).equals("Y")) {
                            ikeepbackup = ireal;
                            objreturn = new JSONArray();
                            iaesdistance = (int) ireal;
                            objreturn.put(objmax);
                        }
                    }
                }

            } catch (JSONException e) { }
        }
        return objreturn;
    }

    /**
     * Values above 999.99 are shown in kilometres with two decimals plus the short km label, e.g.
     * 1534.6 becomes "1.53 km"; 999.995 already counts and shows as 1.00. Smaller values are
     * truncated to whole metres, e.g. 999.5 becomes "999" plus the metre label. String.format uses
     * the default locale, so the decimal separator may be a comma.
     */
    public static String convertmeterkm_table_2d(double itest, Context context){
        String sreturn="";
        if (itest>999.99) {
            double k = itest /1000;
            sreturn = String.format("%.2f", k) + " " + context.getString(R.string.measure_km_short);
        }else{
            sreturn = String.valueOf((int) itest) + " " + context.getString(R.string.measure_meter_short);
        }
        return sreturn;
    }

    /**
     * Parses the bundled asset msia_backup.xml through SAXXMLParser and inserts a field-by-field
     * copy of each parsed Admcamera into the official camera table. The copy covers ID, country,
     * state, location, coordinates, the installed and speed flags, speed limit and camera type.
     */
    public static void saveDBfrom_xmfile(Context context){
        List<Admcamera> Camlist = null;
        try {
            Camlist = SAXXMLParser.parse(context.getAssets().open("msia_backup.xml"));
        } catch (IOException e) { }

        // One connection serves all the inserts and is closed after the loop.
        connDB db = new connDB(context);
        for (Admcamera cam : Camlist) {
            Admcamera newcam = new Admcamera();
            newcam.setID(cam.getID());
            newcam.setCountrynameabb(cam.getCountrynameabb());
            newcam.setStatename(cam.getStatename());
            newcam.setLocation(cam.getLocation());
            newcam.setila(cam.getila());
            newcam.setilo(cam.getilo());
            newcam.setIsinstalled(cam.getIsinstalled());
            newcam.setIsspeed(cam.getIsspeed());
            newcam.setSpeedlimit(cam.getSpeedlimit());
            newcam.setcamtype(cam.getcamtype());

            db.addCamera(newcam, connDB.TABLE_CAMERA_OFFICIAL);
        }
        db.close();


    }
    public static int pref_alertdistance_traffic = 0;
    public static int pref_alertdistance_speed = 0;
    public static String pref_sound_onoff = "pref_sound_onoff";
    public static String pref_sound_play_second = "pref_sound_play_second";
    public static String pref_sound_play_interval = "pref_sound_play_interval";
    public static String testdevice = "TEST_DEVICE_ID";

    /**
     * Records a user-reported camera at (sila, silo). It gives the report a new upper-case random
     * UUID as guid, the stored user_email as both email and creator, a formatted local time in the
     * location field, installed flag Y and a fixed speed limit of 90. The report is saved to the
     * my-report table and then pushed to Firebase.
     */
    public static void reportCamera_add(Context context, String sila, String silo, String scamtype){
        String sguid = UUID.randomUUID().toString().toUpperCase();
        String semail = "";

        SharedPreferences shareprefrence = context.getSharedPreferences(shareprefname,Context.MODE_PRIVATE);
        semail = shareprefrence.getString("user_email","");

        connDB db = new connDB(context);
        Admcamera acam = new Admcamera();
        acam.setguid(sguid);
        acam.setila(sila);
        acam.setilo(silo);
        acam.setcamtype(scamtype);

        // Only a type equal to connDB.SPEED_CAMERA gets the speed flag; any other type becomes N
        // and is drawn with the traffic icon by map_update_marker_myreport.
        if (scamtype.equals(connDB.SPEED_CAMERA)) {
            acam.setIsspeed("Y");
        }else{
            acam.setIsspeed("N");
        }
        acam.setIsinstalled("Y");
        // Every report gets ID 1; reports are told apart by guid, which the delete and edit
        // helpers match on.
        acam.setID(1);
        acam.setemail(semail);
        acam.setcreateby(semail);

        Calendar c = Calendar.getInstance();
        // hh with a gives 12-hour time, e.g. 14:05 prints as 02:05 PM; month names and AM/PM text
        // follow the default locale.
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy hh:mm a");

        String formattedDate = df.format(c.getTime());
        acam.setLocation(formattedDate);

        acam.setSpeedlimit(90);
        // The local row is written before the Firebase push is started, so it exists whatever
        // becomes of the push.
        db.addCamera(acam, connDB.TABLE_CAMERA_MYREPORT);
        db.close();
        Log.i("reportcamera_add", acam.toString());

        //------Save to Firebase
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();

        // push() creates a child with a new unique key, so each report becomes its own node
        // beneath MESSAGES_CHILD, found later by its guid child.
        myRef.child(MainActivity.MESSAGES_CHILD).push().setValue(acam);

    }


    /**
     * Deletes the report with this guid from the local table first, then queries Firebase for
     * children whose guid equals it and removes the node the listener receives.
     */
    public static void reportCamera_delete(Context context, String guid){

        //Delete My Database
        connDB db = new connDB(context);
        db.delete_byguid(connDB.TABLE_CAMERA_MYREPORT,guid);
        db.close();

        //-------Web-----
        //Delete Web Database
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference().child(MainActivity.MESSAGES_CHILD);
        // orderByChild("guid").equalTo(guid) limits the events to children whose guid value
        // matches exactly.
        Query query = ref.orderByChild("guid").equalTo(guid);

        query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
                snapshot.getRef().removeValue();
                // Detaching inside the first onChildAdded means this listener removes at most the
                // first matching child it receives.
                query.removeEventListener(this);
            }
            @Override public void onChildChanged(DataSnapshot snapshot, String previousChildKey) { }
            @Override public void onChildRemoved(DataSnapshot snapshot) { }
            @Override public void onChildMoved(DataSnapshot snapshot, String previousChildKey) { }
            @Override public void onCancelled(DatabaseError databaseError) {  }
        });
    }

    /**
     * Changes only the location text of a stored report. The row is loaded by guid, given
     * pobjcam's location, updated, then read back, so Firebase receives exactly what the local
     * table holds. The guid must exist in the my-report table, since the loaded row is used
     * directly.
     */
    public static void reportCamera_edit(Context context, Admcamera pobjcam){
        //Edit My Database
        connDB db = new connDB(context);
        Admcamera objtempcam = db.getCamera(pobjcam.getguid(), connDB.TABLE_CAMERA_MYREPORT);
        objtempcam.setLocation(pobjcam.getLocation());
        db.updateCamera(objtempcam,connDB.TABLE_CAMERA_MYREPORT);
        // Declared final because the anonymous listener below captures it; it is copied out before
        // db.close.
        final Admcamera objreadback = db.getCamera(pobjcam.getguid(), connDB.TABLE_CAMERA_MYREPORT);

        db.close();

        //-------Web-----
        //Update Web Database
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference();
        // Reads the matching children once; the callback runs later, after db.close, and
        // overwrites each node with this guid with the read-back object.
        myRef.child(MainActivity.MESSAGES_CHILD).orderByChild("guid").equalTo(pobjcam.getguid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    child.getRef().setValue(objreadback);
                }
            }
            @Override public void onCancelled(DatabaseError databaseError) { }
        });
    }


    /**
     * Returns a non-negative remainder for positive n, e.g. mod(-1, 12) is 11 where -1 % 12 is -1.
     * An n of 0 throws ArithmeticException.
     */
    public static int mod(int x, int n) {
        int m = x % n;
        return (m < 0) ? m + n : m;
    }

    /**
     * Clears mMap, then draws one marker per official camera row, followed by the user's reports
     * through map_update_marker_myreport. It returns one clsMarker per drawn marker holding the
     * camera's guid, type and marker id, so a marker id can be matched back to a camera.
     */
    public static ArrayList<clsMarker> map_update_marker(Context context, GoogleMap mMap,
                                                         Boolean isdraggable){

        ArrayList<clsMarker> markerlist = new ArrayList<clsMarker>();
        clsMarker objclsMaker = new clsMarker();

        Log.i("test","map_update_marker:A");

        //Speed Camera
        //Show Marker
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Log.i("test","map_update_marker:1");
        // confirmaes_only is read from the default preferences and is true when unset.
        boolean isconfirmonly = settings.getBoolean("confirmaes_only", true);

        connDB db = new connDB(context);
        // Clearing first removes every marker from earlier calls, so marker ids returned by those
        // calls no longer match anything on the map.
        mMap.clear();

        Log.i("test","map_update_marker:2");
        List<Admcamera> Camlist = null;
        if (isconfirmonly==true) {
            Camlist = db.getAll(connDB.TABLE_CAMERA_OFFICIAL);
        }else{
            Camlist = db.getAll(connDB.TABLE_CAMERA_OFFICIAL);
        }

        for (Admcamera cam : Camlist) {
            Log.i("test","map_update_marker:3");

            objclsMaker = new clsMarker();
            String sloc = cam.getLocation();
            // All official markers get position 1; only reported markers are numbered, counting on
            // from the list size.
            objclsMaker.setposition(1);
            objclsMaker.setguid(cam.getguid());
            objclsMaker.setcamtype(cam.getcamtype());
            // A row with non-numeric coordinates or a null speed flag throws inside this try and
            // is skipped with no marker and no clsMarker entry; later rows still draw.
            try {
                // Speed cameras are titled with their limit plus the km label, e.g. "90" followed
                // by it; all others get the traffic light title and icon.
                if (cam.getIsspeed().equals("Y")) {
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .snippet(sloc)
                            .position(new LatLng(Double.parseDouble(cam.getila()), Double.parseDouble(cam.getilo())))
                            .title(String.valueOf(cam.getSpeedlimit()) + context.getString(R.string.measure_km_short))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.had_s2))
                    );
                    objclsMaker.setvalue(marker.getId());
                } else {
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .snippet(sloc)
                            .position(new LatLng(Double.parseDouble(cam.getila()), Double.parseDouble(cam.getilo())))
                            .title(context.getString(R.string.lbl_trafficlight))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.traffic_indi_s))
                    );
                    objclsMaker.setvalue(marker.getId());
                }
                markerlist.add(objclsMaker);
            }catch(Exception e1 ){
            }
        }
        // This connection is closed before the report helper opens its own.
        db.close();

        //------------MY Report Cam
        return map_update_marker_myreport(context, mMap, markerlist, isdraggable);
    }

    /**
     * Appends a marker for each row of the my-report table. Positions continue from the number of
     * entries already in markerlist, e.g. with 12 official entries the first report gets 13. There
     * is no try here, so a row with bad coordinates or a null flag ends the method with an
     * exception.
     */
    private static ArrayList<clsMarker> map_update_marker_myreport(Context context,
                                                                   GoogleMap mMap,
                                                                   ArrayList<clsMarker> markerlist,
                                                                   Boolean isdraggable){
        connDB db = new connDB(context);

        List<Admcamera> Camlist = db.getAll(connDB.TABLE_CAMERA_MYREPORT);
        clsMarker objclsMaker;
        int ix = markerlist.size();

        for (Admcamera cam : Camlist) {
            ix++;
            objclsMaker = new clsMarker();
            objclsMaker.setguid(cam.getguid());
            objclsMaker.setposition(ix);
            objclsMaker.setcamtype(cam.getcamtype());

            String sloc = cam.getLocation();

            MarkerOptions objMarker = new MarkerOptions();
            // Speed reports use the default marker icon and traffic reports a traffic icon; both
            // titles show the stored speed limit with the km label.
            if (cam.getIsspeed().equals("Y")) {
                objMarker = new MarkerOptions()
                        .draggable(isdraggable)
                        .snippet(sloc)
                        .position(new LatLng(Double.parseDouble(cam.getila()), Double.parseDouble(cam.getilo())))
                        .title(String.valueOf(cam.getSpeedlimit()) + context.getString(R.string.measure_km_short));

            } else {
                objMarker = new MarkerOptions()
                        .draggable(isdraggable)
                        .snippet(sloc)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_traffic_black_24dp))
                        .position(new LatLng(Double.parseDouble(cam.getila()), Double.parseDouble(cam.getilo())))
                        .title(String.valueOf(cam.getSpeedlimit()) + context.getString(R.string.measure_km_short));
            }


            // The marker id returned by the map is what links a later marker event back to this
            // clsMarker.
            Marker marker = mMap.addMarker(objMarker);
            objclsMaker.setvalue(marker.getId());
            markerlist.add(objclsMaker);
        }
        db.close();

        return markerlist;
    }

    public static void share_text(Activity objA, String sbody){
        ShareCompat.IntentBuilder
                .from(objA)
                .setType("text/plain")
                .setText("Share from AES Location Detector");

        // Opens the system share chooser with plain text made of the app name, the app's store
        // page address and sbody, separated by line breaks.
        ShareCompat.IntentBuilder
                .from(objA)
                .setType("text/plain")
                .setText(objA.getString(R.string.app_name)+" \n http://play.google.com/store/apps/details?id=com.cyrivel.aesmap \n \n"+sbody)
                .startChooser();
    }

    /**
     * Returns the localized alert title string resource.
     */
    public static String getAlert_title(Context context){
        String sRet = "";
        sRet = context.getString(R.string.lbl_tb_alert_title);
        return sRet;
    }

    /**
     * Hashes a fixed prefix followed by s with MD5 and returns 32 lowercase hex characters.
     * getBytes uses the platform default charset, so non-ASCII input hashes in that encoding. It
     * returns "" only when MD5 is unavailable.
     */
    public static final String md5(final String s) {
        String newstring = "cv5" + s;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(newstring.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops sign extension, so byte -1 gives ff rather than
                // ffffffff; the loop pads single digits, e.g. 0x0a gives 0a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Picks the map style raw resource from the map_view preference: "1" gives day and "2" gives
     * night. "0" or unset follows the clock, day from 00:00 to 15:59 and night from 16:00 to 23:59
     * local time. Any other value keeps the day default.
     */
    public static Integer map_view_night_day(Context context){
        Integer iR = R.raw.style_json_day;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String sview = settings.getString("map_view", "0");
        if (sview.equals("0")) {
            Calendar calander = Calendar.getInstance();
            // HOUR_OF_DAY is 0 to 23 in the default time zone, so the four ranges below cover
            // every hour.
            int hour = calander.get(Calendar.HOUR_OF_DAY);
            if (hour >= 0 && hour < 12) {
                iR=R.raw.style_json_day;
            } else if (hour >= 12 && hour < 16) {
                iR=R.raw.style_json_day;
            } else if (hour >= 16 && hour < 21) {
                iR=R.raw.style_json_night;
            } else if (hour >= 21 && hour < 24) {
                iR=R.raw.style_json_night;
            }
        }else{
            if (sview.equals("1")) {
                iR=R.raw.style_json_day;
            }else if (sview.equals("2")) {
                iR=R.raw.style_json_night;
            }
        }
        return iR;
    }
}
