/*
 * Shows a single list that mixes notification groups and native ads, and lets the user narrow it
 * by group title. The constructor list is the full set. notificationGroupsFilterList is the set on
 * screen, and every position lookup reads it. getItemViewType picks a row type from each item's
 * class, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills group rows
 * with title, count and icon, or passes ads to Utility for drawing. The filter builds a new list
 * from the full set and swaps it in, after which every row is redrawn.
 */
package com.notification.saver.ui.bildirimler.uygulamaici

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.notification.saver.R
import com.notification.saver.common.FileUtility
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.model.NotificationGroup
import com.notification.saver.viewholder.BasicUnifiedNativeAdViewHolder
import java.util.Locale

class GroupBildirimListAdapter(val notificationGroups: List<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Rows holding a NativeAd get type 1, and every other item gets type 0.
     */
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private val MENU_ITEM_VIEW_TYPE = 0
    /**
     * Starts as the full list and is replaced only in publishResults, so the item count and
     * bindings follow the latest filter.
     */
    var notificationGroupsFilterList: List<Any> = notificationGroups
    /**
     * Group icons are requested through Glide only while this is non-null.
     */
    var activity: Activity? = null

    interface SelectListener {
        fun onClick(title: String?)
    }

    /**
     * Receives the title of a tapped group row; while null, taps do nothing.
     */
    var selectListener: SelectListener? = null

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than 1 falls through to the group row layout, so the last two
        // branches build the same holder.
        if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            val unifiedNativeLayoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.basic_ad_unified, parent, false)
            holder = BasicUnifiedNativeAdViewHolder(unifiedNativeLayoutView)
        } else if (viewType == MENU_ITEM_VIEW_TYPE) {
            val menuItemLayoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.group_notification_item, parent, false)
            holder = ModelViewHolder(menuItemLayoutView)
        } else {
            val menuItemLayoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.group_notification_item, parent, false)
            holder = ModelViewHolder(menuItemLayoutView)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Only NativeAd instances count as ads; a NotificationGroup or any other object gets a
        // group row.
        val recyclerViewItem: Any = notificationGroupsFilterList[position]
        return if (recyclerViewItem is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else MENU_ITEM_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return notificationGroupsFilterList.size
    }

    override fun  onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ModelViewHolder) {
            // An item that is not a NotificationGroup still binds, as an empty title, count 0 and
            // an empty package name.
            val menuItem = notificationGroupsFilterList[holder.adapterPosition] as? NotificationGroup

            holder.bindItems(
                activity,
                menuItem?.title ?: "",
                menuItem?.notification_count ?: 0,
                menuItem?.packageName ?: ""
            )
            holder.itemView.setOnClickListener {
                if (selectListener != null) {
                    // The position is read when the tap happens, not when the row was bound, so a
                    // refiltered list resolves to the current item; getOrNull turns -1 (no
                    // position) into a null title.
                    val item = notificationGroupsFilterList.getOrNull(holder.adapterPosition)
                    val group = item as? NotificationGroup
                    selectListener?.onClick(group?.title)
                }
            }
        }
        if (holder is BasicUnifiedNativeAdViewHolder) {
            Utility.populateBasicNativeAdView(notificationGroupsFilterList[holder.getAdapterPosition()] as? NativeAd, holder.adView)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Filtering always starts from the full constructor list, so widening a query
                // (from "wha" to "wh") brings back rows an earlier filter removed.
                var filteredGroups: List<Any> = notificationGroups
                val searchText: String = constraint.toString()
                val filterResults = FilterResults()
                // An empty query gives the full list back.
                if (searchText.isNotEmpty()) {
                    // Filters the full list by case-insensitive title match
                    filteredGroups = (notificationGroups.filter {
                        it is NotificationGroup && it.title?.lowercase(Locale.ROOT)?.contains(searchText.lowercase(Locale.ROOT))!!
                    })
                }
                // The shown list is swapped only in publishResults, on the main thread.
                filterResults.values = filteredGroups
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // The whole shown list is replaced, so notifyDataSetChanged redraws every row
                // rather than animating changes.
                notificationGroupsFilterList = results?.values as MutableList<Any>
                notifyDataSetChanged()
            }

        }
    }

    class ModelViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up once per holder and reused when the holder is recycled.
         */
        val group_notification_name: TextView = view.findViewById(R.id.group_notification_name)
        val group_notification_count: TextView = view.findViewById(R.id.group_notification_count)
        val icon_iv: ImageView = view.findViewById(R.id.icon_iv)
        fun bindItems(
            activity: Activity?,
            title: String?,
            notificationCount: Int,
            packageName: String
        ) {
            try {
                group_notification_name.text = title
                group_notification_count.text = "" + notificationCount
                activity?.apply {
                    // The icon source comes from FileUtility using the package name and title; the
                    // launcher icon shows while loading and when loading fails.
                    Glide.with(activity).load(FileUtility.getProfilImage(activity,packageName, title))
                        .centerCrop().placeholder(R.mipmap.ic_launcher_round).error(R.mipmap.ic_launcher_round).into(icon_iv)
                }
            } catch(e:Exception){
                // Any exception while binding is logged and swallowed, so a row can be left partly
                // filled.
                Logger.e(Logger.TAG,e)
            }
        }
    }
}
