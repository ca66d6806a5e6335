/*
 * Checks the debug hooks for the image creative. Once the player has acted on it,
 * forceShowCreative still opens a fresh dialog with the image visible, and resetCreativeViews
 * makes the creative pending again.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.obvilor.noodlenews.promotion.Creative;

import org.junit.Test;

public class DebugTest extends ClientTestBase {
    @Test
    public void viewedCreativeCanBeForcedAndReset() throws Exception {
        startSession();
        NoodleNewsClient.showCreative(false);
        Dialog viewed = shownDialog();
        viewed.findViewById(R.id.positive_button).performClick();
        assertFalse(NoodleNewsClient.hasPendingCreative(Creative.Type.IMAGE));

        // The image creative is no longer pending at this point, so the dialog below can come only
        // from the force call.
        NoodleNewsClient.Debug.forceShowCreative(Creative.Type.IMAGE);
        Dialog forced = shownDialog();
        assertTrue(forced != viewed);
        assertEquals(View.VISIBLE, forced.findViewById(R.id.news_image).getVisibility());

        NoodleNewsClient.Debug.resetCreativeViews();
        assertTrue(NoodleNewsClient.hasPendingCreative(Creative.Type.IMAGE));
    }
}
