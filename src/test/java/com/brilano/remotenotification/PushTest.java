/*
 * Checks the Firebase messaging service's two entry points. A new token is handed to the user
 * profile, the Facebook app-events logger and the Adjust spy; a data message becomes a posted
 * notification whose tap reaches the engine. Each service() call builds a fresh service through
 * Robolectric, so whatever skips a repeated token lasts beyond one instance. Posting depends on
 * POST_NOTIFICATIONS and on the hour set through localHour, and the result is read back from the
 * NotificationManager shadow.
 */
package com.brilano.remotenotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brilano.GameTestBase;
import com.brilano.doublehitcasino.R;
import com.brilano.tracking.ShadowAdjustSpy;
import com.facebook.appevents.AppEventsLoggerImpl;
import com.google.firebase.messaging.RemoteMessage;

import net.garrimex.SupportTestBase;

import java.util.Collections;

import net.garrimex.common.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends GameTestBase {

    /**
     * setupService creates the service and runs its onCreate, as the system would before
     * delivering a callback.
     */
    private static MyFirebaseMessagingService service() {
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * A data-only message: title, body and rewardKey travel as data, which the service turns into
     * the notification and its tap intent.
     */
    private static RemoteMessage message() {
        return new RemoteMessage.Builder("1234567890@fcm.googleapis.com").addData("title", "Free spins")
                .addData("body", "Your daily spins are here").addData("rewardKey", "spin50").build();
    }

    @Test
    public void newTokenReachesItsFourReceiversOnce() throws Exception {
        // the app's start asked Firebase: the installation id is local, the token needs Google's servers
        SupportTestBase.await(() -> ShadowAdjustSpy.handed.toString().contains("firebase_installation_id="));
        ShadowAdjustSpy.handed.clear();

        // One token reaches four places: the profile, the app-events logger and two Adjust
        // handoffs under different keys.
        service().onNewToken("fcm-1");
        assertEquals("fcm-1", UserProfile.PUSH_TOKEN);
        assertEquals("fcm-1", AppEventsLoggerImpl.getPushNotificationsRegistrationId());
        assertTrue(ShadowAdjustSpy.handed.contains("pushToken=fcm-1"));
        assertTrue(ShadowAdjustSpy.handed.contains("fcm_token=fcm-1"));

        ShadowAdjustSpy.handed.clear();
        // The same token handed over again passes nothing to Adjust.
        service().onNewToken("fcm-1");
        assertEquals(Collections.emptyList(), ShadowAdjustSpy.handed);
    }

    @Test
    public void messageIsPostedOnlyWithPermissionAndItsTapReachesTheEngine() throws Exception {
        // Without the permission nothing is posted under id 123.
        service().onMessageReceived(message());
        assertNull(shadowOf(notifications()).getNotification(123));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        localHour(12);
        service().onMessageReceived(message());
        Notification notification = shadowOf(notifications()).getNotification(123);
        assertEquals("Free spins", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your daily spins are here", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications().getNotificationChannel(notification.getChannelId()).getImportance());
        // Posting in the daytime keeps the default sound and no group, unlike the night case
        // below.
        assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
        assertNull(notification.getGroup());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The message data travels in the tap intent as a Bundle extra named push.
        assertEquals("spin50", tap.getBundleExtra("push").getString("rewardKey"));
        controller.newIntent(tap);
        assertEquals("openAppByRewardKey(spin50)", engineCall("openAppByRewardKey"));

        // at night the channel would ring: the notification itself is silent
        localHour(2);
        service().onMessageReceived(message());
        // Id 123 is reused, so the night notification replaces the day one and is read back from
        // the same slot.
        assertEquals(Notification.GROUP_ALERT_SUMMARY, shadowOf(notifications()).getNotification(123).getGroupAlertBehavior());
    }
}
