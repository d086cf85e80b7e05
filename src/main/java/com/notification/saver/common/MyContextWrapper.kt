package com.notification.saver.common

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a context whose configuration uses the given language; a null context or language is
 * wrapped unchanged.
 */
class MyContextWrapper(base: Context?) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context?, language: String?): Context {
            if (context == null || language.isNullOrEmpty()) return MyContextWrapper(context)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(Locale(language))
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
