/*
 * Feeds two RemoteMessages built from bundles to FirebaseMessagingService.onMessageReceived. One
 * with a notification payload must post notification 1987, with its title and body copied, on the
 * single channel the service creates. One carrying only data must post nothing. Results are read
 * through Robolectric's shadow of the service's NotificationManager.
 */
package com.torvifen.fcmService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest
{
    @Test
    public void pushMessageShowsANotification()
    {
        Bundle message = new Bundle();
        // what FCM puts in a message with a notification payload
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Pump scanner");
        message.putString("gcm.n.body", "A new version is out");

        // setupService creates the service and runs its onCreate before the message is delivered.
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));

        ShadowNotificationManager notifications = notificationsOf(service);
        // Returns null if the notification went out under another ID, so the next line would then
        // fail with a NullPointerException.
        Notification notification = notifications.getNotification(1987);
        assertEquals("Pump scanner", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new version is out", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("pumpScanner_fcm_notification_channel_id", notification.getChannelId());
        // Exactly one channel exists, the one the notification was posted on.
        assertEquals(1, notifications.getNotificationChannels().size());
    }

    @Test
    public void dataOnlyMessageShowsNothing()
    {
        Bundle message = new Bundle();
        // With no gcm.n.* keys the message has no notification payload.
        message.putString("pumpId", "12345678");

        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(message));

        assertTrue(notificationsOf(service).getAllNotifications().isEmpty());
    }

    private static ShadowNotificationManager notificationsOf(Context context)
    {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
