package net.garrimex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.garrimex.common.API;
import net.garrimex.data.logic.health.HealthCheckPoller;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SupportServer;

/** The support server replacement on this machine, and the SDK pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SupportTestBase {
    protected SupportServer server;

    @Before
    public void startServer() throws Exception {
        // The app's own start (GameApplication) inits the SDK on its placeholder host: let that
        // settle (its first check failed, the next one waits) before pointing the SDK at the server.
        HealthCheckPoller poller = HealthCheckPoller.getInstance();
        // The poller must be found waiting with an idle queue 20 times, 10 ms apart, so a state
        // that holds for only one check does not count as settled.
        for (int settled = 0; settled < 20; settled++) {
            await(() -> poller.hasMessages(1) && poller.getLooper().getQueue().isIdle());
            Thread.sleep(10);
        }
        server = new SupportServer().start();
        // Plain http to the local server; this is a static, so it stays set for every later test
        // in the same run.
        API.REQUEST_SCHEME = "http://";
    }

    @After
    public void stopServer() throws Exception {
        // The poller is a singleton that outlives the test, so it is stopped and cleared before
        // its server goes away.
        HealthCheckPoller.getInstance().stopAndClear();
        server.stop();
    }

    protected void init(String language) {
        GarriMexSDK.init(RuntimeEnvironment.getApplication(), "key", server.host(), "app1", language);
    }

    /** Waits for what other threads (the network, the poller) do, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        // Up to 500 rounds of 10 ms (about 5 s plus looper work), then the assertion below fails
        // the test.
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
            Thread.sleep(met ? 0 : 10);
        }
        assertTrue(met);
    }
}
