/*
 * Runs cleanup as a WorkManager Worker through a repository built once in init. A run fetches
 * backups for a cutoff one day before now and deletes each backup's secret file. It then reads the
 * notification count, posts a reminder when the count exceeds Constants.NOTIFICATION_LIMIT, and
 * finally deletes the profile image folder. The steps run in that order.
 */
package com.notification.saver.worker

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.NotificationUtility
import com.notification.saver.manager.Constants
import com.notification.saver.model.Backup
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class DailyWorker(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    private var dbRepository: DbRepository? = null

    init {
        val dao = DbRoomDatabase.getDatabase(applicationContext).dbDao()
        dbRepository = DbRepository(dao)
    }

    override fun doWork(): Result {
        Logger.i(Logger.TAG_WORKER, "DailyWorker | Result doWork")

        // The cutoff is one calendar day back, and it rolls across years: 10:00 on the first day
        // of a year gives 10:00 on the last day of the prior year. It is passed on as epoch
        // milliseconds.
        val c = Calendar.getInstance()
        c.time = Date()
        c.add(Calendar.DAY_OF_YEAR, -1)
        val yesterdayDate = c.time

        // The cleanup runs to its end on this worker thread before success is reported
        runBlocking {
            // This query is awaited at once, so it and the later count query run one after the
            // other, not in parallel.
            val backupQueries = async {
                dbRepository?.getBackupsWithoutDelete(yesterdayDate.time)
            }
            val backupList: List<Backup>? = backupQueries.await()

            // deleteFiles returns once the files are removed, before the count query runs.
            deleteFiles(backupList)

            val notificationQuery = async {
                dbRepository?.getNotificationCount()
            }

            // A null repository or a null result counts as 0, which never triggers the reminder.
            val count = notificationQuery.await() ?: 0

            Logger.i(Logger.TAG_WORKER, "DailyWorker | Notification Count: " + count)

            // The test is strictly greater, so a count equal to the limit posts nothing.
            if (count > Constants.NOTIFICATION_LIMIT) {
                NotificationUtility.getInstance(applicationContext).showNotification(
                        applicationContext.resources.getString(R.string.hatirlatma),
                        applicationContext.resources.getString(R.string.simdiye_kadar)+" "+count+" "+applicationContext.resources.getString(R.string.warning_bildirimlerinizi_silin_hatırlatıcı))
            }

            deleteProfilImages()
        }

        Logger.i(Logger.TAG_WORKER, "DailyWorker | Result Success");
        return Result.success()
    }

    private fun deleteFiles(backupList: List<Backup>?) {
        runBlocking {
            // One try covers the whole loop, so an exception on any file stops the deletions after
            // it.
            try {
                backupList?.let {
                    backupList.forEach {
                        val f = File(it.secretPath ?: "")
                        if (f.exists()) {
                            val deleted = f.delete()
                            Logger.i(Logger.TAG_WORKER, "DailyWorker | Secret Path : " + it.secretPath + " Silindi : " + deleted)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                Logger.i(Logger.TAG_WORKER, "DailyWorker | deleteFiles Exc: " + e.message);
            }
        }
    }

    private fun deleteProfilImages() {
        runBlocking {
            try {
                // getExternalFilesDir returns null when shared storage is unavailable, which skips
                // the delete. deleteRecursively removes the folder itself too, and its false
                // result on a partial failure is ignored.
                val f = applicationContext?.getExternalFilesDir("bildirimkaydedici/ProfilImages")
                f?.deleteRecursively()
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
                Logger.i(Logger.TAG_WORKER, "DailyWorker | deleteFiles Exc: " + e.message);
            }
        }
    }
}
