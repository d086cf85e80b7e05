// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// a native ad loader that never gets an ad: each load reports onAdFailedToLoad on the main looper.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(private val adListener: AdListener?) {

    var isLoading = false
        private set

    fun loadAd(adRequest: AdRequest) {
        loadAds(adRequest, 1)
    }

    fun loadAds(adRequest: AdRequest, maxNumberOfAds: Int) {
        isLoading = true
        failLoadLater { error ->
            isLoading = false
            adListener?.onAdFailedToLoad(error)
        }
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        // No ad ever arrives, so the listener is never called.
        fun forNativeAd(listener: (NativeAd) -> Unit) = this
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun build() = AdLoader(adListener)
    }
}
