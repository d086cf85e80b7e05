package com.notification.saver.ui.backup

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.notification.saver.R
import com.notification.saver.common.Utility
import com.notification.saver.model.Backup
import com.notification.saver.model.PackageModel
import com.notification.saver.viewholder.UnifiedNativeAdViewHolder
import java.util.Locale

/**
 * appFilterList is what the list shows and counts; appList keeps every item and is what the search
 * runs over.
 */
class NativeAdListAdapter(val appList: MutableList<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private var MENU_ITEM_VIEW_TYPE = 0
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    var appFilterList: MutableList<Any> = ArrayList()
    var activity: Activity? = null


    /**
     * Both names point at one list object, so a change to either shows in the other until a search
     * puts a new list in appFilterList.
     */
    init {
        appFilterList = appList
    }

    // Similar to onCreateViewHolder in a typical RecyclerView Adapter. Determine which
// type of View to inflate based on the view type.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Both view types get an ad_unified holder, so every row takes the
        // UnifiedNativeAdViewHolder branch in onBindViewHolder.
        return if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            val unifiedNativeLayoutView = layoutInflater.inflate(
                R.layout.ad_unified,
                parent, false
            )
            UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
        } else {
            val listItemLayoutView = layoutInflater.inflate(
                R.layout.ad_unified,
                parent, false
            )
            UnifiedNativeAdViewHolder(listItemLayoutView)
        }
    }

    // Return an integer that represents the view type of this index, based on whether
// the item is a native ad.
    override fun getItemViewType(position: Int): Int {
        val recyclerViewItem = appList[position]
        return if (recyclerViewItem is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }
    override fun getItemCount(): Int {
        return appFilterList.size
    }

    // Similar to onBindViewHolder in a typical RecyclerView Adapter. For Google, populate a Google
// ad if the View Holder is of type UnifiedNativeAdViewHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is UnifiedNativeAdViewHolder -> {
                // The safe cast passes null to populateNativeAdView for any item that is not a
                // NativeAd.
                val recyclerViewItem = appFilterList[holder.adapterPosition]

                Utility.populateNativeAdView(
                    recyclerViewItem as? NativeAd,
                    holder.adView
                )
            }

        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence?): FilterResults {

                val charString = charSequence.toString()
                // Runs on a worker thread, so the shown appFilterList is only replaced in
                // publishResults. An empty query gives back the full list, the same object as appList.
                val shown: MutableList<Any>
                if (charString.isEmpty()) {
                    shown = appList
                } else {
                    val filteredList = ArrayList<Any>()
                    for (model in appList) {

                        // Only PackageModel items can match a search, so ads and all other items
                        // drop out of any filtered result.
                        if (model is PackageModel) {
                            // Items whose app info cannot be found are skipped, not matched.
                            val applicationInfo =
                                Utility.getAppInfo(
                                    activity,
                                    model.packageName
                                ) ?: continue
                            val title =
                                activity?.packageManager?.getApplicationLabel(applicationInfo)
                                    .toString().lowercase(Locale.ROOT)
                            // Both sides are lowercased with Locale.ROOT, so the match ignores
                            // case; "MAIL" matches the label "My Mail App".
                            if (title.contains(charString.lowercase(Locale.ROOT))) {
                                filteredList.add(model)
                            }
                        }
                    }
                    shown = filteredList.ifEmpty {
                        ArrayList()
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = shown
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // The new list replaces the old one and the whole list is redrawn.
                appFilterList = filterResults?.values as MutableList<Any>
                notifyDataSetChanged()
            }
        }
    }


    /**
     * While both names point at one list, this clears that one list twice, which is harmless.
     */
    fun deleteAll() {
        appFilterList.clear()
        appList.clear()
        notifyDataSetChanged()
    }

    interface SelectListener {

        fun onClick(backup: Backup)
    }
}
