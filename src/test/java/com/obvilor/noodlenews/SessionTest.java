/*
 * Checks what startSession reports. The known game gives GOOD with three campaigns available, and
 * a repeat call fetches again. An unknown game or a stopped server gives BAD, and with no delegate
 * set the events go to native methods.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SessionTest extends ClientTestBase {
    @Test
    public void sessionReportsGoodAndCountsCampaigns() throws Exception {
        NoodleNewsClient.startSession(activity, GAME);
        // The delegate is set after startSession and still receives the first event, so that event
        // arrives later rather than inside startSession, which would otherwise reach the native
        // method.
        NoodleNewsClient.setDelegate(delegate);
        assertTrue(runUntil(() -> NoodleNewsClient.availableCampaignCount() == 3));
        assertEquals(Arrays.asList("initialized GOOD"), events);

        // A later call fetches again with the same client.
        NoodleNewsClient.startSession(activity, GAME);
        assertTrue(runUntil(() -> events.size() == 2));
        assertEquals("initialized GOOD", events.get(1));
    }

    @Test
    public void errorAnswerOrUnreachableServerReportsBad() throws Exception {
        NoodleNewsClient.startSession(activity, "com.example.unknowngame");
        NoodleNewsClient.setDelegate(delegate);
        assertTrue(runUntil(() -> events.size() == 1));

        server.stop();
        NoodleNewsClient.startSession(activity, GAME);
        assertTrue(runUntil(() -> events.size() == 2));
        assertEquals(Arrays.asList("initialized BAD", "initialized BAD"), events);
        // A BAD session leaves no campaigns available.
        assertEquals(0, NoodleNewsClient.availableCampaignCount());
    }

    @Test
    public void withoutDelegateEventsGoToNativeMethods() throws Exception {
        NoodleNewsClient.startSession(activity, GAME);
        // The game's native library is not loaded here, so reaching the native method throws.
        assertThrows(UnsatisfiedLinkError.class, () -> runUntil(() -> false));
    }
}
