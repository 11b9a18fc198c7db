/*
 * Runs a background download of the official camera list and reports the outcome in a toast.
 * doInBackground fetches the new rows for each type and stores them. It then rewrites the official
 * table from all stored rows and returns how many rows were saved. onPostExecute turns that count
 * into the message.
 */
package com.cyrivel.aesmap;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads of the official camera list from the AES web service.
 */
public class funcWebService {

    /**
     * Fetches the speed and traffic cameras newer than the stored versions, keeps them with
     * funcCommon.setdata_speed / setdata_traffic, rebuilds table admCamera from the kept data when
     * anything new arrived, and records the time under "lastvisit".
     */
    public static class DownloadFilesTask extends AsyncTask<String, Void, Integer> {

        /**
         * Application context, so the running task holds no activity and can still show the toast
         * afterwards.
         */
        private final Context mcontext;

        public DownloadFilesTask(Context context, String stag) {
            this.mcontext = context.getApplicationContext();
        }

        @Override
        protected Integer doInBackground(String... params) {
            JSONArray jspeed = funcCommon.getServer_speedCam(funcCommon.getver_speed(mcontext));
            JSONArray jtraffic = funcCommon.getServer_trafficCam(funcCommon.getver_traffic(mcontext));
            if (jspeed.length() > 0) funcCommon.setdata_speed(mcontext, jspeed);
            if (jtraffic.length() > 0) funcCommon.setdata_traffic(mcontext, jtraffic);
            int icount = 0;
            // The table is wiped and refilled from the full stored lists, not just the new rows,
            // so a traffic-only update still rewrites the speed cameras. With nothing new, the
            // table is left untouched and the count stays 0.
            if (jspeed.length() + jtraffic.length() > 0) {
                connDB db = new connDB(mcontext);
                db.deleteAll(connDB.TABLE_CAMERA_OFFICIAL);
                icount = save(db, funcCommon.getdata_speed(mcontext), "Y")
                        + save(db, funcCommon.getdata_traffic(mcontext), "N");
                db.close();
            }
            // lastvisit is written on every run, even when nothing was downloaded.
            PreferenceManager.getDefaultSharedPreferences(mcontext).edit()
                    .putLong("lastvisit", System.currentTimeMillis()).commit();
            return icount;
        }

        /**
         * Maps each JSON object to an Admcamera with the given speed flag and adds it to the
         * table. An object with a missing key, or with a non-numeric id or speed, is skipped, so
         * the returned count can be lower than the array length.
         */
        private static int save(connDB db, JSONArray jcams, String sisspeed) {
            int icount = 0;
            for (int i = 0; i < jcams.length(); i++) {
                try {
                    JSONObject obj = jcams.getJSONObject(i);
                    Admcamera cam = new Admcamera();
                    cam.setID(Integer.parseInt(obj.getString("id")));
                    cam.setStatename(obj.getString("state"));
                    cam.setLocation(obj.getString("location"));
                    cam.setSpeedlimit(Integer.parseInt(obj.getString("speed")));
                    cam.setila(obj.getString("ila"));
                    cam.setilo(obj.getString("ilo"));
                    cam.setIsspeed(sisspeed);
                    cam.setIsinstalled(obj.getString("isconfirm"));
                    db.addCamera(cam, connDB.TABLE_CAMERA_OFFICIAL);
                    icount++;
                } catch (Exception e) {
                }
            }
            return icount;
        }

        @Override
        protected void onPostExecute(Integer icount) {
            String smsg = icount > 0 ? mcontext.getString(R.string.msg_update_done, icount)
                    : mcontext.getString(R.string.msg_update_none);
            Toast.makeText(mcontext, smsg, Toast.LENGTH_SHORT).show();
        }
    }
}
