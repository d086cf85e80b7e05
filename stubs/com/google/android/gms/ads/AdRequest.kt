// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// a request carries nothing, as no ad is ever loaded.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
