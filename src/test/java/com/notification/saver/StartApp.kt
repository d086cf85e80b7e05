package com.notification.saver

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.notification.saver.helper.SharedKey
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.ui.HomeActivity
import com.notification.saver.ui.kurulum.KurulumActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app the way a phone would and prints what the screen shows, Robolectric being the host:
 * `mvn -B test -Dtest=StartApp` opens the launcher (KurulumActivity) as a fresh install;
 * `-Dstart=home` opens HomeActivity as an installed app.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val home = System.getProperty("start") == "home"
        if (home) SharedPreferencesManager(RuntimeEnvironment.getApplication()).save(SharedKey.INSTALL, true)
        val activity: Activity = Robolectric.buildActivity(
            if (home) HomeActivity::class.java else KurulumActivity::class.java
        ).setup().get()
        ShadowLooper.idleMainLooper()
        val lines = mutableListOf<String>()
        show(activity.window.decorView, lines)
        println("== ${activity.javaClass.simpleName}\n" + lines.joinToString("\n"))
        assertTrue(lines.isNotEmpty())
    }

    private fun show(view: View, lines: MutableList<String>) {
        // Only what lies inside the window: the pager's other pages stay off screen.
        if (view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect())) return
        when (view) {
            is Button -> lines.add("[${view.text}]")
            is TextView -> if (view.text.isNotBlank()) lines.add(view.text.toString())
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i), lines)
        }
    }
}
