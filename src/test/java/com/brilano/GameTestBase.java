package com.brilano;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilano.localnotification.LocalNotification;
import com.brilano.social.facebook.ZenSocialSDKFacebook;
import com.brilano.worldtourcasino.Main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import com.torreno.max.AdMaxManager;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ShadowZenSDKJNIBridge;

/** The app started as Android starts it: GameApplication, then the launcher Main. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<Main> controller;
    protected Main main;

    /**
     * The intent the launcher sends when the app's icon is tapped.
     */
    protected Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Before
    public void startMain() throws Exception {
        // Without clearing, calls from the previous test would match engineCall's prefixes.
        ShadowZenSDKJNIBridge.calls.clear();
        controller = Robolectric.buildActivity(Main.class, launchIntent());
        // The activity exists but has not been created yet, so the statics below can be reset
        // before its onCreate runs.
        main = controller.get();
        // Each test is a fresh start of the app's process: what the app keeps from its first
        // activity is this one's (one JVM runs all tests).
        setStatic(LocalNotification.class, "mActivity", main);
        setStatic(ZenSocialSDKFacebook.class, "mContext", null);
        setStatic(ZenSocialSDKFacebook.class, "isLoggedIn", false);
        setStatic(AdMaxManager.class, "mInstance", null);
        // Runs create, start and resume, only after the statics are reset.
        controller.setup();
        // the start's own: the notification permission's request
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Reflective. If one of these fields is renamed, every test fails here in startMain.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void stopMain() {
        // Ends the activity in lifecycle order before the next test builds another one.
        controller.pause().stop().destroy();
        // null restores the zone the JVM started with, undoing localHour.
        TimeZone.setDefault(null);
    }

    /** Sets the default time zone to one where it is now the given hour. */
    protected static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is brought into -11..+12. For example, hour 20 at 03 UTC gives (17 + 35) % 24
        // - 11 = -7, so the zone is "GMT-7".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (hour - utcHour + 35) % 24 - 11)));
    }

    /** Waits for the engine stand-in to receive a call starting with the prefix, and returns it. */
    public static String engineCall(String prefix) throws InterruptedException {
        return engineCalls(prefix, 1).get(0);
    }

    /** Waits for the engine stand-in to receive count calls starting with the prefix, and returns them. */
    public static List<String> engineCalls(String prefix, int count) throws InterruptedException {
        List<String> found = new ArrayList<>();
        // At most 500 rounds, about 5 s of sleep in all, before failing.
        for (int i = 0; i < 500 && found.size() < count; i++) {
            // Runs posted main-thread work. Calls from other threads get a chance to arrive during
            // the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            // No wait on the first round, so a call that is already there returns at once.
            Thread.sleep(i == 0 ? 0 : 10);
            // Recounted from scratch each round, so found holds every match in the order received.
            found.clear();
            for (String call : ShadowZenSDKJNIBridge.calls) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                }
            }
        }
        if (found.size() < count) {
            fail("the engine received no " + count + " " + prefix + ": " + ShadowZenSDKJNIBridge.calls);
        }
        return found;
    }

    /** The JSON arguments of an engine call "name({...})". */
    public static JSONObject args(String call) throws JSONException {
        // For example, "onGetClipBoard({\"result\":\"x\"})" gives {"result":"x"}. The call must
        // end with ")".
        return new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
    }
}
