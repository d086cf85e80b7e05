// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the frame of a native ad that knows its asset views.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var storeView: View? = null
    var advertiserView: View? = null
    var mediaView: MediaView? = null

    // No ad service records impressions or clicks here, so there is nothing to register.
    fun setNativeAd(nativeAd: NativeAd) {}
}
