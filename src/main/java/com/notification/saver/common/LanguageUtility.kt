/*
 * Resolves the app language from the device's first system locale, falling back to "en" when that
 * locale is not one of six supported codes. The result is compared with the language saved in
 * SharedPreferencesManager. When they differ it saves the new value and, if a language was already
 * saved, broadcasts a "restartservice" action to Restarter. One instance per process is obtained
 * through the companion's SingletonHolder.
 */
package com.notification.saver.common

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import com.notification.saver.common.Logger.Companion.TAG
import com.notification.saver.helper.SharedPreferencesManager
import com.notification.saver.receiver.Restarter
import com.notification.saver.service.MyApplication

class LanguageUtility private constructor(private var context: Context)  {

    companion object :
        SingletonHolder<LanguageUtility, Context>({ LanguageUtility(it) })

    fun getLanguage(): String {
        var systemLang : String
        var language = "en"
        try {
            systemLang = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0).language
            } else {
                Resources.getSystem().configuration.locale.language
            }

            val currentLang = SharedPreferencesManager(context).getLanguage();
            var supportedLanguages = listOf("de", "en", "fr", "it", "ru", "tr")

            // A device language of "es" is not in the list, so language stays "en"; with "tr"
            // already saved, the code below saves "en" and sends the broadcast.
            if (systemLang in supportedLanguages) language = systemLang

            if (currentLang == language) {
                return language
            } else {
                SharedPreferencesManager(context).changeApplicationLanguage(language)
                // An empty or null saved language marks the first run, so the new value is only
                // saved and no restart broadcast is sent.
                if (!currentLang.isNullOrEmpty()) {
                    var intent = Intent()
                    intent.setAction("restartservice")
                    intent.setClass(MyApplication.applicationContext(), Restarter::class.java)
                    MyApplication.applicationContext().sendBroadcast(intent)
                }
            }

        } catch (e:Exception){
            e.printStackTrace()
            Logger.e(TAG, e)
            // Any failure while reading the locale, the preferences or sending the broadcast
            // returns "en" without saving it.
            return "en"
        }

        return language
    }




}
