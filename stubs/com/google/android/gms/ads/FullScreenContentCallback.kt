// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// callbacks of a shown full-screen ad (never called: no ad is ever loaded).
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}
