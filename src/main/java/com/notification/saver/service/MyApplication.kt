/*
 * Exposes a static application context and a one-time move of old SQLite data into Room. The
 * constructor stores the instance, so applicationContext() works only once the Application object
 * exists. aktarimiBaslat returns early if the TRANSFER preference is set. Otherwise, on an IO
 * coroutine, it copies package names, then notifications, then backups, deletes the old database,
 * sets the flag and broadcasts TIMEISUP.
 */
package com.notification.saver.service

import android.app.Application
import android.content.Context
import android.content.Intent

import com.notification.saver.common.Logger
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.sqlite.OldDBHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyApplication : Application() {

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
    }

    companion object {
        private var instance: MyApplication? = null

        fun applicationContext(): Context {
            // Throws NullPointerException if called before the instance has been assigned.
            return instance!!.applicationContext
        }

        // Copies the old SQLite data into the Room database once, then deletes the old database
        fun aktarimiBaslat() {
            try {
                if (SharedPreferencesManager(applicationContext()).getValueBoolean(
                        SharedKey.TRANSFER,
                        false
                    )
                ) return
                // Lazy defers creating the old helper until the coroutine first reads it on the IO
                // thread.
                val oldDb = lazy { OldDBHelper(applicationContext()) }
                // Runs asynchronously, so the method returns before the copy ends and the
                // surrounding try does not see exceptions thrown inside.
                CoroutineScope(Dispatchers.IO).launch {
                    val dao = DbRoomDatabase.getDatabase(applicationContext()).dbDao()

                    DbRepository(dao).insertAppDatas(oldDb.value.readSelectPackageNamesData())

                    DbRepository(dao).insertNotifications(oldDb.value.readData())

                    DbRepository(dao).insertBackups(oldDb.value.getBackups())

                    applicationContext().deleteDatabase(oldDb.value.databaseName)

                    // The flag is saved only after the deletion, so a run that stops earlier is
                    // repeated on the next call.
                    SharedPreferencesManager(applicationContext()).save(SharedKey.TRANSFER, true)
                    val intent = Intent()
                    intent.putExtra("Data", "")
                    // Listeners for TIMEISUP get an empty Data extra once the move has finished.
                    intent.action = MyNotificationListener.TIMEISUP
                    applicationContext().sendBroadcast(intent)
                }
            }catch (e: Exception){
                Logger.e(Logger.TAG,e)
            }

        }
    }
}
