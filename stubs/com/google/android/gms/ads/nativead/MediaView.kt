// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served here:
// the frame that shows a native ad's image or video (stays empty).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
