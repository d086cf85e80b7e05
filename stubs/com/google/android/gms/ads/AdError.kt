// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the error given when an ad cannot be loaded or shown.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

// Every load ends here, on the main looper: no ad service is served.
internal fun failLoadLater(report: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post { report(LoadAdError(0, "No ad service here")) }
}
