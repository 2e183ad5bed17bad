/*
 * Turns each incoming FCM data message into one system notification that opens Main with the
 * message's data. The title and body are read from the data keys "title" and "body". Nothing is
 * posted when notifications are disabled or not permitted. Sound and vibration depend on the local
 * hour. A refreshed token is passed to MyFirebaseHelper, which registers it with the push and
 * tracking services.
 */
package com.brilano.remotenotification;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brilano.doublehitcasino.R;
import com.brilano.localnotification.LocalNotificationReceiver;
import com.brilano.worldtourcasino.Main;

import java.util.Calendar;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "Send Notification===1");
        // Returns before anything is built, so a blocked notification leaves no pending intent or
        // channel work behind.
        if (!areNotificationsEnabled()) return;

        final Context context = getApplicationContext();

        final Bundle push = new Bundle();
        // Copies every data entry into a Bundle so that Main can read the whole payload from the
        // "push" extra.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            push.putString(entry.getKey(), entry.getValue());
        }

        final Intent intent = new Intent(context, Main.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("push", push);
        // With CLEAR_TOP and SINGLE_TOP, a running Main instance receives the intent instead of a
        // new copy being stacked on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A message without these keys gives a null title or body, and the notification is still
        // posted.
        String notificationTitle = remoteMessage.getData().get("title");
        String notificationBody = remoteMessage.getData().get("body");

        Log.d(TAG, "Send Notification===title: " + notificationTitle + "=body=" + notificationBody);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 and FLAG_UPDATE_CURRENT reuse one pending intent and replace its extras,
        // so a tap always delivers the newest push payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // From Android 8 a notification without a channel is dropped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                LocalNotificationReceiver.createChannel(notificationManager))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody);
        Notification notification = builder.build();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Sound and vibration only from 07:00 through 22:59 local time; e.g. hour 23 or 6 posts
        // silently. From Android 8 the channel decides them, so at night it is rebuilt silent.
        if (hour <= 22 && hour >= 7) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            // Setting the builder to silent and building again replaces the notification built
            // above; the defaults flags are not set on this path.
            notification = builder.setSilent(true).build();
        }

        // Tapping the notification removes it from the shade.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // One fixed id means each new push replaces the previous notification instead of adding
        // another.
        int NOTIFICATION_ID = 123;
        notificationManager.notify(NOTIFICATION_ID, notification);

        Log.d(TAG, "Send Notification===2");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        MyFirebaseHelper.sendDeviceTokenToServer(token, getApplicationContext());
    }

    /**
     * On Android 13 and later this checks the runtime POST_NOTIFICATIONS permission; on earlier
     * versions it checks the app's notification setting.
     */
    private boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For API level 33 (Android 13) and above, we need to check if POST_NOTIFICATIONS permission is granted.
            return checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            // For API level below 33, we can use NotificationManagerCompat.
            return NotificationManagerCompat.from(this).areNotificationsEnabled();
        }
    }
}
