// Stand-in for Play services' GoogleCloudMessaging (not served by Maven Central): only the member that
// GCMRegistrationIntentService uses.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
