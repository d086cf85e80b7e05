/*
 * Holds fixed app values: a debug switch that always returns true, a notification limit of 5000,
 * and two forms of a storage tree location.
 */
package com.notification.saver.manager

class Constants {
    companion object {
        fun isDebug() = true
        val  NOTIFICATION_LIMIT = 5000
        val WHATSAPP_URI_CONTENT_PATH = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp"
        val WHATSAPP_PATH = "/tree/primary:Android/media/com.whatsapp/WhatsApp"

    }
}
