package net.garrimex.core.util.bus;

/**
 * The SDK's event bus: greenrobot's EventBus.
 */
public class EventBus {

    /**
     * The same instance as greenrobot's default bus, so both names reach one set of subscribers.
     */
    public static org.greenrobot.eventbus.EventBus getDefault() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }
}
