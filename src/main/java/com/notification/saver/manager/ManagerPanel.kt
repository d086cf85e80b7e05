/*
 * Provides text checks on notification content. FilterWhatsApp returns true only for notifications
 * from the WhatsApp package whose message contains one of eight string resources. It matches them
 * without regard to case through the containsAny extension. ValuesControl returns false only when
 * both title and message are null or empty.
 */
package com.notification.saver.manager

import android.content.Context
import com.notification.saver.R
import java.util.Locale

class ManagerPanel {

    companion object {

        /**
         * Any other package, including NONE, gives false. A null message also gives false.
         */
        fun FilterWhatsApp(context: Context, packageName: String, message: String?): Boolean {
            return when (Packages.GetType(packageName)) {
                Packages.WHATSAPP -> {
                    when {
                        message == null -> false
                        message.containsAny(
                            context.resources.getString(R.string.yeni_mesaj),
                            context.resources.getString(R.string.whatsapp_web),
                            context.resources.getString(R.string.whats_app),
                            context.resources.getString(R.string.kisisinden_mesaj),
                            context.resources.getString(R.string.yedekleme_hazirlaniyor),
                            context.resources.getString(R.string.yedekleme_isleniyor),
                            context.resources.getString(R.string.yedekleme_bitti),
                            context.resources.getString(R.string.yedekleme_durdu)
                        ) -> true
                        else -> false
                    }
                }
                else -> false
            }
        }

        fun ValuesControl(title: String?, message: String?): Boolean {

            // Example: a null title with message "" gives false, while title "" with message "hi"
            // gives true.
            return if (title.isNullOrEmpty() && message.isNullOrEmpty()) {
                false
            }else
                true
        }

    }

}

/**
 * Both sides are lowercased with Locale.ROOT, so the result doesn't depend on the device locale.
 * With no arguments, any returns false.
 */
fun String.containsAny(vararg message: String?): Boolean {
    return message.any {
        this.lowercase(Locale.ROOT)
            .contains(
                (it ?: "").lowercase(
                    Locale.ROOT
                )
            )
    }
}
