/*
 * Registers each asset view of a RecyclerView row with the row's NativeAdView so the Google Mobile
 * Ads SDK can fill and track them; the NativeAdView is looked up once and the asset views are
 * attached in init.
 */
package com.notification.saver.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView
import com.notification.saver.R

class UnifiedNativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val adView: NativeAdView? = view.findViewById(R.id.ad_view) as? NativeAdView

    init {
        // The plain cast means the layout must hold an ad_view containing a MediaView with id
        // ad_media, or construction throws.
        adView?.mediaView = adView?.findViewById(R.id.ad_media) as MediaView
        adView?.headlineView = adView?.findViewById(R.id.ad_headline)
        adView?.bodyView = adView?.findViewById(R.id.ad_body)
        adView?.callToActionView = adView?.findViewById(R.id.ad_call_to_action)
        adView?.iconView = adView?.findViewById(R.id.ad_icon)
        adView?.priceView = adView?.findViewById(R.id.ad_price)
        adView?.starRatingView = adView?.findViewById(R.id.ad_stars)
        adView?.storeView = adView?.findViewById(R.id.ad_store)
        adView?.advertiserView = adView?.findViewById(R.id.ad_advertiser)
    }
}
