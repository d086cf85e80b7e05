/*
 * Shows a mixed list of app entries and native ads in a RecyclerView and filters it by package
 * name. appList holds the full data, while appFilterList is what the adapter counts, types and
 * binds. appFilterList starts as appList and is replaced by each filter result. Each position gets
 * an ad row or an app row depending on whether its item is a NativeAd. App rows show the label,
 * notification count and icon through the activity's package manager, and report taps to
 * selectListener.
 */
package com.notification.saver.ui.bildirimler.seciliuygulamalar

import android.app.Activity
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
import com.notification.saver.model.PackageModel
import com.notification.saver.service.MyApplication
import com.notification.saver.viewholder.UnifiedNativeAdViewHolder

import java.util.Locale

class SecilenUygulamalarListesiAdapter(val appList : MutableList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * This starts as the same list object as appList, so changes to either show in both until a
     * filter publishes a separate list.
     */
    var appFilterList = appList
    var activity: Activity ?= null
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private var MENU_ITEM_VIEW_TYPE = 0
    var selectListener: SelectListener? = null

    interface SelectListener {
        fun onClick(packageModel: PackageModel?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            val unifiedNativeLayoutView = LayoutInflater.from(parent.context).inflate(
                R.layout.ad_unified, parent, false)
            UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
        } else if (viewType == MENU_ITEM_VIEW_TYPE) {
            val menuItemLayoutView = LayoutInflater.from(parent.context).inflate(
                R.layout.secilen_item_app, parent, false)
            ModelViewHolder(menuItemLayoutView)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.secilen_item_app, parent, false)
            ModelViewHolder(v)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that isn't a NativeAd, including objects other than PackageModel, gets the app
        // row type.
        return if (appFilterList[position] is NativeAd) UNIFIED_NATIVE_AD_VIEW_TYPE
        else MENU_ITEM_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return appFilterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ModelViewHolder) {
            val item = appFilterList[holder.adapterPosition]
            holder.bindItems(item as? PackageModel, activity)
            holder.itemView.setOnClickListener {
                // The position is read when the tap happens, not when the row was bound, so the
                // tap reports whatever item sits at that row now. An item that isn't a
                // PackageModel is passed as null.
                selectListener?.onClick(appFilterList[holder.adapterPosition] as? PackageModel)
            }
        }

        // The ad item is cast safely, so a non-NativeAd item at this position reaches
        // populateNativeAdView as null.
        if (holder is UnifiedNativeAdViewHolder) Utility.populateNativeAdView(appFilterList[holder.getAdapterPosition()] as? NativeAd,
            holder.adView
        )
    }

    class ModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val app_name = view.findViewById<TextView>(R.id.app_name)
        val app_notification_count = view.findViewById<TextView>(R.id.app_notification_count)
        val icon_iv = view.findViewById<ImageView>(R.id.icon_iv)

        fun bindItems(item: PackageModel?, activity: Activity?) {
            try {
                // When no app info comes back, the method returns before touching the views, so a
                // recycled row keeps the text and icon of its previous item.
                val ai = Utility.getAppInfo(activity, item?.packageName) ?: return
                // If the package manager yields no label, the package name is shown followed by a
                // string resource.
                app_name.text = activity?.packageManager?.getApplicationLabel(ai)?.toString() ?: (item?.packageName + " " + MyApplication().resources.getString(R.string.bulunamadi))
                app_notification_count.text = "" + item?.notification_count
                val packageName = item?.packageName
                val icon =
                    if (packageName != null) activity?.packageManager?.getApplicationIcon(packageName) else null
                // When no icon is found, icon_iv keeps whatever drawable it already had.
                if (icon != null) {
                    icon_iv.setImageDrawable(icon)
                }
            } catch (ee: Exception) {
                // Any exception here, such as an uninstalled package during the icon lookup, is
                // only logged, which can leave the row partly updated.
                Logger.e(Logger.TAG, ee)
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                // Built here on the filter's worker thread; the shown list is swapped only in
                // publishResults, on the main thread.
                val filterList: MutableList<Any>
                if (charString.isEmpty()) {
                    // An empty query returns the full appList, ads included.
                    filterList = appList
                } else {
                    val filteredList: MutableList<Any> = java.util.ArrayList()
                    // A non-empty query keeps only PackageModel entries whose package name
                    // contains the query, ignoring case. For example, "Whats" matches
                    // "com.whatsapp". Ads and entries with a null package name are dropped.
                    for (modelApp in appList) {
                        if (modelApp is PackageModel) {
                            val bool = modelApp.packageName?.lowercase(Locale.ROOT)
                                ?.contains(charString.lowercase(Locale.ROOT)) ?: false
                            if (bool) {
                                filteredList.add(modelApp)
                            }
                        }
                    }
                    filterList = if (filteredList.isEmpty()) ArrayList() else filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = filterList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Swapping the list and calling notifyDataSetChanged redraws every row, because no
                // per-item change set is computed.
                appFilterList = filterResults?.values as MutableList<Any>
                notifyDataSetChanged()
            }
        }
    }
}
