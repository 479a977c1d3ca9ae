/*
 * Receives Firebase Cloud Messaging pushes and shows the body of any notification payload as a
 * system notification. Data payloads are only logged, so a data-only message shows nothing.
 * MainActivity.isForeground chooses the builder: the in-app one opens MainActivity with no intent
 * flags, and the background one uses FLAG_ACTIVITY_CLEAR_TOP. Every path posts with id 0.
 * onNewToken hands token changes to MyFirebaseInstanceIDService.
 */
package com.alrenor.com.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alrenor.com.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("MyFirbaseMsgService", "FROM:" + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirbaseMsgService", "FROM:" + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirbaseMsgService", "Message Body:" + remoteMessage.getNotification().getBody());
            // isForeground is a boxed Boolean, so the null check keeps a null from being unboxed;
            // null counts as background.
            if(MainActivity.isForeground != null && MainActivity.isForeground) {
                showInAppNotification(remoteMessage.getNotification().getBody());
            }
            else {
                showBackgroundNotification(remoteMessage.getNotification().getBody());
            }
        }
    }

    // firebase-iid announces a new token only here, so the refresh is handed on as onTokenRefresh
    // hands it on, with the stored USER_TOKEN.
    @Override
    public void onNewToken(String token) {
        // The token argument is not passed on; refreshToken reads the current id from
        // FirebaseInstanceId itself.
        new MyFirebaseInstanceIDService().refreshToken(getSharedPreferences("pref", MODE_PRIVATE).getString("USER_TOKEN", ""));
    }

    private void showInAppNotification(String messageBody) {
        // From O on, channel "0" is created with high importance just before posting. Creating a
        // channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "0";
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ONE_SHOT lets the PendingIntent fire once. FLAG_UPDATE_CURRENT makes an
            // existing matching PendingIntent take this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Alrenor")
                    .setContentIntent(pendingIntent)
                    .setContentText(messageBody)
                    .build();
            // Auto-cancel is set on the built notification so a tap dismisses it; the pre-O
            // builders get the same with setAutoCancel(true).
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(this);
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    "notification",
                    NotificationManager.IMPORTANCE_HIGH));
            mNotificationManager.notify(0, notification);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder;
            // Lollipop and later use the no-background icon tinted with colorPrimary. Older
            // versions use the regular launcher icon with no colour.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The compat builder takes channel id "0", but the system ignores channel ids
                // below O.
                notificationBuilder = new NotificationCompat.Builder(this, "0")
                        .setSmallIcon(R.mipmap.ic_launcher_no_background)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle("Alrenor")
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentText(messageBody)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, "0")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Alrenor")
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentText(messageBody)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    /**
     * Used when MainActivity.isForeground is null or false. Unlike the in-app path, its
     * PendingIntent has only FLAG_ONE_SHOT, and the O notification sets no auto-cancel, so it
     * stays after a tap.
     */
    private void showBackgroundNotification(String messageBody) {
        // Tapping reopens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
        // existing MainActivity are closed.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_ONE_SHOT);
        // The O path creates channel "0" as showInAppNotification does and posts to it with id 0,
        // replacing any earlier notification from this service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(this, "0")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Alrenor")
                    .setContentIntent(contentIntent)
                    .setContentText(messageBody)
                    .build();
            NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannel("0",
                    "notification", NotificationManager.IMPORTANCE_HIGH));
            NotificationManagerCompat.from(this).notify(0, notification);
        } else {
            // The pre-O builders set the default notification sound and auto-cancel directly.
            // "M_CH_ID" is only a channel id, and channels do not exist below O.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder = new NotificationCompat.Builder(this, "M_CH_ID")
                        .setContentTitle("Alrenor")
                        .setSmallIcon(R.mipmap.ic_launcher_no_background)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

            } else {
                mBuilder = new NotificationCompat.Builder(this, "M_CH_ID")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Alrenor")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

            }
            // notify with id 0 replaces any notification this service posted earlier, including
            // one from showInAppNotification.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
