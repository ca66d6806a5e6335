/*
 * Sets up each client test under Robolectric: a new NewsServer, a plain Activity, and a cleared
 * static client. The delegate records every event as a string. runUntil drives the asynchronous
 * client by alternating real sleeps, for the network and download threads, with idling the main
 * looper, where callbacks run. A test calls startSession first; it installs the delegate and waits
 * until the image and video are ready.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.obvilor.noodlenews.promotion.Creative;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A game's activity and the stand-in news server; the delegate writes down what the game hears. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClientTestBase {
    protected static final String GAME = "com.example.noodlegame";
    protected NewsServer server;
    protected Activity activity;
    /**
     * Entries read like "initialized GOOD", "will show true" and "did dismiss false".
     */
    protected final List<String> events = new ArrayList<>();
    protected final INoodleNewsClientDelegate delegate = new INoodleNewsClientDelegate() {
        public void initialized(INoodleNewsBaseClient.NativeResult result) {
            events.add("initialized " + result);
        }

        public void willShowCreative(boolean interstitial) {
            events.add("will show " + interstitial);
        }

        public void didDismissCreative(boolean backButton) {
            events.add("did dismiss " + backButton);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new NewsServer();
        // Each server is new, so the URL is set again before any session post reads it.
        NoodleNewsConfiguration.BASE_URL = server.baseUrl();
        // Each test is a game that has not started a session yet.
        Field client = NoodleNewsClient.class.getDeclaredField("client");
        client.setAccessible(true);
        // A null static client, set through reflection, makes the next startSession build a new
        // one.
        client.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of a 20 ms sleep and a 100 ms idle, which is about two seconds of wall
        // time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked once more after the loop, so the last idle counts, and false is
        // returned for the caller to assert on.
        return condition.getAsBoolean();
    }

    /** Waits until the server holds exactly these views, each given as "campaign/creative/action". */
    protected void assertViewsReported(String... expected) throws InterruptedException {
        // Views are compared in order and by suffix, so a recorded view ending in "/1/11/positive"
        // matches "1/11/positive".
        assertTrue(runUntil(() -> server.views.size() == expected.length));
        for (int i = 0; i < expected.length; i++)
            assertTrue(server.views.get(i).endsWith("/" + expected[i]));
    }

    /** The dialog that the client shows, once it is showing. */
    protected static Dialog shownDialog() throws InterruptedException {
        // After a timeout this returns whatever dialog came last, which may be null.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Starts a session with the delegate set and waits for its answer and the creatives' media. */
    protected void startSession() throws InterruptedException {
        // Counting first lets the wait look for a new event.
        int sessions = events.size();
        NoodleNewsClient.startSession(activity, GAME);
        // The answer is delivered on the main looper, which runs only inside runUntil, so the
        // delegate is in place before initialized is called.
        NoodleNewsClient.setDelegate(delegate);
        assertTrue(runUntil(() -> events.size() > sessions && NoodleNewsClient.hasPendingCreative(Creative.Type.IMAGE)
                && NoodleNewsClient.hasPendingCreative(Creative.Type.VIDEO)));
        // Tests then see only their own events.
        events.clear();
    }
}
