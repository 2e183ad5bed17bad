/*
 * Schedules, cancels and requests permission for the game's local notifications. Each public
 * scheduling call posts to the UI thread of the Activity captured when the class loads. The
 * matching InMain method then checks notification permission, packs the texts into an Intent for
 * LocalNotificationReceiver and sets a wake-up alarm. The alarm's request code is badgeNumber +
 * 1000, so a second schedule with the same badge number replaces the first. Unscheduling clears
 * shown notifications and cancels codes 1000 upward. Permission prompts go through
 * PermissionsUtils, and their outcome is read back through isNotificationOpen.
 */
package com.brilano.localnotification;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brilano.log.MyLog;
import com.brilano.premission.PermissionsUtils;
import com.brilano.worldtourcasino.BaseMain;

public class LocalNotification {

	private static final String TAG = "LocalNotification";
	/**
	 * Read once, when the class is initialised; if BaseMain has no instance yet this stays null,
	 * because nothing assigns the field again.
	 */
	private static Activity mActivity = BaseMain.getInstance();

	/**
	 * Returns 1 when notifications may be posted. Before TIRAMISU that is always the case, since
	 * POST_NOTIFICATIONS is not a runtime permission there. From TIRAMISU on, it is 1 only when
	 * the permission is granted.
	 */
	public static int isNotificationOpen() {
		if(mActivity == null){
			return 0;
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			int permission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.POST_NOTIFICATIONS);
			if (permission == PackageManager.PERMISSION_GRANTED){
				return 1;
			}
			return 0;
		} else {
			return 1;
		}
	}

	public static void jumpToSettingNotification() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.w(TAG, "Fetching FCM openSystemPermissionsSettingDialog");
				doRegisterNotification();
			}
		});
	}

	/**
	 * Asks for the permission only from TIRAMISU on, and only when PermissionsUtils says no
	 * rationale should be shown; otherwise nothing happens.
	 */
	public static void registerNotificationInMain() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if(!PermissionsUtils.getInstance().shouldShowRequestPermissionRationale(mActivity,
					Manifest.permission.POST_NOTIFICATIONS)) {
				doRegisterNotification();
			}
		}
	}

	/**
	 * Both callbacks only log. Callers find out whether the permission was granted by calling
	 * isNotificationOpen afterwards.
	 */
	public static void doRegisterNotification() {
		PermissionsUtils.getInstance().checkPermissions(mActivity,
				new String[]{Manifest.permission.POST_NOTIFICATIONS},
				new PermissionsUtils.IPermissionsResult() {
					@Override
					public void passPermissions() {
						Log.w(TAG, "Fetching FCM notify permission pass");
					}

					@Override
					public void forbidPermissions() {
						Log.w(TAG, "Fetching FCM notify permission fail");
					}
				});
	}

	public static void registerNotification() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				doRegisterNotification();
			}
		});
	}

	private static void scheduleNotificationInMain( final int timeFromNow, final String alertText,
													final String alertAction, final int badgeNumber) {
		if (isNotificationOpen() <= 0) {
			MyLog.i(TAG, "scheduleNotification no permission!");
			return;
		}

		MyLog.i(TAG, "scheduleNotification begin, timeFromNow=" + timeFromNow + ", alertText=" + alertText + ", alertAction=" + alertAction + ", badgeNumber=" + badgeNumber);

		AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);

		intent.putExtra("alertText", alertText);
		intent.putExtra("alertAction", alertAction);
		intent.putExtra("badgeNumber", badgeNumber);

		// The request code names the alarm: badge 3 uses 1003. With FLAG_UPDATE_CURRENT, a later
		// schedule with that code replaces the extras of the pending one.
		PendingIntent broadcast = PendingIntent.getBroadcast(mActivity, badgeNumber + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// timeFromNow is in seconds, and the long cast keeps the product from overflowing int. For
		// example, 3,000,000 s becomes 3,000,000,000 ms, which is above the int maximum.
		long triggerAtMillis = System.currentTimeMillis() + ((long) timeFromNow) * 1000;

		// RTC_WAKEUP measures against wall-clock time and wakes the device; setAndAllowWhileIdle
		// may fire during Doze, though the system can delay it.
		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast);

		MyLog.i(TAG, "scheduleNotification end.");
	}

	public static void scheduleNotification(final int timeFromNow, final String alertText, final String alertAction, final int badgeNumber) {
		mActivity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				scheduleNotificationInMain( timeFromNow,  alertText, alertAction,  badgeNumber);
			}
		} );
	}

	/**
	 * Same as scheduleNotificationInMain, plus a localInfo extra that the receiver turns into the
	 * tap intent's data URI. It uses the same request code, so this and a plain schedule with the
	 * same badge number replace each other.
	 */
	private static void scheduleNotificationLocalInfoInMain( final int timeFromNow, final String alertText,
			final String alertAction, final int badgeNumber, final String localInfo) {
		if (isNotificationOpen() <= 0) {
			MyLog.i(TAG, "scheduleNotification local no permission!");
			return;
		}

		MyLog.i(TAG, "scheduleNotificationLocalInfo begin, timeFromNow=" + timeFromNow + ", alertText=" + alertText + ", alertAction=" + alertAction + ", badgeNumber=" + badgeNumber + ", localInfo=" + localInfo);

		AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);

		intent.putExtra("alertText", alertText);
		intent.putExtra("alertAction", alertAction);
		intent.putExtra("badgeNumber", badgeNumber);
		intent.putExtra("localInfo", localInfo);

		PendingIntent broadcast = PendingIntent.getBroadcast(mActivity, badgeNumber + 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		long triggerAtMillis = System.currentTimeMillis() + ((long) timeFromNow) * 1000;

		alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, broadcast);

		MyLog.i(TAG, "scheduleNotificationLocalInfo end.");
	}

	public static void scheduleNotificationLocalInfo(final int timeFromNow, final String alertText, final String alertAction, final int badgeNumber, final String localInfo) {
		mActivity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				scheduleNotificationLocalInfoInMain( timeFromNow,  alertText, alertAction,  badgeNumber, localInfo);
			}
		} );
	}

	/**
	 * Cancelling needs no notification permission, so alarms scheduled before it was revoked are
	 * cancelled without it too.
	 */
	public static void unscheduleNotificationInMain() {
		if (isNotificationOpen() <= 0) {
			MyLog.i(TAG, "scheduleNotification unschedule no permission!");
		}

		MyLog.i(TAG, "unScheduleNotification start");
		// Removes notifications already on screen before cancelling the alarms that have not fired
		// yet.
		NotificationManager notificationManager = (NotificationManager)mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Activity.ALARM_SERVICE);
		Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);

		// Cancel alarms for request codes 1000..1031 (badge numbers 0..31)
		for (int i=0;i<32;i++)
		{
			// Alarms are matched by component and request code, not by extras, so this bare Intent
			// finds them. Badge numbers outside this loop's range are left scheduled.
			PendingIntent broadcast = PendingIntent.getBroadcast(mActivity, i+1000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			alarmManager.cancel(broadcast);
		}

		MyLog.i(TAG, "unScheduleNotification end.");
	}

	public static void unscheduleNotification() {
		mActivity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				unscheduleNotificationInMain();
			}
		} );
	}

}
