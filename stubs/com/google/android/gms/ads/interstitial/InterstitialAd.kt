// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// no interstitial ad is ever loaded: load reports onAdFailedToLoad on the main looper.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.failLoadLater

abstract class InterstitialAd {
    abstract var fullScreenContentCallback: FullScreenContentCallback?
    abstract fun show(activity: Activity)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            failLoadLater { loadCallback.onAdFailedToLoad(it) }
        }
    }
}
