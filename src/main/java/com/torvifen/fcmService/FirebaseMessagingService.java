/*
 * Shows a device notification for each incoming Firebase Cloud Messaging message that carries a
 * notification payload, and tapping it opens the NewEntryView activity. onMessageReceived takes
 * the title and body from the payload and passes them to sendNotification. sendNotification builds
 * the notification, registers its channel on Android 8.0 and later, and posts it under a fixed id.
 * A refreshed token is only logged before the call is handed to the base class.
 */
package com.torvifen.fcmService;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.torvifen.activities.NewEntryView;

import de.lorentz.pumpscanner.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private static final String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Data-only messages have no notification part, so they are dropped here and nothing is
        // shown.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(),
                    remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The whole token goes to the debug log, and this method does not forward it anywhere
        // else.
        Log.d(TAG, "Refreshed token: " + token);
        super.onNewToken(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, NewEntryView.class);
        // CLEAR_TOP removes any activities above an existing NewEntryView, so a tap brings that
        // instance forward instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with the same intent means every notification reuses one PendingIntent.
        // Android 12 and later require a PendingIntent to declare mutability, which FLAG_IMMUTABLE
        // does.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        String channelId = "pumpScanner_fcm_notification_channel_id";
        // The vibration pattern alternates off and on times in milliseconds: wait 100, vibrate
        // 250, wait 100, vibrate 500. PRIORITY_HIGH only matters below API 26, because from then
        // on the channel importance decides.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_bt_connected)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setVibrate(new long[] {100, 250, 100, 500})
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one again with the same id does not reset
        // settings the user changed, so doing it on every message is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "pumpScanner Notification Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the id is fixed, each new message replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(1987, notificationBuilder.build());
    }
}
