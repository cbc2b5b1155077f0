/*
 * Wraps the NotificationChannel constructor, which the platform provides from Android O (API 26).
 */
package com.torvifen.base.utils;

import android.app.NotificationChannel;

final class NotificationChannelFactory {
    static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
