// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// native ad options; the app sets none.
package com.google.android.gms.ads.nativead

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
