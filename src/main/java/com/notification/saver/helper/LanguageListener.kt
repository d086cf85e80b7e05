/*
 * Callback contract for classes that react to a chosen language string.
 */
package com.notification.saver.helper

interface LanguageListener {

    fun updateLanguage(language:String)
}
