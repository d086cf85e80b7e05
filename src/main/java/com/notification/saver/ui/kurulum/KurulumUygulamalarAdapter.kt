/*
 * Shows installed apps, mixed with native ad items, in a RecyclerView that can be filtered by
 * package name, each app row carrying a checkbox icon backed by a stored selection. appList holds
 * every item, and appFilterList is the list actually shown; the view type, the created holder and
 * the binding all follow the runtime type of each entry. The filter builds a new list off the main
 * thread and swaps it in only in publishResults. Each app row reads its selection from the
 * database on IO, then sets the icon and a toggle listener on Main. activity should be set before
 * rows bind, since the selection lookup returns early without it.
 */
package com.notification.saver.ui.kurulum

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

class KurulumUygulamalarAdapter(val appList: MutableList<Any?>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {

    var activity:Context?=null
    var clickListener: ClickListener? =null
    private var dbRepository: DbRepository

    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private val MENU_ITEM_VIEW_TYPE = 0
    /**
     * Starts as the same list object as appList, and an empty query publishes appList itself
     * again, so the full list is shared rather than copied.
     */
    var appFilterList = appList

    init {
        // Built from the application context, so the repository does not depend on activity having
        // been set.
        val dao = DbRoomDatabase.getDatabase(MyApplication.applicationContext()).dbDao()
        dbRepository = DbRepository(dao)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        // Any view type other than the ad type gets the app row layout, so an unexpected type
        // still inflates a usable row.
        when (viewType) {
            UNIFIED_NATIVE_AD_VIEW_TYPE -> {
                val adLayoutView: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_unified, parent, false)
                holder = UnifiedNativeAdViewHolder(adLayoutView)
            }
            MENU_ITEM_VIEW_TYPE -> {
                val menuItemLayoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_kurulum_app, parent, false
                )
                holder = ModelViewHolder(menuItemLayoutView)
            }
            else -> {
                val menuItemLayoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_kurulum_app, parent, false
                )
                holder = ModelViewHolder(menuItemLayoutView)
            }
        }
        return holder
    }


    override fun getItemCount(): Int {
        return appFilterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ModelViewHolder) {

            // Indexes the filtered list, not appList. Every entry that is not a NativeAd reaches
            // this cast, so an entry of any third kind, null included, makes it throw.
            val app = appFilterList[holder.adapterPosition]
            holder.bindItems(app as ApplicationInfo,activity, clickListener,dbRepository)
        }

        if (holder is UnifiedNativeAdViewHolder) {
            // The safe cast gives null rather than throwing if the entry is not an ad.
            val nativeAd: NativeAd? = appFilterList[holder.adapterPosition] as? NativeAd
            Utility.populateNativeAdView(nativeAd, holder.adView)
        }
    }
    /**
     * For a list of [app, ad, app] this returns 0, 1, 0, which onCreateViewHolder maps to app row,
     * ad row, app row.
     */
    override fun getItemViewType(position: Int): Int {
        val recyclerViewItem = appFilterList[position]
        return if (recyclerViewItem is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()

                // Built on the filter's worker thread; the shown list changes only in publishResults.
                val filteredList = if (charString.isEmpty()) {
                    appList
                } else {
                    val newfilteredList: MutableList<Any?> = mutableListOf<Any?>()
                    // Only ApplicationInfo entries can match, so ads vanish from the list whenever
                    // the query is non-empty and return once it is cleared.
                    appList!!.forEach {
                        if(it is ApplicationInfo) {
                            // Matches a case-insensitive substring of the package name: the query
                            // "Mail" keeps "com.example.mail", and an entry with a null package
                            // name is skipped.
                            if (it.packageName?.lowercase()?.contains(charString.lowercase()) == true)
                                newfilteredList.add(it)
                        }
                    }
                    if(newfilteredList.isEmpty()) {
                        mutableListOf<Any?>()
                    } else {
                        newfilteredList
                    }

                }

                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Runs on the main thread, replacing the shown list wholesale and redrawing every
                // row.
                appFilterList  = filterResults?.values as MutableList<Any?>
                notifyDataSetChanged()
            }
        }
    }



    /**
     * Looks up the three row views once, so each later bind only updates them.
     */
    class ModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val app_name: TextView
        val icon_iv: ImageView
        val select_app_btn: ImageView

        init {
            app_name = itemView.findViewById(R.id.app_name)
            icon_iv = itemView.findViewById(R.id.icon_iv)
            select_app_btn = itemView.findViewById(R.id.select_app_btn)
        }

        fun bindItems(item: ApplicationInfo, activity: Context?,clickListener: ClickListener?, dbRepository: DbRepository?) {
            try {
                // The label and icon come from the PackageManager of the context passed in.
                app_name.text = activity?.packageManager?.getApplicationLabel(item).toString()
                activity?.packageManager?.getApplicationIcon(item.packageName)
                    ?.let { icon_iv.setImageDrawable(it) }

                // The selection lookup hits the database, so it runs on the IO dispatcher. Icon
                // and listener changes then switch back to Main.
                // Marks the row's current package, so a lookup that ends after the row was reused
                // leaves it alone; the listener of the row's earlier package goes at once.
                select_app_btn.tag = item.packageName
                select_app_btn.setOnClickListener(null)
                // Each bind starts its own scope, and nothing cancels it when the row is reused,
                // so the tag check on Main is what keeps a stale result off the row.
                CoroutineScope(Dispatchers.IO).launch {
                    var packageState = false

                    activity ?:return@launch
                    if(dbRepository!=null ) {
                        // Comparing with true treats a null result as not selected.
                        packageState = dbRepository.isSelectAppByPackageName(item.packageName) == true
                    }
                    withContext(Dispatchers.Main) {
                        if (select_app_btn.tag != item.packageName) return@withContext
                        Logger.i(Logger.TAG,"Package sttate: $packageState")
                        if (packageState == true) {
                            Logger.i(Logger.TAG,"select package: pack:${item.packageName}")

                            // The icon change is posted to the button's queue, so it runs after
                            // the current main-thread work.
                            select_app_btn.post {
                                select_app_btn.setImageResource(R.drawable.ic_checked)
                            }
                            packageState = true
                        } else{

                            select_app_btn.post {
                                select_app_btn.setImageResource(R.drawable.ic_unchecked)
                            }
                        }

                        // Toggles the stored selection of this package
                        select_app_btn.setOnClickListener {

                            // packageState is captured by this listener and flipped before the
                            // database write starts, so a second quick tap sees the new state and
                            // toggles back even if the first write is still running.
                            if (packageState == true) {

                                activity?.let {
                                    packageState = false
                                    CoroutineScope(Dispatchers.IO).launch {
                                        dbRepository?.deleteAppPackage(item.packageName)
                                        select_app_btn.post {
                                            select_app_btn.setImageResource(R.drawable.ic_unchecked)
                                        }
                                        // Runs on the IO thread after the delete, so the listener
                                        // is not called on the main thread.
                                        clickListener?.onClick()
                                    }
                                }
                            } else{
                                activity?.let {
                                    packageState = true
                                    CoroutineScope(Dispatchers.IO).launch {
                                        dbRepository?.insertAppData(item.packageName)
                                        select_app_btn.post {
                                            select_app_btn.setImageResource(R.drawable.ic_checked)
                                        }
                                        // Called on the IO thread only after the insert has
                                        // finished.
                                        clickListener?.onClick()
                                    }
                                }
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                // Catches only errors thrown while binding, such as the NameNotFoundException
                // getApplicationIcon throws for a package that is gone. Errors inside the launched
                // coroutines happen later and are not caught here.
                Logger.e(Logger.TAG,e)
            }
        }
    }
}
