// Stand-in for Play services' InstanceID (not served by Maven Central): hands out one token per sender
// and scope, kept in the app's preferences, in place of the token that Google's servers would issue.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
    private final SharedPreferences _preferences;

    private InstanceID(Context context) {
        _preferences = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * The options argument is ignored and nothing is thrown, unlike the Play services getToken,
     * which can throw IOException.
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) {
        String key = authorizedEntity + "/" + scope;
        String token = _preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            _preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
