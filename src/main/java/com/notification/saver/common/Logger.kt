/*
 * Routes debug logging to Logcat and exception reports to Firebase Crashlytics. Info logs and JSON
 * dumps come out only while Constants.isDebug() is true. The e method records every exception in
 * Crashlytics whatever that flag says, and writes it to Logcat only in debug. Both db overloads
 * serialize any object with Gson and pass it to i under TAG, and neither uses its title or type
 * argument.
 */
package com.notification.saver.common

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.notification.saver.manager.Constants
import com.notification.saver.model.Notification

class Logger {

    companion object {
        val TAG = "NotificationSaver"
        val TAG_UI = "UILog"
        val TAG_LISTENER = "NotificationListener"
        val FILE_TAG = "FileManager"
        val TAG_WORKER = "Worker"
        val TAG_DB = "DB"


        fun i(tag: String, message: String) {
            if (!Constants.isDebug()) return
            Log.i(tag, message)
        }

        fun db(title: String, message: Any?) {
            try {
                // The early return comes before serialization, so Gson runs only in debug builds
                // and a null message logs nothing.
                if (!Constants.isDebug() || message == null) return
                i(TAG, "" + Gson().toJson(message))
            } catch (e: Exception) {
                // A Gson failure goes through e, so it still reaches Crashlytics even though the
                // dump itself is skipped.
                e(TAG, e)
                e.printStackTrace()
            }
        }

        fun db(title: String, message: Any?, type: Int?) {
            try {
                if (!Constants.isDebug() || message == null) return
                i(TAG, "" + Gson().toJson(message))
            } catch (e: Exception) {
                e(TAG, e)
                e.printStackTrace()
            }
        }

        fun e(tag: String, exc: Exception) {
            try {
                FirebaseCrashlytics.getInstance().recordException(exc)
                // Recording happens before this check, so release builds still report exceptions
                // and only the Logcat line is suppressed.
                if (!Constants.isDebug()) return
                Log.e(tag, "" + exc.message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    data class NotificationData(var data: List<Notification>)

    data class LogData(
        var title: String,
        var message: String,
        var date: String,
        var type: Int? = 0,
    )
}
