/*
 * Stores speed-camera and traffic-light records in a local SQLite database with two tables of
 * identical schema: one for official cameras and one for the user's own reports. Most methods take
 * the table name as a parameter, open the database through the helper, run one statement, and map
 * cursor rows onto Admcamera objects by column position, following the fixed order of sql_select.
 * The nearest-camera lookups rank rows in SQL by the sum of the absolute latitude and longitude
 * differences in degrees, keep one row, then compute a distance in metres with
 * Location.distanceTo. getTopNear_comparebothOnly combines the nearest speed camera across both
 * tables with the nearest traffic light from the official table, using alert distances read from
 * shared preferences.
 */
package com.cyrivel.aesmap;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.preference.PreferenceManager;

import com.cyrivel.aesmap.common.logger.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class connDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing install, and
     * onUpgrade drops both tables with all their rows, including the user's reports.
     */
    private static final int DATABASE_VERSION = 23;

    private static final String DATABASE_NAME = "connDB";

    /**
     * Both table names are passed as the stable argument; since onCreate gives both the same
     * columns, any method taking stable works with either.
     */
    public static final String TABLE_CAMERA_OFFICIAL = "admCamera";
    public static final String TABLE_CAMERA_MYREPORT = "admCameraMy";

    // admcamera Table Columns names
    private static final String KEY_ID = "id";
    /**
     * guid is the primary key of both tables, so lookups, updates and deletes by guid touch at
     * most one row; id is a plain INTEGER with no uniqueness.
     */
    private static final String KEY_guid = "guid";
    private static final String KEY_countrynameabb = "countrynameabb";
    private static final String KEY_statename = "statename";
    private static final String KEY_location = "location";
    /**
     * ila and ilo are stored as TEXT but are cast to numeric in the nearest-camera queries and
     * parsed with Double.parseDouble, so they must hold decimal numbers; ila is used as latitude
     * and ilo as longitude.
     */
    private static final String KEY_ila = "ila";
    private static final String KEY_ilo = "ilo";
    /**
     * isspeed 'Y' selects speed cameras and 'N' selects traffic lights in the nearest-camera
     * queries; a row holding any other value is found by neither.
     */
    private static final String KEY_isspeed = "isspeed";
    private static final String KEY_speedlimit = "speedlimit";
    private static final String KEY_camtype = "camtype";
    /**
     * Only rows with isinstalled='Y' are returned by getAll and by the nearest-camera lookups when
     * confirmation is requested.
     */
    private static final String KEY_isinstalled = "isinstalled";
    private static final String KEY_ibearing = "ibearing";
    private static final String KEY_ivariance = "ivariance";
    private static final String KEY_total_likes = "total_likes";
    private static final String KEY_total_dislikes = "total_dislikes";
    private static final String KEY_email = "email";

    /**
     * addCamera never sets createdate, so the column default stores the insert time; sql_select
     * reads it back as Unix seconds through strftime.
     */
    private static final String KEY_createdate = "createdate";
    /**
     * addCamera fills createby with the same value as email.
     */
    private static final String KEY_createby = "createby";

    /**
     * Callers read rows by position, so this column order is fixed: 0 id, 1 guid, 2 location, 3
     * countrynameabb, 4 statename, 5 ilo, 6 ila, 7 isspeed, 8 speedlimit, 9 camtype, 10
     * isinstalled, 11 ibearing, 12 ivariance, 13 total_likes, 14 total_dislikes, 15 email, 16
     * createdate in Unix seconds, 17 createby. Longitude comes before latitude here. The string
     * has no FROM clause, so every caller appends one.
     */
    private String sql_select = "SELECT  " + KEY_ID + " , " + KEY_guid + ",        " + KEY_location + "," + KEY_countrynameabb + ", " + KEY_statename + ",  " + KEY_ilo + ", " + KEY_ila + ",    " + KEY_isspeed + ", " + KEY_speedlimit + ",  " + KEY_camtype + ", " + KEY_isinstalled + " " + "  , " +
                                                KEY_ibearing + ", " + KEY_ivariance + "   , " + KEY_total_likes + ", " + KEY_total_dislikes + "   , " + KEY_email + ", strftime('%s', " + KEY_createdate + ")," + KEY_createby + "  ";
    /**
     * Source-only marker annotation with no members, grouping the camtype values below; the
     * compiler checks nothing with it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface camera_type {}
    /**
     * addCamera stores this in camtype when isspeed is "Y" and TRAFFIC_LIGHT for any other isspeed
     * value.
     */
    public static final String SPEED_CAMERA = "speed"; // ทำให้เข้าไปเรียกตัวมัน ว่า connDB.SPEED_CAMERA
    public static final String TRAFFIC_LIGHT = "traffic"; // ทำให้เข้าไปเรียกตัวมัน ว่า connDB.TRAFFIC_LIGHT

    /**
     * Source-only marker for parameters that take one of the two table-name constants; it enforces
     * nothing at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface myDB_TABLENAME {}

    /**
     * The database file is opened lazily: onCreate or onUpgrade runs on the first
     * getWritableDatabase or getReadableDatabase call, not here.
     */
    public connDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = "";
        CREATE_TABLE = "CREATE TABLE " + TABLE_CAMERA_OFFICIAL + "(" + KEY_ID + " INTEGER ," + KEY_guid + " TEXT PRIMARY KEY," + KEY_countrynameabb + " TEXT," + KEY_statename + " TEXT," + KEY_location + " TEXT,"
                       + KEY_ila + " TEXT," + KEY_ilo + " TEXT," + KEY_isspeed + " TEXT," + KEY_speedlimit + " INTEGER," + KEY_camtype + " TEXT," + KEY_isinstalled + " TEXT, " +
                       KEY_ibearing + " TEXT," + KEY_ivariance + " TEXT," + KEY_total_likes + " TEXT," + KEY_total_dislikes + " TEXT," + KEY_email + " TEXT," + KEY_createdate + " DATETIME   DEFAULT CURRENT_TIMESTAMP," + KEY_createby + " TEXT) ";
        db.execSQL(CREATE_TABLE);
        CREATE_TABLE="CREATE TABLE " + TABLE_CAMERA_MYREPORT + "(" + KEY_ID + " INTEGER ," + KEY_guid + " TEXT PRIMARY KEY," + KEY_countrynameabb + " TEXT," + KEY_statename + " TEXT," + KEY_location + " TEXT,"
                     + KEY_ila + " TEXT," + KEY_ilo + " TEXT," + KEY_isspeed + " TEXT," + KEY_speedlimit + " INTEGER," + KEY_camtype + " TEXT," + KEY_isinstalled + " TEXT, " +
                     KEY_ibearing + " TEXT," + KEY_ivariance + " TEXT," + KEY_total_likes + " TEXT," + KEY_total_dislikes + " TEXT," + KEY_email + " TEXT," + KEY_createdate + " DATETIME   DEFAULT CURRENT_TIMESTAMP," + KEY_createby + " TEXT) ";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERA_OFFICIAL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAMERA_MYREPORT);
        onCreate(db);
    }

    // Deletes the camera with the given guid from the given table
    public void delete_byguid( String stable, String cguid){
        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete( stable, // table name
                   KEY_guid+ " = ?",  // selections
                   new String[] { cguid }); //selections args
    }

    /**
     * Selects only the id column and reports whether any row matched; String.valueOf turns a null
     * guid into the text "null", which is then looked up literally.
     */
    public boolean found_byguid(String stable, String cguid ){
        boolean ret = false;
        String selectQuery = "SELECT  "+ KEY_ID +" FROM " + stable + " where "+ KEY_guid +"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(cguid) });
        ret = cursor.getCount()>0;
        cursor.close();
        return ret;
    }

    /**
     * Returns the same answer as found_byguid: whether a row with this guid exists. It runs the
     * full sql_select column list but reads no values and builds no camera.
     */
    public boolean getcamera_byguid( String stable,  String cguid ){
        boolean ret = false;
        String selectQuery = sql_select + " FROM " + stable + " where "+ KEY_guid +"=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(cguid) });
        ret = cursor.getCount()>0;
        cursor.close();
        return ret;
    }

    // Adding new Admcamera
    void addCamera(Admcamera camera, String stable) {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_ID, camera.getID());
            values.put(KEY_guid, camera.getguid());
            values.put(KEY_countrynameabb, camera.getCountrynameabb());
            values.put(KEY_statename, camera.getStatename());
            values.put(KEY_location,camera.getLocation());
            values.put(KEY_ilo, camera.getilo());
            values.put(KEY_ila, camera.getila());
            values.put(KEY_isspeed, camera.getIsspeed());
            String rcamtype = "", x="";
            // camtype is derived rather than copied: isspeed "Y" gives "speed", and "N" or any
            // other value gives "traffic".
            if (camera.getIsspeed().equals("Y")) rcamtype = connDB.SPEED_CAMERA; else rcamtype=connDB.TRAFFIC_LIGHT;
            values.put(KEY_speedlimit,camera.getSpeedlimit());
            values.put(KEY_camtype,rcamtype);
            values.put(KEY_isinstalled, camera.getIsinstalled());
            values.put(KEY_ibearing, camera.getibearing());
            values.put(KEY_ivariance, camera.getivariance());
            Integer inum;
            // Null like and dislike totals are stored as 0, and a null email as an empty string,
            // for both email and createby.
            inum = camera.getTotal_likes(); if (inum == null) inum = 0;
            values.put(KEY_total_likes, inum);
            inum = camera.getTotal_dislikes(); if (inum == null) inum = 0;
            values.put(KEY_total_dislikes, inum);
            x = camera.getemail();
            if (x == null) x = "";
            values.put(KEY_email, x );
            x = camera.getemail();
            if (x == null) x = "";
            values.put(KEY_createby, x );
            Log.i("conndb", "AddCamera() stable:"+stable);
            try{
                // A duplicate guid breaks the primary key; SQLiteDatabase.insert reports that by
                // returning -1 rather than throwing, so the catch below handles only other
                // exceptions.
                db.insert(stable, null, values);
                Log.i("conndb", "AddCamera() success" );
            }catch(Exception e){
                Log.i("conndb", "AddCamera() error:"+e.getMessage() );
            }
        }finally{
            db.close(); // Closing database connection
        }
    }

    // Getting single Admcamera
    Admcamera getCamera(String guid, String stable) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(stable, new String[]{ KEY_ID, KEY_guid, KEY_countrynameabb, KEY_statename,  KEY_location, KEY_ila,      KEY_ilo,       KEY_isspeed,   KEY_speedlimit, KEY_camtype, KEY_isinstalled, KEY_ibearing, KEY_ivariance, KEY_total_likes, KEY_total_dislikes,KEY_email }, KEY_guid + "=?",
                new String[]  { guid }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        Admcamera camera = new Admcamera(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2),cursor.getString(3), cursor.getString(4),
                cursor.getString(5), cursor.getString(6), cursor.getString(7),Integer.parseInt(cursor.getString(8)),cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12),Integer.parseInt(cursor.getString(13)),Integer.parseInt(cursor.getString(14)),cursor.getString(15));
        cursor.close();
        db.close();
        return camera; // return admcamera
    }

    /**
     * Changes only id, location, countrynameabb and statename of the row with the camera's guid;
     * the other columns keep their values. Returns the number of rows updated, 0 or 1.
     */
    public int updateCamera(Admcamera camera, String stable) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, camera.getID());
        values.put(KEY_location, camera.getLocation());
        values.put(KEY_countrynameabb, camera.getCountrynameabb());
        values.put(KEY_statename, camera.getStatename());
        // updating row
        return db.update(stable, values, KEY_guid + " = ?", new String[] { String.valueOf(camera.getguid()) });
    }

    /**
     * Returns every installed camera in the given table, mapped by the sql_select indexes, where
     * index 5 is longitude and 6 is latitude.
     */
    public List<Admcamera> getAll(String stable) {
        List<Admcamera> alcamera = new ArrayList<Admcamera>();
        String selectQuery = sql_select  +" from "+ stable + "  where isinstalled='Y' ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        android.util.Log.i("connDB getAll", " stable" + stable);
        if (cursor.moveToFirst()) {
            do {
                Admcamera camera = new Admcamera();
                android.util.Log.i("connDB getAll", "inside:"+cursor.getString(2));
                camera.setID(Integer.parseInt(cursor.getString(0)));
                camera.setguid(cursor.getString(1));
                camera.setLocation(cursor.getString(2));
                camera.setCountrynameabb(cursor.getString(3));
                camera.setStatename(cursor.getString(4));
                camera.setilo(cursor.getString(5));
                camera.setila(cursor.getString(6));
                camera.setIsspeed(cursor.getString(7));
                camera.setSpeedlimit(Integer.parseInt(cursor.getString(8)));
                camera.setcamtype(cursor.getString(9));
                camera.setIsinstalled(cursor.getString(10));
                camera.setibearing(cursor.getString(11));
                camera.setivariance(cursor.getString(12));
                camera.setTotal_likes(Integer.parseInt(cursor.getString(13)));
                camera.setTotal_dislikes(Integer.parseInt(cursor.getString(14)));
                camera.setemail(cursor.getString(15));
                // The stored timestamp is read in seconds and turned into milliseconds, so 60
                // becomes 60000.
                camera.setcreatedate(new Date(cursor.getLong(16) * 1000));
                camera.setcreateby(cursor.getString(17));
                // There is no reference position here, so distance is set to 0.
                camera.setdistance(0.0);
                // Adding camera to list
                alcamera.add(camera);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return admcamera
        return alcamera;
    }

    /**
     * Alert distances are stored as preference strings and parsed to int, defaulting to 1000 when
     * absent. Confirmation defaults to true, so only installed cameras count. Speed cameras are
     * searched in both tables, traffic lights only in the official one.
     */
    public Admcamera getTopNear_comparebothOnly( Context ctx, Location objlocation){
        Admcamera theresult;
        SharedPreferences aespref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        int  alertdistance_traffic = Integer.parseInt(aespref.getString("alertdistance_traffic", "1000")) ,
             alertdistance_speed   = Integer.parseInt(aespref.getString("alertdistance_speed", "1000"));
        boolean iconfirmaesonly = aespref.getBoolean("confirmaes_only", true);
        // A second helper on the same database serves both lookups and is closed once they finish.
        connDB db  = new connDB(ctx);
        Admcamera myspeedcam = db.getMostNear_speedCam(objlocation, iconfirmaesonly );
        Admcamera trafficcam = db.getMostNear_trafficCam(objlocation, iconfirmaesonly, TABLE_CAMERA_OFFICIAL);
        db.close();


        // An ID above 0 marks a loaded camera; a table without a match leaves the ID at 0.
        if ((myspeedcam.getID() > 0) && (trafficcam.getID() > 0)) {
            // Each camera's distance is reduced by its own alert distance, and the smaller
            // remainder wins. For a speed camera at 2000 m with alert 1000 (1000 left) and a
            // traffic light at 700 m with alert 500 (200 left), 1000 > 200 picks the traffic
            // light. On equal remainders the speed camera wins.
            if ( myspeedcam.getdistance()-alertdistance_speed > (trafficcam.getdistance()-alertdistance_traffic)) {
                // check ว่าอันไหนค่ามากกว่า ค่าไหนน้อยกว่า
                theresult = trafficcam;
            } else {
                theresult = myspeedcam;
            }
        } else if ((myspeedcam.getID() <= 0) && (trafficcam.getID() > 0) ){
            theresult = trafficcam;
        } else
            theresult = myspeedcam;
        return theresult;
    }

    // ----------------------------------------------- //

    public Admcamera getMostNear_speedCam(Location objlocation, boolean iconfirmed, String stable){
        Admcamera result = new Admcamera();
        String sql, sqlwhere= "";
        if (iconfirmed == true) sqlwhere = " and isinstalled='Y' ";

        sql = sql_select +  "  FROM " + stable + " where isspeed='Y' " + sqlwhere +
                "  order by abs(cast("+ KEY_ila+" as numeric(5,6)) - ("+objlocation.getLatitude() + "))" +
                           " + abs( cast("+KEY_ilo+" as numeric(5,6)) - ("+objlocation.getLongitude()+"))  limit 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // LIMIT 1 means this loop body runs at most once; with no match the empty Admcamera
        // created above is returned.
        if (cursor.moveToFirst()){
            do{
                Admcamera objCamera = new Admcamera();
                objCamera.setID(Integer.parseInt(cursor.getString(0)));
                objCamera.setguid(cursor.getString(1));
                objCamera.setLocation(cursor.getString(2));
                objCamera.setCountrynameabb(cursor.getString(3));
                objCamera.setStatename(cursor.getString(4));
                objCamera.setilo(cursor.getString(5));
                objCamera.setila(cursor.getString(6));
                objCamera.setIsspeed(cursor.getString(7));
                objCamera.setSpeedlimit(Integer.parseInt(cursor.getString(8)));
                objCamera.setcamtype(cursor.getString(9));
                objCamera.setIsinstalled(cursor.getString(10));
                objCamera.setibearing(cursor.getString(11));
                objCamera.setivariance(cursor.getString(12));
                objCamera.setTotal_likes(Integer.parseInt(cursor.getString(13)));
                objCamera.setTotal_dislikes(Integer.parseInt(cursor.getString(14)));
                objCamera.setemail(cursor.getString(15));
                // The provider strings "A" and "B" are only labels; distanceTo returns the
                // distance between the two points in metres, which replaces the degree-based SQL
                // key as the stored distance.
                Location cloc = new Location("A");
                             cloc.setLatitude( Double.parseDouble(objCamera.getila() ));
                             cloc.setLongitude( Double.parseDouble(objCamera.getilo()));
                Location aloc = new Location("B");
                             aloc.setLatitude(objlocation.getLatitude());
                             aloc.setLongitude(objlocation.getLongitude());
                objCamera.setdistance( cloc.distanceTo(aloc) );
                result = objCamera;
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Searches both tables at once: each half of the UNION ALL adds a computed distance column
     * after the 18 sql_select columns, and the final ORDER BY with LIMIT 1 applies to the combined
     * rows. That column is used only for ordering; the stored distance is recomputed in metres
     * below.
     */
    public Admcamera getMostNear_speedCam(Location objlocation, boolean iconfirmed){
        Admcamera result = new Admcamera();
        String sql, sqlwhere= "";
        if (iconfirmed == true) sqlwhere = " and isinstalled='Y' ";

        // nearest speed camera over both the official and the user-reported table
        sql = sql_select + " ,abs(cast("+ KEY_ila+" as numeric(5,6)) - ("+objlocation.getLatitude() + ")) + abs( cast("+KEY_ilo+" as numeric(5,6)) - ("+objlocation.getLongitude()+")) as distance  FROM admCamera where " +
                KEY_isspeed+"='Y' " + sqlwhere + " union all " + sql_select + " ,abs(cast("+ KEY_ila+" as numeric(5,6)) - ("+objlocation.getLatitude() + ")) + abs( cast("+KEY_ilo+" as numeric(5,6)) - ("+objlocation.getLongitude()+")) as distance  FROM admCameraMy where " +
                KEY_isspeed+"='Y' " + sqlwhere + " order  by distance   limit 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()){
            do{
                Admcamera objCamera = new Admcamera();
                objCamera.setID(Integer.parseInt(cursor.getString(0)));
                objCamera.setguid(cursor.getString(1));
                objCamera.setLocation(cursor.getString(2));
                objCamera.setCountrynameabb(cursor.getString(3));
                objCamera.setStatename(cursor.getString(4));
                objCamera.setilo(cursor.getString(5));
                objCamera.setila(cursor.getString(6));
                objCamera.setIsspeed(cursor.getString(7));
                objCamera.setSpeedlimit(Integer.parseInt(cursor.getString(8)));
                objCamera.setcamtype(cursor.getString(9));
                objCamera.setIsinstalled(cursor.getString(10));
                objCamera.setibearing(cursor.getString(11));
                objCamera.setivariance(cursor.getString(12));
                objCamera.setTotal_likes(Integer.parseInt(cursor.getString(13)));
                objCamera.setTotal_dislikes(Integer.parseInt(cursor.getString(14)));
                objCamera.setemail(cursor.getString(15));
                Location cloc = new Location("A");
                cloc.setLatitude( Double.parseDouble(objCamera.getila() ));
                cloc.setLongitude( Double.parseDouble(objCamera.getilo()));
                Location aloc = new Location("B");
                aloc.setLatitude(objlocation.getLatitude());
                aloc.setLongitude(objlocation.getLongitude());
                objCamera.setdistance( cloc.distanceTo(aloc) );
                result = objCamera;
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * The same single-table search as the speed version but restricted to isspeed='N', so it
     * returns the nearest traffic light by the degree-sum ranking, with its distance in metres.
     */
    public Admcamera getMostNear_trafficCam(Location objlocation, boolean iconfirmed, String stable){
        Admcamera result = new Admcamera();
        String sql, sqlwhere= "";
        if (iconfirmed == true) sqlwhere = " and isinstalled='Y' ";

        sql = sql_select +  "  FROM " + stable + " where isspeed='N' " + sqlwhere +
                " order by abs(cast(" + KEY_ila+" as numeric(5,6)) - ("+objlocation.getLatitude() + "))" +
                " + abs( cast("+KEY_ilo+" as numeric(5,6)) - ("+objlocation.getLongitude()+"))  limit 1";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()){
            do{
                Admcamera objCamera = new Admcamera();
                objCamera.setID(Integer.parseInt(cursor.getString(0)));
                objCamera.setguid(cursor.getString(1));
                objCamera.setLocation(cursor.getString(2));
                objCamera.setCountrynameabb(cursor.getString(3));
                objCamera.setStatename(cursor.getString(4));
                objCamera.setilo(cursor.getString(5));
                objCamera.setila(cursor.getString(6));
                objCamera.setIsspeed(cursor.getString(7));
                objCamera.setSpeedlimit(Integer.parseInt(cursor.getString(8)));
                objCamera.setcamtype(cursor.getString(9));
                objCamera.setIsinstalled(cursor.getString(10));
                objCamera.setibearing(cursor.getString(11));
                objCamera.setivariance(cursor.getString(12));
                objCamera.setTotal_likes(Integer.parseInt(cursor.getString(13)));
                objCamera.setTotal_dislikes(Integer.parseInt(cursor.getString(14)));
                objCamera.setemail(cursor.getString(15));
                Location cloc = new Location("A");
                cloc.setLatitude( Double.parseDouble(objCamera.getila() ));
                cloc.setLongitude( Double.parseDouble(objCamera.getilo()));
                Location aloc = new Location("B");
                aloc.setLatitude(objlocation.getLatitude());
                aloc.setLongitude(objlocation.getLongitude());
                objCamera.setdistance( cloc.distanceTo(aloc) );
                result = objCamera;
            } while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return result;
    }

    // Deleting single camera
    public void deleteCamera(Admcamera camera) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CAMERA_OFFICIAL, KEY_ID + " = ?",
                new String[] { String.valueOf(camera.getID()) });
        db.close();
    }

    /**
     * A null where clause makes delete remove every row of the table while keeping the table
     * itself.
     */
    public void deleteAll(@myDB_TABLENAME String stable) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(stable, null, null);
        db.close();
    }

    /**
     * Counts rows by selecting the id of every row and taking the cursor's row count.
     */
    public int getRowCount( @myDB_TABLENAME String stable) {
        String countQuery = "SELECT  "+ KEY_ID +" FROM " + stable;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int  cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

}
