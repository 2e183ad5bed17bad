package net.garrimex.data.event;

import android.os.Bundle;

/**
 * Asks the host to open a page: type 1009 opens the web page at the bundle's "intent_url".
 */
public class PageHoppingEvent {
    /**
     * Both fields are fixed at construction; the bundle is held as given, not copied.
     */
    private final int type;
    private final Bundle bundle;

    public PageHoppingEvent(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public int getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
