package com.notification.saver.capture

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import com.notification.saver.TestSupport
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase

/**
 * Robolectric gives each test a new application, while static state (the Room instance, the
 * SingletonHolder singletons, WorkManager) lives on in the sandbox: fresh() renews it for [app].
 * WorkManager: Robolectric creates manifest providers only when their authority is resolved, so
 * the manifest's InitializationProvider never runs at start; fresh() makes the call its
 * WorkManagerInitializer makes. runWorkers = true also gives the application info the process
 * name a device gives it (Robolectric leaves it null, and WorkManager then runs no work in this
 * process); false sets an executor that runs no worker, so DailyWorker does not clear files while
 * a test reads them.
 */
internal object CaptureTestSupport {
    fun fresh(app: Application, runWorkers: Boolean = false): DbRepository {
        TestSupport.resetSingletons()
        for (name in listOf("sDefaultInstance", "sDelegatedInstance")) {
            Class.forName("androidx.work.impl.WorkManagerImpl").getDeclaredField(name)
                .apply { isAccessible = true }.set(null, null)
        }
        if (runWorkers) app.applicationInfo.processName = app.packageName
        WorkManager.initialize(app, Configuration.Builder().apply { if (!runWorkers) setExecutor { } }.build())
        return DbRepository(DbRoomDatabase.getDatabase(app).dbDao())
    }
}
