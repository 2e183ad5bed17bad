/*
 * Tests HealthCheckPoller against the test server provided by SupportTestBase. Each init call
 * fetches the support config, and its health URL and frequency drive the polling. After each poll
 * answer, the poller schedules the next poll as message 1 on the main looper, whose clock the test
 * advances. MaintenanceState, a singleton, holds the maintenance flag, the display text and the
 * cached config from the latest answers. Requests are answered on other threads, so the helpers
 * wait with await until the server's count matches.
 */
package net.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import net.garrimex.data.logic.health.HealthCheckPoller;
import net.garrimex.data.logic.maintenance.MaintenanceState;

import org.junit.Before;
import org.junit.Test;

public class HealthCheckTest extends SupportTestBase {
    private static final String HEALTH = "/api/v1/health";
    private final HealthCheckPoller poller = HealthCheckPoller.getInstance();
    private final MaintenanceState state = MaintenanceState.getInstance();

    @Before
    public void setUp() {
        // A 10-second poll interval, which the 11-second advances below step past.
        server.frequency = 10;
    }

    /** Waits for the poll number {@code count} to be answered and the next one scheduled. */
    private void polled(String path, int count) throws InterruptedException {
        // The poll has been served and message 1, the next poll, is pending.
        await(() -> server.served(path) == count && poller.hasMessages(1));
    }

    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void maintenanceTextFollowsTheUserLanguageAndOffClearsIt() throws Exception {
        server.language = "pt";
        server.maintenance = true;
        server.maintenanceText.put("de", "D");
        server.maintenanceText.put("en", "E");
        server.maintenanceText.put("fr", "F");
        server.maintenanceText.put("pt", "P");
        // The init language is fr, but the server's user language is pt.
        init("fr");
        polled(HEALTH, 1);
        assertTrue(state.isMaintaining());
        assertEquals("P", state.getDisplayText());

        // An empty text counts as missing. After pt the choice falls to fr, the init language,
        // then to en, then to D.
        String[] expected = {"F", "E", "D"};
        String[] dropped = {"pt", "fr", "en"};
        for (int i = 0; i < expected.length; i++) {
            server.maintenanceText.put(dropped[i], "");
            advance(11);
            polled(HEALTH, i + 2);
            assertEquals(expected[i], state.getDisplayText());
        }

        server.maintenance = false;
        advance(11);
        polled(HEALTH, 5);
        assertFalse(state.isMaintaining());
        // Maintenance off clears the text to "".
        assertEquals("", state.getDisplayText());
    }

    @Test
    public void failuresBackOffAndStopAfterSix() throws Exception {
        server.failHealth = true;
        init("en");
        polled(HEALTH, 1);
        // Starts at the 10-second frequency and doubles after each failure: 10, 20, 40, 80. Each
        // step checks that no poll happened one second early, then allows up to a fifth of the
        // interval plus one second for it to arrive.
        int backoff = 10;
        for (int count = 2; count <= 5; count++) {
            advance(backoff - 1);
            assertEquals(count - 1, server.served(HEALTH));
            advance(backoff / 5 + 1);
            polled(HEALTH, count);
            backoff *= 2;
        }
        // After the loop backoff is 160, so 320 seconds covers the sixth attempt.
        advance(backoff * 2);
        await(() -> server.served(HEALTH) == 6);
        advance(3600 * 3);
        // Gives a stray request time to arrive before counting.
        Thread.sleep(200);
        assertEquals(6, server.served(HEALTH));
        assertFalse(poller.hasMessages(1));
    }

    @Test
    public void badInitHealthUrlStopsPollingAndClearsTheCache() throws Exception {
        server.maintenance = true;
        init("en");
        polled(HEALTH, 1);
        assertTrue(state.hasCachedConfig());

        // A health URL without a scheme stops polling, clears the cached config and turns
        // maintenance off, so the count stays at the first poll.
        server.initHealthCheckUrl = "support.example/health";
        init("en");
        await(() -> !state.hasCachedConfig());
        assertFalse(state.isMaintaining());
        advance(3600);
        Thread.sleep(200);
        assertEquals(1, server.served(HEALTH));
    }

    @Test
    public void failedInitPollsTheCachedUrlAtTheCachedFrequency() throws Exception {
        server.initHealthCheckUrl = server.url("/cached/health");
        server.frequency = 30;
        init("en");
        polled("/cached/health", 1);

        // The failed init and frequency 0 are ignored: the poller keeps the cached URL and its
        // 30-second interval, so 34 seconds brings the third poll and the default health path is
        // never used.
        server.failInit = true;
        server.frequency = 0;
        init("en");
        polled("/cached/health", 2);
        advance(34);
        polled("/cached/health", 3);
        assertEquals(0, server.served(HEALTH));
    }
}
