/*
 * Extends SupportTestBase with the SDK's UI: before each test it initialises the SDK through
 * HelpShiftManager on the already running server, and after each it logs out. Asking
 * HelpShiftManager to show a page only sends an intent. startedHost then builds GarriMexActivity
 * from that intent, page finds the fragment in the activity's page container, and view looks up
 * views inside it by resource name.
 */
package net.garrimex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torreno.helpshift.HelpShiftManager;

import net.garrimex.SupportTestBase;
import net.garrimex.utils.ResResolver;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The SDK's pages as HelpShiftManager opens them, with the SDK on the server replacement. */
public abstract class SupportPageTestBase extends SupportTestBase {
    /**
     * Null until startedHost runs; replaced each time a test starts a new host.
     */
    protected GarriMexActivity host;

    @Before
    public void initSdk() {
        // JUnit runs the superclass's @Before first, so server is already started here.
        HelpShiftManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), "key", server.host(), "app1");
    }

    @After
    public void logout() {
        // Runs before the superclass's @After stops the server, so the logout happens while the
        // server is still up.
        HelpShiftManager.getInstance().logout();
    }

    /** Starts the host as Android would start the intent HelpShiftManager sent. */
    protected GarriMexActivity startedHost() {
        // getNextStartedActivity takes the oldest intent not yet taken, so each show call needs
        // its own startedHost.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        host = Robolectric.buildActivity(GarriMexActivity.class, intent).setup().get();
        return host;
    }

    protected Fragment page() {
        // Idling the main looper first runs pending fragment transactions, so the fragment
        // returned is the page last shown, not the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(ResResolver.getViewId("garrimex_page_container"));
    }

    protected <T extends View> T view(String name) {
        // requireView throws when the page has no view; findViewById gives null when the id is not
        // in the page.
        return page().requireView().findViewById(ResResolver.getViewId(name));
    }
}
