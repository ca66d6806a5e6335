/*
 * Follows one support response. A response added on the server after a session arrives with the
 * next session under the same support identifier, and its content is found by its id. After
 * acknowledgeSupportResponse it is gone locally, and the following session does not bring it back.
 */
package com.obvilor.noodlenews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SupportTest extends ClientTestBase {
    @Test
    public void supportResponseArrivesAndGoesOnceAcknowledged() throws Exception {
        startSession();
        String supportId = NoodleNewsClient.getSupportIdentifier();
        // -1 means no response is waiting.
        assertEquals(-1, NoodleNewsClient.getSupportResponseID());
        int responseId = server.addSupportResponse(supportId, "Your noodles are back.");

        startSession();
        assertEquals(supportId, NoodleNewsClient.getSupportIdentifier());
        assertEquals(responseId, NoodleNewsClient.getSupportResponseID());
        assertEquals("Your noodles are back.", NoodleNewsClient.getSupportResponseContent(responseId));
        assertNull(NoodleNewsClient.getSupportResponseContent(responseId + 1));

        NoodleNewsClient.acknowledgeSupportResponse(responseId);
        assertEquals(-1, NoodleNewsClient.getSupportResponseID());
        startSession();
        assertEquals(-1, NoodleNewsClient.getSupportResponseID());
    }
}
