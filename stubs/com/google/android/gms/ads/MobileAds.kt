// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// there is no ad service to start, so initialize only reports that it is done, on the main looper.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {
        Handler(Looper.getMainLooper()).post { listener() }
    }
}
