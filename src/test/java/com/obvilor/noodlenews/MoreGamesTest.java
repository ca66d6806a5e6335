/*
 * Opens the more-games dialog after a session and checks its web view. The page it loads must name
 * this game as bundle_id and android as platform, and a store link followed inside it must be
 * handed to an outside activity rather than loaded in the view.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreGamesTest extends ClientTestBase {
    private WebView showMoreGames() throws Exception {
        startSession();
        NoodleNewsClient.showMoreGames();
        // The dialog may not exist yet when showMoreGames returns, so the test waits for it before
        // looking up the web view.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null));
        return (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
    }

    @Test
    public void moreGamesLoadsThisGamesPage() throws Exception {
        Uri loaded = Uri.parse(shadowOf(showMoreGames()).getLastLoadedUrl());
        assertEquals(GAME, loaded.getQueryParameter("bundle_id"));
        assertEquals("android", loaded.getQueryParameter("platform"));
    }

    @Test
    public void storeLinkOpensOutsideApp() throws Exception {
        WebView webView = showMoreGames();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.noodlequest"));
        assertEquals("market://details?id=com.example.noodlequest", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
