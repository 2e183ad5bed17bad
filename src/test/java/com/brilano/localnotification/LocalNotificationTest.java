/*
 * Drives the local-notification path end to end under Robolectric: the permission request and its
 * answer, scheduling an alarm, the receiver posting when the alarm fires, the tap carried back
 * into the engine, night-time silencing and cancellation. Permission is granted through the shadow
 * application. Alarms and posted notifications are read from the AlarmManager and
 * NotificationManager shadows. The main looper is idled after each call into LocalNotification, so
 * its queued work has run before anything is checked. As the first assertions show, the tests
 * begin without POST_NOTIFICATIONS, so grant() marks the point after which posting is allowed.
 */
package com.brilano.localnotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brilano.GameTestBase;
import com.brilano.doublehitcasino.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class LocalNotificationTest extends GameTestBase {

    /**
     * Grants POST_NOTIFICATIONS on the shadow application; until it is called, scheduling leaves
     * no alarm and isNotificationOpen reports 0.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Reads alarms through the shadow of the activity's AlarmManager, so tests see what was
     * scheduled without any time passing.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm goes off: Android hands its broadcast to the manifest's receiver. */
    private static void fire(PendingIntent operation) {
        // The PendingIntent's saved intent carries the extras put in at scheduling time, such as
        // localInfo, so the receiver sees what a real alarm would deliver.
        new LocalNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), shadowOf(operation).getSavedIntent());
    }

    /**
     * Matches whole messages only, across every entry Robolectric captured for the
     * LocalNotification tag during the test.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocalNotification")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registerAsksForThePermissionAndTheAnswerComesBack() throws Exception {
        assertEquals(0, LocalNotification.isNotificationOpen());
        LocalNotification.registerNotification();
        // The permission request is made on the main looper, so it only shows up in the shadow
        // activity once the queue is run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        // Answers the request as the system would, with the same request code; a denial must log
        // the failure message.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(logged("Fetching FCM notify permission fail"));

        grant();
        assertEquals(1, LocalNotification.isNotificationOpen());
        // No answer is fed back this time: holding the permission is enough for the pass message.
        LocalNotification.registerNotification();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Fetching FCM notify permission pass"));
    }

    @Test
    public void scheduledNotificationFiresPostsAndItsTapReachesTheEngine() throws Exception {
        // Without the permission the call is accepted but schedules nothing, as the null next
        // alarm shows.
        LocalNotification.scheduleNotification(60, "Your bonus", "Collect", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms().getNextScheduledAlarm());

        grant();
        // The delay is in seconds: 60 gives a trigger between before + 60000 ms and now + 60000
        // ms, bounds that allow for time passing during the call.
        long before = System.currentTimeMillis();
        LocalNotification.scheduleNotificationLocalInfo(60, "Your bonus", "Collect", 3, "day7");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        PendingIntent operation = alarm.operation;
        // The request code follows the badge number: badge 3 gives 1003, just as badge 40 gives
        // 1040 in the unschedule test, so each badge keeps its own alarm.
        assertEquals(1003, shadowOf(operation).getRequestCode());
        assertEquals("day7", shadowOf(operation).getSavedIntent().getStringExtra("localInfo"));

        fire(operation);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The badge number doubles as the notification id; the second scheduling argument becomes
        // the body text and the third the title.
        Notification notification = shadowOf(manager).getNotification(3);
        assertEquals("Collect", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your bonus", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Delivering the tap intent to the running activity hands localInfo to the engine as a URL
        // parameter.
        controller.newIntent(tap);
        assertEquals("setUrlParameters(localInfo=day7)", engineCall("setUrlParameters"));
    }

    @Test
    public void atNightTheNotificationIsSilentThoughItsChannelRings() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int hour : new int[]{12, 2}) {
            // localHour sets the hour the code sees as local time; the badge number is also the
            // notification id, so each hour's notification is read back separately.
            localHour(hour);
            // The receiver is called directly, with an intent carrying only alertText and
            // badgeNumber.
            new LocalNotificationReceiver().onReceive(main, new Intent().putExtra("alertText", "a").putExtra("badgeNumber", hour));
            Notification notification = shadowOf(manager).getNotification(hour);
            // Both hours post on a high-importance channel, so any silence has to come from the
            // notification itself.
            assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notification.getChannelId()).getImportance());
            // a child of a group that alerts only by its summary makes no sound
            assertEquals(hour == 2, notification.getGroup() != null
                    && notification.getGroupAlertBehavior() == Notification.GROUP_ALERT_SUMMARY);
        }
    }

    @Test
    public void unscheduleCancelsBadges0To31AndThePostedNotifications() throws Exception {
        grant();
        // Badge 3 lies inside the 0 to 31 range that unschedule cancels; badge 40 lies outside it.
        LocalNotification.scheduleNotification(60, "a", "A", 3);
        LocalNotification.scheduleNotification(120, "b", "B", 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The next alarm is the 60-second one, so firing it posts badge 3's notification.
        fire(alarms().getNextScheduledAlarm().operation);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());

        LocalNotification.unscheduleNotification();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        // Badge 40's alarm is untouched and is still identified by request code 1040.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(1040, shadowOf(alarms().getNextScheduledAlarm().operation).getRequestCode());
    }
}
