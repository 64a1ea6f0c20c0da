/*
 * Fetches the app's version record once per start, saves it to the Users preferences as
 * update_version and update_mandatory, and then stops itself. The service is its own request
 * callback, so GetRequest hands the response to processResponse and completion to postexecute.
 */
package com.quateno.admin.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quateno.admin.Callbacks;
import com.quateno.admin.DataBase.GetRequest;
import com.quateno.admin.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Started by SplashScreen.goToMain: asks the update host for the latest version and stores
 * update_version and update_mandatory in prefs "Users", which SplashScreen reads at the next start.
 */
public class UpdateChekerService extends Service implements Callbacks {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the process is killed before the check ends, the system does not
        // restart the service for it.
        new GetRequest(this, "https://updates.quateno.com/app/version/?format=json&app=" + getPackageName(), this);
        return START_NOT_STICKY;
    }

    @Override
    public void processResponse(HttpResponse response, String url) {
        try {
            // getInt throws when version_code is missing or not a number, and the catch then
            // stores nothing; mandatory falls back to false when absent.
            JSONObject version = new JSONObject(Utils.convertInputStreamToString(response.getEntity().getContent()));
            // commit writes synchronously, so the values are on disk before the service stops.
            getSharedPreferences("Users", Context.MODE_PRIVATE).edit()
                    .putInt("update_version", version.getInt("version_code"))
                    .putBoolean("update_mandatory", version.optBoolean("mandatory", false))
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, int status) {
        // The status is ignored: the service stops once the request reports completion, whether or
        // not a version was saved.
        stopSelf();
    }

    @Override
    public void preexecute(String url) {
    }

    @Override
    public HttpPost preparePostData(String url, HttpPost post) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
