// Stand-in for br.com.simplepass:loading-button-android, which is not served here:
// a Button with a progress state ("…", disabled), a done state (fill colour + icon) and a revert
// to how it looked before, without the library's morphing animations.
package br.com.simplepass.loadingbutton.customViews

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CircularProgressButton : AppCompatButton {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var savedText: CharSequence? = null
    private var savedBackground: Drawable? = null

    fun startAnimation(onDone: () -> Unit) {
        savedText = text
        savedBackground = background
        isEnabled = false
        text = "…"
        post { onDone() }
    }

    fun doneLoadingAnimation(fillColor: Int, bitmap: Bitmap) {
        text = ""
        setBackgroundColor(fillColor)
        setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(resources, bitmap), null, null, null)
    }

    fun revertAnimation(onDone: () -> Unit) {
        text = savedText
        background = savedBackground
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        isEnabled = true
        onDone()
    }
}
