/*
 * Shows one RecyclerView that mixes installed apps (ApplicationInfo) with native ads, and filters
 * it by a search text. getItemViewType picks the view type from each item's runtime type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then sends ads to
 * Utility.populateNativeAdView and apps to ModelViewHolder.bindItems. bindItems asks the database
 * on the IO dispatcher whether the package is selected, then on the main thread sets the check
 * icon and a click listener that inserts or deletes that package. The filter builds its result
 * list off the main thread, and publishResults swaps appFilterList and redraws.
 */
package com.notification.saver.ui.uygulamalar

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.NativeAd
import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.service.MyApplication
import com.notification.saver.sqlite.DbRepository
import com.notification.saver.sqlite.DbRoomDatabase
import com.notification.saver.viewholder.UnifiedNativeAdViewHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UygulamalarAdapter(val appList: MutableList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {


    /**
     * Must be set before rows are bound: with null the app label shows as "null", no icon is set
     * and the selection lookup is skipped, so the button gets no listener.
     */
    var activity: Context? = null;
    /**
     * Returned by getItemViewType for NativeAd items; every other item gets MENU_ITEM_VIEW_TYPE.
     */
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private var MENU_ITEM_VIEW_TYPE = 0

    /**
     * Starts as the same object as appList; the filter later replaces it with appList itself or a
     * new list, and all positions index this list.
     */
    var appFilterList = appList

    private val dbRepository: DbRepository

    /**
     * Built from the application-wide context, so the repository works even while activity is
     * still null.
     */
    init {
        val initRoom = DbRoomDatabase.getDatabase(MyApplication.applicationContext())
        val dbDao = initRoom.dbDao()
        dbRepository = DbRepository(dbDao)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            val unifiedNativeLayoutView = LayoutInflater.from(parent.context).inflate(
                R.layout.ad_unified,
                parent, false
            )
            UnifiedNativeAdViewHolder(unifiedNativeLayoutView)

        } else if (viewType == MENU_ITEM_VIEW_TYPE) {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_app, parent, false)
            return ModelViewHolder(view)
        } else {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.item_app, parent, false)
            return ModelViewHolder(view)
        }


    }

    /**
     * Counts the filtered list, so positions passed to getItemViewType and onBindViewHolder are
     * positions in appFilterList.
     */
    override fun getItemCount(): Int {
        return appFilterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ModelViewHolder) {
            // Every non-ad item is cast to ApplicationInfo, so the list may hold only
            // ApplicationInfo and NativeAd; anything else throws here.
            val uygulamalarModel: Any = appFilterList.get(holder.adapterPosition)
            holder.bindItems(uygulamalarModel as ApplicationInfo, activity, dbRepository)
        }
        if (holder is UnifiedNativeAdViewHolder) {
            // The safe cast means an ad holder bound to a non-ad item is simply left unfilled.
            val ad = appFilterList[holder.adapterPosition] as? NativeAd
            if (ad != null) {
                Utility.populateNativeAdView(ad, holder.adView)
            }
        }


    }


    /**
     * For example, a list of app, ad, app gives the types 0, 1, 0.
     */
    override fun getItemViewType(position: Int): Int {
        val listItem = appFilterList.get(position)
        return if (listItem is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }

    class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val app_name: TextView = view.findViewById(R.id.app_name)
        val icon_iv: ImageView = view.findViewById(R.id.icon_iv)
        val select_app_btn: ImageView = view.findViewById(R.id.select_app_btn)

        fun bindItems(
            item: ApplicationInfo,
            activity: Context?,
            dbRepository: DbRepository?
        ) {
            // A failing package manager call, such as getApplicationIcon for a package that is
            // gone, is logged, and the row keeps what it showed before.
            try {
                val applicationName =
                    activity?.packageManager?.getApplicationLabel(item)
                app_name.text = applicationName.toString()

                val icon = activity?.packageManager?.getApplicationIcon(item.packageName)
                if (icon != null) {
                    icon_iv.setImageDrawable(icon)
                }
                // Captured by both the lookup coroutine and the click listener, so each click
                // flips it and the next click does the opposite write.
                var isExist = false
                // Marks the row's current package, so a lookup that ends after the row was reused
                // leaves it alone; the listener of the row's earlier package goes at once.
                select_app_btn.tag = item.packageName
                select_app_btn.setOnClickListener(null)


                // Each bind starts its own coroutine scope so the database query runs off the main
                // thread.
                CoroutineScope(Dispatchers.IO).launch {
                    if (activity == null) {
                        return@launch
                    }

                    if (dbRepository != null) {
                        isExist = dbRepository.isSelectAppByPackageName(item.packageName)
                    }
                    // View changes and the listener must be set on the main thread, after the
                    // query result is known.
                    withContext(Dispatchers.Main) {
                        if (select_app_btn.tag != item.packageName) return@withContext
                        Logger.i(Logger.TAG, "Package sttate: " + isExist)
                        if (isExist) {
                            Logger.i(Logger.TAG, "select package: pack:" + item.packageName);
                            // post runs the icon change on the button's own message queue, after
                            // the current work.
                            select_app_btn.post { select_app_btn.setImageResource(R.drawable.ic_checked) }
                            isExist = true
                        } else {
                            select_app_btn.post { select_app_btn.setImageResource(R.drawable.ic_unchecked) }
                        }
                        // Toggles whether notifications of this app are saved
                        select_app_btn.setOnClickListener {
                            // A selected app is removed from the database and shown unchecked; an
                            // unselected one is inserted and shown checked.
                            if (isExist) {
                                if (activity == null) {
                                    return@setOnClickListener
                                }
                                // The delete runs on IO; isExist changes only after the call
                                // returns, and the icon is posted back to the UI thread.
                                CoroutineScope(Dispatchers.IO).launch {
                                    dbRepository?.deleteAppPackage(item.packageName)
                                    isExist = false
                                    select_app_btn.post {
                                        select_app_btn.setImageResource(R.drawable.ic_unchecked)
                                    }
                                }

                            } else {
                                if (activity == null) {
                                    return@setOnClickListener
                                }
                                // The insert follows the same order as the delete: database write,
                                // then flag, then posted icon.
                                CoroutineScope(Dispatchers.IO).launch {
                                    dbRepository?.insertAppData(item.packageName)
                                    isExist = true
                                    select_app_btn.post {
                                        select_app_btn.setImageResource(R.drawable.ic_checked)
                                    }
                                }

                            }
                        }
                    }
                }


            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
            }

        }


    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {


                val charSearch = constraint.toString()
                // Built here on the filter's worker thread; the shown list is swapped only in
                // publishResults, on the main thread.
                val filterList: MutableList<Any>
                // An empty query shows the whole list again, ads included.
                if (charSearch.isEmpty()) {
                    filterList = appList
                } else {
                    val resultList = mutableListOf<Any>()
                    val icount = appList.size;
                    for (i in 0 until icount) {
                        val uygulamalarModel: Any = appList.get(i)


                        // Only package names are searched, case-insensitively and by substring:
                        // "MAIL" matches "org.sample.mail". Ads never match, so search results
                        // hold no ads.
                        if (uygulamalarModel is ApplicationInfo && uygulamalarModel.packageName?.lowercase()
                                ?.contains(charSearch.lowercase()) == true
                        ) {
                            resultList?.add(uygulamalarModel)
                        }


                    }

                    // When nothing matches, a new empty list is published and the view shows no
                    // rows.
                    filterList = if (resultList.isEmpty()) {
                        ArrayList()
                    } else {
                        resultList
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filterList
                return filterResults

            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Runs on the main thread; the values are the list built in performFiltering, or
                // appList itself when the query was empty.
                appFilterList = results?.values as MutableList<Any>
                notifyDataSetChanged()
            }


        }
    }


}
