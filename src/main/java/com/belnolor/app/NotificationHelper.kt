/*
 * Sets up the low-importance notification channel and builds the ongoing notification a foreground
 * service shows while it runs. The channel must exist under CHANNEL_ID before a notification built
 * for that ID is posted, so callers create the channel first.
 */
package com.belnolor.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

object NotificationHelper {
    /**
     * Both methods use this ID, so the channel that gets created and the channel the builder posts
     * into stay the same.
     */
    const val CHANNEL_ID = "el_trader_bot_service_channel"
    /**
     * Passed to startForeground, so each start command replaces the same notification instead of
     * adding a new one.
     */
    const val NOTIFICATION_ID = 1001

    fun createNotificationChannel(context: Context) {
        val name = "El Trader-BOT Servicio Continuo"
        val descriptionText = "Notificaciones del motor de trading de El Trader-BOT"
        val importance = NotificationManager.IMPORTANCE_LOW 
        val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
            description = descriptionText
        }
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Calling this again with an existing ID does not create a duplicate, so it can run on
        // every start command.
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * setOngoing keeps the user from swiping the notification away. The low priority matches the
     * channel's low importance on platforms that read priority instead of channels.
     */
    fun buildForegroundNotification(context: Context, statusMessage: String): Notification {
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle("El Trader-BOT — Operando 24/7")
            .setContentText(statusMessage)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }
}
