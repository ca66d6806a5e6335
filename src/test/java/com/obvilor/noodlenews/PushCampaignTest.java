/*
 * Covers push. Starting a session launches GCMRegistrationIntentService, which stores a token in
 * the Database, and the next session sends that token to the server under the device's UUID. The
 * notification_campaign_id extra, on the launching or a new intent, selects a push campaign that
 * shows once with a video, and a missing or unknown id clears it.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obvilor.noodlenews.common.Database;
import com.obvilor.noodlenews.gcm.GCMRegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushCampaignTest extends ClientTestBase {
    @Test
    public void serviceStoresTokenAndNextSessionSendsIt() throws Exception {
        startSession();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds the service from
        // the captured intent and calls handleIntent directly.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, started).create().handleIntent();
        String token = new Database(activity).getGCMToken();
        assertNotNull(token);

        startSession();
        assertEquals(token, server.pushTokens.get(new Database(activity).getUUID()));
    }

    @Test
    public void notificationCampaignIsShown() throws Exception {
        activity.setIntent(new Intent().putExtra("notification_campaign_id", "2"));
        startSession();
        assertTrue(NoodleNewsClient.showPushCampaign());
        assertEquals(View.VISIBLE, shownDialog().findViewById(R.id.news_video).getVisibility());
        // A second call gives false, so showing the campaign uses it up.
        assertFalse(NoodleNewsClient.showPushCampaign());

        NoodleNewsClient.onNewIntent(new Intent());
        assertFalse(NoodleNewsClient.hasPushCampaign());
        NoodleNewsClient.onNewIntent(new Intent().putExtra("notification_campaign_id", "99"));
        assertFalse(NoodleNewsClient.hasPushCampaign());
        NoodleNewsClient.onNewIntent(new Intent().putExtra("notification_campaign_id", "1"));
        assertTrue(NoodleNewsClient.hasPushCampaign());
    }
}
