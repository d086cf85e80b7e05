/*
 * Shows a mixed list of saved notifications and native ads in a RecyclerView and lets it be
 * narrowed by a text filter. getItemViewType picks a view type from each element's runtime class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder and wires
 * its clicks to an optional SelectListener. Every read goes through notificationsFilterList, which
 * setNotifications and the filter's publishResults replace. List changes from setNotifications
 * reach the screen only after a notify call.
 */
package com.notification.saver.ui.bildirimler.bildirimdetay

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.notification.saver.R
import com.notification.saver.common.Logger
import com.notification.saver.common.Utility
import com.notification.saver.enums.MediaCharacterType
import com.notification.saver.manager.Packages
import com.notification.saver.model.Notification
import com.notification.saver.model.NotificationGroup
import com.notification.saver.viewholder.BasicUnifiedNativeAdViewHolder
import java.util.Locale

class BildirimListesiAdapter(val notifications: MutableList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    Filterable {

    /**
     * Starts as the same list object passed to the constructor, not a copy, and is the only list
     * the adapter displays.
     */
    var notificationsFilterList: MutableList<Any> = notifications
    var selectListener: SelectListener? = null
    var activity: Activity? = null

    /**
     * The ad type is 1 and every other element uses 0, so getItemViewType never returns another
     * value.
     */
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private var MENU_ITEM_VIEW_TYPE = 0

    /**
     * Does not notify the RecyclerView, so the new list appears only after a later notify call.
     */
    fun setNotifications(notifications: MutableList<Any>) {
        this.notificationsFilterList = notifications
    }

    /**
     * The final else branch builds the same ModelViewHolder as type 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            val unifiedNativeLayoutView = LayoutInflater.from(parent.context)
                .inflate(R.layout.basic_ad_unified, parent, false)
            BasicUnifiedNativeAdViewHolder(unifiedNativeLayoutView)
        } else if (viewType == MENU_ITEM_VIEW_TYPE) {
            val historyView = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            ModelViewHolder(historyView)
        } else {
            val defaultView = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            ModelViewHolder(defaultView)
        }
    }

    /**
     * A NativeAd element gives type 1; a Notification, a NotificationGroup or any other class
     * gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (notificationsFilterList[position] is NativeAd) UNIFIED_NATIVE_AD_VIEW_TYPE else MENU_ITEM_VIEW_TYPE
    }

    override fun getItemCount(): Int = notificationsFilterList.size

    /**
     * Listeners are set again on every bind, so a recycled holder's clicks refer to the item now
     * shown. An element that is not a Notification casts to null, and that null reaches bindItems
     * and the listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ModelViewHolder) {
            val model = notificationsFilterList[holder.adapterPosition] as? Notification
            holder.bindItems(model)

            // Medya butonuna tıklama
            holder.notification_image.setOnClickListener {
                // All three media buttons send the same message and date, so the listener receives
                // no indication of which button was clicked.
                selectListener?.mediaClick(model?.message, model?.date)
            }
            holder.notification_mobile_video.setOnClickListener {
                selectListener?.mediaClick(model?.message, model?.date)
            }
            holder.notification_mobile_audio.setOnClickListener {
                selectListener?.mediaClick(model?.message, model?.date)
            }

            // Genel tıklama
            holder.itemView.setOnClickListener {
                selectListener?.onClick(model)
            }
        }

        if (holder is BasicUnifiedNativeAdViewHolder) {
            Utility.populateBasicNativeAdView(
                notificationsFilterList[holder.adapterPosition] as? NativeAd,
                holder.adView
            )
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread.
     */
    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val charString = constraint.toString()
            // Non-empty text keeps only NotificationGroup elements whose title contains it, with
            // both lowercased by Locale.ROOT. For example, "Ali" matches the title "ali veli".
            // Empty text returns the current list unchanged.
            if (charString.isNotEmpty()) {
                val filteredList = ArrayList<Any>()
                for (item in notificationsFilterList) {
                    if (item is NotificationGroup) {
                        if (item.title?.lowercase(Locale.ROOT)?.contains(charString.lowercase(Locale.ROOT))!!) {
                            filteredList.add(item)
                        }
                    }
                }
                notificationsFilterList = filteredList
            }
            val filterResults = FilterResults()
            filterResults.values = notificationsFilterList
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Replaces the displayed list and redraws every row.
            notificationsFilterList = results?.values as MutableList<Any>
            notifyDataSetChanged()
        }
    }

    class ModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val notification_message: TextView = itemView.findViewById(R.id.notification_message)
        val notification_date: TextView = itemView.findViewById(R.id.notification_date)
        val iv_remove_icon: ImageView = itemView.findViewById(R.id.iv_remove_icon)
        val notification_image: Button = itemView.findViewById(R.id.notification_image)
        val notification_mobile_video: Button = itemView.findViewById(R.id.notification_mobile_video)
        val notification_mobile_audio: Button = itemView.findViewById(R.id.notification_mobile_audio)

        /**
         * Any exception thrown while binding is logged, so a malformed item does not stop the list
         * from drawing.
         */
        fun bindItems(notification: Notification?) {
            try {
                notification_message.text = notification?.message
                // A date that is not numeric parses to null before being formatted.
                notification_date.text = Utility.getDate(notification?.date?.toLongOrNull(), "dd/MM HH:mm")

                // INVISIBLE keeps the icon's space, so the row layout does not shift between
                // removed and kept items.
                if (notification?.removed == REMOVED) {
                    iv_remove_icon.visibility = View.VISIBLE
                } else {
                    iv_remove_icon.visibility = View.INVISIBLE
                }

                checkAndShowMedia(notification)
            } catch (e: Exception) {
                Logger.e(Logger.TAG, e)
            }
        }

        private fun checkAndShowMedia(notification: Notification?) {
            // The media check runs only when packageName equals Packages.WHATSAPP.value.
            if (Packages.WHATSAPP.value != notification?.packageName) return

            // Tüm butonları gizle, sonra uygun olanı göster
            notification_image.visibility = View.GONE
            notification_mobile_video.visibility = View.GONE
            notification_mobile_audio.visibility = View.GONE

            // A null message is checked as an empty string. GIF shares the video button, and other
            // types leave all three buttons hidden.
            when (MediaCharacterType.GetType(notification?.message ?: "")) {
                MediaCharacterType.IMAGE -> notification_image.visibility = View.VISIBLE
                MediaCharacterType.VIDEO -> notification_mobile_video.visibility = View.VISIBLE
                MediaCharacterType.GIF -> notification_mobile_video.visibility = View.VISIBLE
                MediaCharacterType.AUDIO -> notification_mobile_audio.visibility = View.VISIBLE
                else -> {}
            }
        }
    }

    /**
     * onClick receives the row's model, and mediaClick receives the message and date of a row
     * whose media button was tapped.
     */
    interface SelectListener {
        fun onClick(notification: Notification?)
        fun mediaClick(message: String?, date: String?)
    }

    companion object {
        /**
         * bindItems compares Notification.removed against this value to show the removed icon.
         */
        val REMOVED = 1
    }
}
