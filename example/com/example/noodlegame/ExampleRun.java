// Runs GameActivity under Robolectric (the host here) with the native stand-in loaded and the base URL
// pointed at the stand-in news server, which it starts and stops. See the README for the command.
package com.example.noodlegame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvilor.noodlenews.NoodleNewsClient;
import com.obvilor.noodlenews.NoodleNewsConfiguration;

import java.io.File;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Twenty rounds of a real 50 ms sleep and then a 100 ms idle of the main looper. The sleep
     * gives the request and download threads time to work, and the idle runs the callbacks they
     * post. That adds up to about one second of wall time and two seconds of looper time.
     */
    private static void runLooper() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void run() throws Exception {
        // GameActivity sets no delegate, so the client's events go to NoodleNewsClient's native
        // methods. The library that holds them is loaded before the session can raise any event.
        System.load(new File("target/libgame.so").getAbsolutePath());
        NewsServer server = new NewsServer();
        // Set before setup(), because onCreate starts the session and its first post reads this
        // URL.
        NoodleNewsConfiguration.BASE_URL = server.baseUrl();
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            runLooper();
            System.out.println("game: " + NoodleNewsClient.availableCampaignCount() + " campaigns to show, support id "
                    + NoodleNewsClient.getSupportIdentifier());
            if (NoodleNewsClient.hasPendingCreative()) {
                NoodleNewsClient.showCreative();
                runLooper();
                System.out.println("game: the player presses back on the creative");
                // Cancelling the dialog ends the view the way the back button does.
                ShadowDialog.getLatestDialog().cancel();
                runLooper();
            }
        } finally {
            server.stop();
        }
    }
}
