package com.notification.saver.common

import android.view.View

/**
 * Shows or hides a view. The visibility changes at once; showing also fades the view in.
 */
class AnimUtility {
    companion object {
        private const val DURATION = 250L

        fun HideAnim(view: View?) {
            InvisibleAnimation(view)
        }

        fun VisibleAnimation(view: View?) {
            if (view == null || view.visibility == View.VISIBLE) return
            view.visibility = View.VISIBLE
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(DURATION).start()
        }

        fun InvisibleAnimation(view: View?) {
            if (view == null) return
            view.animate().cancel()
            view.alpha = 1f
            view.visibility = View.GONE
        }
    }
}
