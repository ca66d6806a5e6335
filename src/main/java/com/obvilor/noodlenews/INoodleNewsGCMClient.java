/*
 * Declares a single call that starts a GCM service.
 */
package com.obvilor.noodlenews;

public interface INoodleNewsGCMClient {
    public void startGCMService();
}
