/*
 * Posts a high-importance notification whose tap opens HomeActivity. The private constructor is
 * reached only through the companion SingletonHolder, so every caller shares one instance and the
 * Context it was first created with. Both overloads build the same big-text notification. The
 * first uses the fixed channel NOTIFICATION_CHANNEL_ID, and the second uses the caller's channelId
 * as both the channel's id and its visible name. On Android O and later, each call registers its
 * channel before posting.
 */
package com.notification.saver.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.notification.saver.R
import com.notification.saver.ui.HomeActivity

/**
 * The Context is held for the life of the singleton, and contexts passed to later getInstance
 * calls are ignored.
 */
class NotificationUtility private constructor(private var context: Context) {
    private val default_notification_channel_id = "default"
    val NOTIFICATION_CHANNEL_ID = "10001"

    fun showNotification(title: String, message: String) {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val intent = Intent(context, HomeActivity::class.java)
        // With these flags, a HomeActivity already on top is reused and any activities above it
        // are cleared.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 with an identical intent means all these notifications share one
        // PendingIntent, and FLAG_IMMUTABLE keeps it unmodifiable by the receiving side.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0, intent, PendingIntent.FLAG_IMMUTABLE
        )
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        // The "default" id given here is replaced on O and later by setChannelId below, and
        // devices before O ignore channels altogether.
        val builder = NotificationCompat.Builder(context, default_notification_channel_id).apply {
            setContentTitle(title)
            setContentText(message)
            setStyle(bigTextStyle)
            setSmallIcon(R.drawable.ic_notification_icon)
            setColor(context.resources.getColor(R.color.icon_color))
            setContentIntent(pendingIntent)
            setAutoCancel(true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so repeating
            // this call on every notification keeps the user's channel settings.
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "NOTIFICATION_CHANNEL_NAME",
                NotificationManager.IMPORTANCE_HIGH
            )
            builder.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNotificationManager?.createNotificationChannel(notificationChannel)
        }
        // The id is the current millisecond time truncated to Int, so separate calls normally post
        // separate notifications, but two calls in the same millisecond replace one another.
        mNotificationManager?.notify(System.currentTimeMillis().toInt(), builder.build())
    }

    fun showNotification(channelId: String, title: String, message: String) {
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        val intent = Intent(context, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message)
        val builder = NotificationCompat.Builder(context, channelId).apply {
            setContentTitle(title)
            setContentText(message)
            setStyle(bigTextStyle)
            setSmallIcon(R.drawable.ic_notification_icon)
            setColor(context.resources.getColor(R.color.icon_color))
            setContentIntent(pendingIntent)
            setAutoCancel(true)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            builder.setChannelId(channelId)
            mNotificationManager?.createNotificationChannel(notificationChannel)
        }
        mNotificationManager?.notify(System.currentTimeMillis().toInt(), builder.build())
    }

    companion object : SingletonHolder<NotificationUtility, Context>(::NotificationUtility)
}
