/*
 * Fetches a push registration token on the IntentService worker thread and saves it to the local
 * database. The GCM project number comes from this service's manifest meta-data. A failure at any
 * step is only logged, so no token is saved on that run.
 */
package com.obvilor.noodlenews.gcm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.obvilor.noodlenews.common.Database;

import timber.log.Timber;

public class GCMRegistrationIntentService extends IntentService {
    public static final String PROJECT_NUMBER_META_DATA = "com.obvilor.noodlenews.gcm.project_number";

    private static final String TAG = "GCMRegIntentService";

    public GCMRegistrationIntentService() { super(TAG); }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // TAG is an interned string literal, so this lock is shared with any other code that
            // synchronizes on the same literal.
            synchronized (TAG) {
                ComponentName cn = new ComponentName(this, this.getClass());
                ServiceInfo serviceInfo = getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
                // A service declared without meta-data leaves metaData null, and this line then
                // throws NullPointerException, which the catch below absorbs.
                String projectNumber = serviceInfo.metaData.getString(PROJECT_NUMBER_META_DATA);

                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on a network request, which is acceptable here because
                // onHandleIntent runs off the main thread.
                String token = instanceID.getToken(projectNumber, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Database database = new Database(this);
                database.setGCMToken(token);
            }
        } catch (Exception e) {
            Timber.i("Couldn't save token");
        }

    }
}
