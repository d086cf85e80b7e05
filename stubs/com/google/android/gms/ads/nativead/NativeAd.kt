// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the assets of a native ad, as the app reads them (no native ad is ever loaded).
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?
    abstract val price: String?
    abstract val store: String?
    abstract val starRating: Double?
    abstract val advertiser: String?

    abstract class Image {
        abstract val drawable: Drawable?
    }
}
