/*
 * Takes the native creative down both of its endings. A hit starts the creative's store link and a
 * dismissal starts nothing. Either way the creative stops being pending, the delegate sees
 * will-show then did-dismiss, and the server records the view with a positive or negative action.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obvilor.noodlenews.promotion.Creative;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class NativeCreativeTest extends ClientTestBase {
    @Test
    public void hitNativeCreativeOpensItsAction() throws Exception {
        startSession();
        JSONObject data = new JSONObject(NoodleNewsClient.getNativeCreative());
        assertEquals("Noodle Quest", data.getString("title"));
        assertEquals(31, data.getInt("nnid"));

        NoodleNewsClient.hitNativeCreative(data.getInt("campaign_id"));
        assertEquals("market://details?id=com.example.noodlequest", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.NATIVE));
        assertNull(NoodleNewsClient.getNativeCreative(true));
        assertEquals(Arrays.asList("will show false", "did dismiss false"), events);
        // The 31 here is the same number as the nnid read above.
        assertViewsReported("3/31/positive");
    }

    @Test
    public void dismissedNativeCreativeEndsViewWithoutAction() throws Exception {
        startSession();
        int campaignId = new JSONObject(NoodleNewsClient.getNativeCreative(true)).getInt("campaign_id");
        NoodleNewsClient.dismissedNativeCreative(campaignId);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.NATIVE));
        // The flag in these events follows the argument of the call that returned the creative:
        // the call without an argument in the first test gives false, getNativeCreative(true) here
        // gives true.
        assertEquals(Arrays.asList("will show true", "did dismiss true"), events);
        assertViewsReported("3/31/negative");
    }
}
