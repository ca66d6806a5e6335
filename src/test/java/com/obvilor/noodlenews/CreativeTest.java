/*
 * Runs the client against the server's campaigns: campaign 1 holds image 11 and text 12, and
 * campaign 2 holds video 21. Each test starts a session and drives a dialog by clicking its views
 * or cancelling it. It then checks the delegate's events, the views the server received, and which
 * creatives stay pending.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.obvilor.noodlenews.common.CacheManager;
import com.obvilor.noodlenews.promotion.Creative;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CreativeTest extends ClientTestBase {
    @Test
    public void positiveClickOpensActionAndEndsView() throws Exception {
        startSession();
        // Without full-screen controls the video (order 0) is passed over for the image (order 1).
        NoodleNewsClient.showCreative(false);
        Dialog dialog = shownDialog();
        assertTrue(((ImageView) dialog.findViewById(R.id.news_image)).getDrawable() != null);
        // The image's positive button opens its market link and finishes the view as positive.
        dialog.findViewById(R.id.positive_button).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.example.noodleracer", opened.getDataString());
        // The image is not persistent, so one view takes it out of the pending set.
        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.IMAGE));
        assertEquals(Arrays.asList("will show true", "did dismiss false"), events);
        assertViewsReported("1/11/positive");
    }

    @Test
    public void cancelIsNegativeAndPersistentCreativeStaysPending() throws Exception {
        startSession();
        NoodleNewsClient.showCreative(false);
        // Cancelling counts as the back button: the delegate hears "did dismiss true" and the
        // server gets a negative view.
        shownDialog().cancel();
        assertTrue(runUntil(() -> !NoodleNewsClient.hasPendingCreative(Creative.Type.IMAGE)));

        // With the image viewed and the video needing controls, text creative 12 comes next.
        NoodleNewsClient.showCreative(false);
        AlertDialog text = (AlertDialog) shownDialog();
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> events.size() == 4));
        // The text's positive button starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(NoodleNewsClient.hasPendingCreative(Creative.Type.TEXT));
        assertEquals(Arrays.asList("will show true", "did dismiss true", "will show true", "did dismiss false"), events);
        assertViewsReported("1/11/negative", "1/12/positive");
    }

    @Test
    public void videoNeedsControlsAndCloseButtonAborts() throws Exception {
        startSession();
        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.VIDEO, false));
        // With controls, the video at order 0 comes before the image at order 1.
        NoodleNewsClient.showCreative();
        // The close button aborts the view, which the server records as "abort".
        shownDialog().findViewById(R.id.close_button).performClick();

        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.VIDEO));
        assertViewsReported("2/21/abort");
        // The view left it out of the next session.
        NoodleNewsClient.startSession(activity, GAME);
        // events held only this test's show and dismiss events, so "initialized GOOD" is the
        // second session's.
        assertTrue(runUntil(() -> events.contains("initialized GOOD")));
        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.VIDEO));
    }

    @Test
    public void sessionCleansExpiredVideosAndKeepsFreshOnes() throws Exception {
        File directory = new File(CacheManager.getVideoCacheDirectoryUri(activity).getPath());
        // Expired a second ago, so the session's cleanup removes it.
        File expired = new File(directory, "video7_" + (System.currentTimeMillis() - 1000));
        // Named for video creative 21 and a minute from expiry, so it survives and the video
        // reuses it as its file instead of downloading.
        File fresh = new File(directory, "video21_" + (System.currentTimeMillis() + 60000));
        assertTrue(expired.createNewFile() && fresh.createNewFile());
        startSession();
        assertFalse(expired.exists());
        assertTrue(fresh.exists());
        // One file left shows that no download happened, since a download would have added a file
        // of its own.
        assertEquals(1, directory.list().length);
    }
}
