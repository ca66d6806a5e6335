/*
 * Holds the two settings the client reads: which client class a session builds, and the base URL
 * that requests go to, which stays reassignable.
 */
package com.obvilor.noodlenews;

public class NoodleNewsConfiguration {
    /** The client that NoodleNewsClient.startSession creates through its (Activity, String) constructor. */
    public static final Class<? extends INoodleNewsBaseClient> NOODLENEWS_CLASS = NoodleNewsFullClient.class;

    /** The news server's base URL; the endpoints (session, view, support) are resolved against it. */
    public static String BASE_URL = "https://news.studio.example/";
}
