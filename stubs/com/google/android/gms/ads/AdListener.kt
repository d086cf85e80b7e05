// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// callbacks of an AdLoader.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
