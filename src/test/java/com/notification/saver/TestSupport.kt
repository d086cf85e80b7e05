package com.notification.saver

import android.content.Context
import com.notification.saver.common.NotificationUtility
import com.notification.saver.common.SingletonHolder
import com.notification.saver.manager.FileManager
import com.notification.saver.manager.RefreshNotifications
import com.notification.saver.observer.ObserverDataRepository
import com.notification.saver.sqlite.DbRoomDatabase
import org.robolectric.shadows.ShadowLooper

internal object TestSupport {
    /** The app keeps these in static fields, which outlive Robolectric's per-test application. */
    fun resetSingletons() {
        val db = DbRoomDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (db.get(null) as DbRoomDatabase?)?.close()
        db.set(null, null)
        ObserverDataRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        for ((holder, type) in listOf(FileManager to FileManager::class.java, NotificationUtility to NotificationUtility::class.java,
                RefreshNotifications to RefreshNotifications::class.java)) {
            val make = type.getDeclaredConstructor(Context::class.java).apply { isAccessible = true }
            SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(holder, null)
            SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
                .set(holder, { c: Context -> make.newInstance(c) })
        }
    }

    /** Runs [step] (idling the main looper) until [done] holds, for at most about tries * 20 ms. */
    fun waitFor(tries: Int = 200, step: () -> Unit = { ShadowLooper.idleMainLooper() }, done: () -> Boolean): Boolean {
        repeat(tries) {
            step()
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }
}
