/*
 * Hands each broadcast to postReminder with notification id 1 and the morning text, so a new one
 * replaces only the last morning reminder.
 */
package com.angel.video.photo.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.quaranor.notifiydialer.AngelHelper

/**
 * Target of MainActivity's 9:00 alarm: posts the morning reminder.
 */
class MorningReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        postReminder(context, 1, AngelHelper.fire_base_morning_message)
    }
}
