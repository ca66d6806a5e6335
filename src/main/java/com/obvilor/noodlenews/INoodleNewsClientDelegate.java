/*
 * Declares the three events a game can hear from the client: the session result, a creative about
 * to show, and its dismissal.
 */
package com.obvilor.noodlenews;

/**
 * The game's listener for client events. Without one, the client forwards the same events to
 * NoodleNewsClient's native methods.
 */
public interface INoodleNewsClientDelegate {
    public void initialized(INoodleNewsBaseClient.NativeResult result);

    public void willShowCreative(boolean interstitial);

    public void didDismissCreative(boolean backButton);
}
