/*
 * Loads the saved notifications of one app package, optionally narrowed to one title, for the date
 * filter stored in shared preferences, and hands the list to a listener on the main thread.
 * refresh reads the filter index, turns it into a start date, picks one of four repository queries
 * by whether a title is given and whether the deleted view is selected, then posts the result with
 * the filter's display name. The repository is built once per instance from the Room database, and
 * instances come from the companion's SingletonHolder.
 */
package com.notification.saver.manager

import android.content.Context
import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.SingletonHolder
import com.notification.saver.common.Utility
import com.notification.saver.enums.FilterDate
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.model.Notification
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.ui.HomeActivity
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RefreshNotifications private constructor(private var context: Context) {
    var refreshListener: RefreshListener? = null
    private var dbRepository: DbRepository?

    init {
        val dbDao = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        dbRepository = DbRepository(dbDao)
    }

    fun refresh(packageName: String?, notificationTitle: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            // With nothing saved, the filter falls back to ALL, and the next line writes that
            // value back so later reads find it stored.
            val filter = SharedPreferencesManager(context).getValueInt(SharedKey.FILTERDATE,FilterDate.ALL.value)
            Logger.i(Logger.TAG, "GroupBildirimListFragment | onItemSelected type: ${FilterDate.GetType(filter)}")
            SharedPreferencesManager(context).save(SharedKey.FILTERDATE, filter)
            (context as? HomeActivity)?.showProgress(true)
            val resources = context.resources
            // The filter value is used directly as an index into the filters string array, so the
            // enum values must follow that array's order.
            val itemName = resources?.getStringArray(R.array.filters)?.get(filter)
            // WEEK steps back seven days from now and MONTH one calendar month. TODAY and DELETES
            // use now. ALL and any other value give null, which becomes -1.
            val date: Date? = if (filter == FilterDate.TODAY.value){
                Date()
            }else if (filter == FilterDate.WEEK.value){
                val calendar = Calendar.getInstance(Locale.ROOT)
                calendar.time = Date()
                calendar.add(Calendar.DAY_OF_YEAR, -7) // Subtract 7 days
                calendar.time
            }else if (filter == FilterDate.MONTH.value){
                val calendar = Calendar.getInstance(Locale.ROOT)
                calendar.add(Calendar.MONTH, -1);
                calendar.time
            } else if(filter == FilterDate.DELETES.value){
                Date()
            }
            else {
                null
            }
            // -1 means no lower date bound
            val datebegin = Utility.atStartOfDay(date)?.time ?: -1L
            // A non-empty title picks the title-based queries. The deleted queries take no date,
            // so datebegin only narrows the non-deleted views. A null repository result becomes an
            // empty list.
            val notifications: MutableList<Notification> = if (!notificationTitle.isNullOrEmpty()){
                if (filter == FilterDate.DELETES.value) {
                    dbRepository?.getDeletedNotificationsByPackageNameAndTitle(packageName, notificationTitle) ?: mutableListOf()

                } else {
                    dbRepository?.getNotificationByPackageNameAndTitleDate(packageName, notificationTitle,datebegin) ?: mutableListOf()
                }
            }else {
                if (filter == FilterDate.DELETES.value) {
                    dbRepository?.getDeletedNotificationByPackageName(packageName) ?: mutableListOf()

                } else {
                    dbRepository?.getNotificationsByDate(packageName,datebegin) ?: mutableListOf()
                }
            }

            // The listener is called on the main thread. If none is set when the query finishes,
            // the result is dropped.
            withContext(Dispatchers.Main){
                refreshListener?.onItemResult(itemName, notifications);
            }
        }
    }

    interface RefreshListener{
        fun onItemResult(title: String?, mutableList: MutableList<Notification>)
    }
    companion object : SingletonHolder<RefreshNotifications, Context>(::RefreshNotifications)

}
