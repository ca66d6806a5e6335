/*
 * Tracks one showing of a creative and reports how it ended. finish records the action and calls
 * viewCompleted, while abort calls viewAborted; both go through NoodleNewsClient.internal with the
 * shared key.
 */
package com.obvilor.noodlenews.promotion;

import com.obvilor.noodlenews.NoodleNewsClient;

/**
 * One showing of a creative, from Creative.startShow until it is finished with an action or aborted.
 */
public class View {
    public enum Action {
        POSITIVE,
        NEGATIVE
    }

    /**
     * Only View can construct this: the shared instance below is what it passes to
     * NoodleNewsClient.internal.
     */
    public static class InternalKey {
        private InternalKey() { }
    }
    static protected InternalKey key = new InternalKey();

    public final Creative creative;
    /** Null until finish; stays null for an aborted view. */
    public Action action;

    public View(Creative creative) {
        this.creative = creative;
    }

    public void finish(Action action) {
        // The action is set before reporting, because viewCompleted names it in the report.
        this.action = action;
        NoodleNewsClient.internal(key).viewCompleted(this);
    }

    public void abort() {
        NoodleNewsClient.internal(key).viewAborted(this);
    }
}
