/*
 * Hands each broadcast to postReminder with notification id 2 and the evening text, so a new one
 * replaces only the last evening reminder.
 */
package com.angel.video.photo.firebase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.quaranor.notifiydialer.AngelHelper

/**
 * Target of MainActivity's 18:00 alarm: posts the evening reminder.
 */
class EveningReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        postReminder(context, 2, AngelHelper.fire_base_evening_message)
    }
}
