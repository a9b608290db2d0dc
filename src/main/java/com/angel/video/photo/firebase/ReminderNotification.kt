/*
 * Builds and posts one reminder for either receiver. It makes sure the channel exists, then wraps
 * a MainActivity launch in a PendingIntent keyed by the notification id. The text is both the
 * short and the expanded body, and the title is the app's label. Because one id picks both the
 * PendingIntent and the notification slot, a new morning reminder replaces the last morning one
 * and leaves the evening one alone.
 */
package com.angel.video.photo.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.jalmevan.animalvideo.maker.MainActivity
import com.jalmevan.animalvideo.maker.R

private const val CHANNEL_ID = "daily_reminder"

/**
 * Posts the daily reminder with the given message; tapping it opens MainActivity. Shared by the
 * morning and evening receivers, which pass their own notification id.
 */
internal fun postReminder(context: Context, notificationId: Int, message: String) {
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel that already exists with the same values does nothing, so this can
        // run on every post.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Daily reminders", NotificationManager.IMPORTANCE_DEFAULT))
    }
    // NEW_TASK is needed because the context is a receiver's, not an activity's. CLEAR_TOP closes
    // any screens above an existing MainActivity.
    val intent = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    // The request code is the notification id, so morning and evening get separate PendingIntents
    // even though their intents are equal.
    val pending_intent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pending_intent)
            .setAutoCancel(true)
            .build()
    manager.notify(notificationId, notification)
}
