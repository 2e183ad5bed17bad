package net.garrimex.data.logic.cs;

/**
 * The user's support ticket: active while a conversation is open, unread while it has replies the
 * user has not seen.
 */
public class TicketStatusTracker {
    /**
     * volatile, so a write on one thread is seen by reads on other threads.
     */
    public static volatile boolean isTicketActive = false;
    public static volatile boolean hasUnreadMsg = false;
}
