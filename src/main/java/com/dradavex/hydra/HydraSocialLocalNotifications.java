/*
 * Schedules and shows local notifications: createIntent builds a broadcast PendingIntent addressed
 * to this receiver, and when it fires onReceive turns its extras into a notification that opens
 * MyActivity. setActive lets the app mark itself active, and while mActive is true each incoming
 * broadcast is dropped. The notification channel is created on first use on Android O and later,
 * and every notification is posted with id 0, so a new one replaces one still shown.
 */
package com.dradavex.hydra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradavex.singingmonsters.MyActivity;

public class HydraSocialLocalNotifications extends BroadcastReceiver {

    /**
     * Volatile so a value written by setActive on one thread is seen by onReceive; it starts
     * false, so notifications show until setActive(true) is called.
     */
    public static volatile boolean mActive = false;

    /**
     * The id is the PendingIntent request code: calls with the same id share one PendingIntent and
     * FLAG_UPDATE_CURRENT replaces its extras, so a second call with id 5 overwrites the message
     * of the first.
     */
    public static PendingIntent createIntent(Context context, int id, String type, String icon, String message)
    {
        Log.d("HydraSocialLocalNotifications", String.format("createIntent(%d, %s, %s, %s)", id, type, icon, message));

        Intent intent = new Intent("com.dradavex.intent.LOCAL_NOTIFICATION");
        // The explicit class sends the broadcast to this receiver whatever the action string.
        intent.setClass(context, HydraSocialLocalNotifications.class);
        intent.putExtra("message", message);
        intent.putExtra("icon", icon.toLowerCase());
        intent.putExtra("type", type);
        intent.putExtra("source", "local_notification");
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void setActive(boolean active)
    {
        Log.d("HydraSocialLocalNotifications", String.format("setActive(%b)", active));
        mActive = active;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("HydraSocialLocalNotifications", "onReceive()");

        if (mActive) {
            // The app is active, and therefore we don't need to trigger a notification
            return;
        }

        try {
            String message = intent.getStringExtra("message");
            String icon = intent.getStringExtra("icon");
            String type = intent.getStringExtra("type");
            String source = intent.getStringExtra("source");

            // A null or empty message ends the broadcast without a notification.
            if (message == null || message.isEmpty()) {
                Log.w("HydraSocialLocalNotifications", "Empty or invalid notification message");
                return;
            }

            Intent launchIntent = new Intent(context, MyActivity.class);

            // Pass the notification source along with the launch intent
            if (source != null) {
                launchIntent.putExtra("source", source);
            }

            // Pass the notification type along with the launch intent
            if (type != null) {
                launchIntent.putExtra("type", type);
            }

            int version = android.os.Build.VERSION.SDK_INT;

            // Request code 0 is fixed, so every notification's tap action is the same
            // PendingIntent, and FLAG_UPDATE_CURRENT gives it the latest source and type extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the Notification channel if one doesn't exist
            String channelId = "channel_" + context.getPackageName();

            // Channels exist only from Android O on; the null check creates the channel only when
            // it is missing.
            if (version >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
                Log.d("HydraSocialLocalNotifications", String.format("Creating new notification channel with id: %s", channelId));

                ApplicationInfo app = context.getApplicationInfo();
                int stringId = app.labelRes;
                // labelRes 0 means the app label is a plain string in nonLocalizedLabel rather
                // than a string resource.
                String channelName = stringId == 0 ? app.nonLocalizedLabel.toString() : context.getString(stringId);

                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

            // Drawables are found by name at runtime; getIdentifier returns 0 when the name is not
            // found.
            int iconId = context.getResources().getIdentifier("ic_stat_notification", "drawable", context.getPackageName());

            notificationBuilder.setSmallIcon(iconId);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("icon", "drawable", context.getPackageName()));
            notificationBuilder.setLargeIcon(largeIcon);
            notificationBuilder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
            notificationBuilder.setContentText(message);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();

            // Trigger the default notification settings, sound, vibrate, and lights
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

            // Flag this notification to auto cancel when tapped
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed id 0 makes each notification replace the previous one instead of stacking.
            notificationManager.notify(0, notification);
        } catch (ClassCastException e) {
            Log.e("HydraSocialLocalNotifications", "Class cast exception", e);
        } catch (Exception e) {
            Log.e("HydraSocialLocalNotifications", "Caught Exception", e);
        }
    }
}
