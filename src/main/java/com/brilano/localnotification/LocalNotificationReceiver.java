/*
 * Turns an alarm broadcast from LocalNotification into a posted notification. It reads the text,
 * title, badge number and optional localInfo extras, then builds a notification on the channel
 * that createChannel returns. Tapping the notification opens Main, and the badge number is the
 * notification's id. Sound and vibration depend on the device's local hour.
 */
package com.brilano.localnotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brilano.doublehitcasino.R;
import com.brilano.log.MyLog;
import com.brilano.worldtourcasino.Main;

import java.util.Calendar;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        String alertText = intent.getStringExtra("alertText");
        String alertAction = intent.getStringExtra("alertAction");
        String localInfo = null;
        if(intent.hasExtra("localInfo")){
            localInfo = intent.getStringExtra("localInfo");
        }
        // -1 is the default when the extra is missing; in that case the notification is built but
        // never posted.
        int badgeNumber = intent.getIntExtra("badgeNumber", -1);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 on; there the id decides importance, lights and
        // vibration, and on older versions NotificationCompat ignores it.
        String id = createChannel(notificationManager);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(alertAction)
                .setContentText(alertText)
                .setAutoCancel(true);
        Intent notificationIntent = new Intent(context, Main.class);
        // SINGLE_TOP with CLEAR_TOP reuses a running Main, which then receives the intent through
        // onNewIntent, instead of starting another instance on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(localInfo!=null && localInfo.length() > 0){
            notificationIntent.setData(Uri.parse("localInfo://?localInfo="+localInfo));
        }
        // Request code 0 and FLAG_UPDATE_CURRENT make notifications with the same localInfo share
        // one PendingIntent; the localInfo data sets the others apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();

        Calendar    cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // HOUR_OF_DAY is 0 to 23 in the device's time zone.
        int hour = cal.get(Calendar.HOUR_OF_DAY);

        // Sound and vibration only between 7:00 and 22:59. From Android 8 the channel decides them
        // and defaults are ignored, so at night the notification is rebuilt silent.
        if (hour <= 22 && hour >= 7){
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            notification = builder.setSilent(true).build();
        }

        if (badgeNumber >= 0){
            // Using the badge number as id means a later notification with the same badge replaces
            // the one on screen.
            notificationManager.notify(badgeNumber, notification);
        }
        MyLog.i(TAG, "LocalNotificationReceiver::onReceive End.");
    }

    /** The channel of the app's notifications, local and push; returns its id. */
    public static String createChannel(NotificationManager notificationManager) {
        // Creating a channel that already exists with this id is allowed, and the user's settings
        // for it are kept.
        String id = "my_channel_id_01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(id, "My Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return id;
    }
}
