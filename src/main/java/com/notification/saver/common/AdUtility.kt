package com.notification.saver.common

class AdUtility {
    companion object {
        // HomeActivity shows the interstitial when its counter (starting at 24) reaches this value
        const val AD_INTERSTITIAL = 25

        /**
         * Native ads to request for a list: one per five items, at least 1 and at most 5 (the
         * AdLoader.loadAds limit).
         */
        fun getAdNativeSize(listSize: Int): Int {
            return (listSize / 5).coerceIn(1, 5)
        }

        /**
         * Items between two ads, chosen so that every requested ad fits inside the list; at least 1.
         */
        fun getAdNativeOffset(listSize: Int): Int {
            return (listSize / (getAdNativeSize(listSize) + 1)).coerceAtLeast(1)
        }
    }
}
