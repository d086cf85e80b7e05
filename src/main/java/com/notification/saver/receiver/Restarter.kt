/*
 * Starts MyNotificationListener on any broadcast it receives, and logs failures rather than
 * letting them escape onReceive.
 */
package com.notification.saver.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.notification.saver.common.Logger
import com.notification.saver.service.MyNotificationListener

class Restarter : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            // From API 26 a background start must use startForegroundService, after which the
            // service has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(Intent(context, MyNotificationListener::class.java))
            } else {
                context.startService(Intent(context, MyNotificationListener::class.java))
            }
        }catch (e: Exception){
            Logger.e(Logger.TAG  ,e)
        }
    }
}
