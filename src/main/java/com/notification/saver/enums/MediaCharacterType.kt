/*
 * Detects which media marker a notification text contains and returns the matching type, or NONE.
 */
package com.notification.saver.enums

//TODO:MEDYALAR İÇİN EKLENİCEK YENİ EMOJİLER GEREKİRSE
enum class MediaCharacterType(var value: String) {

    IMAGE("📷"),
    VIDEO("🎥"),
    GIF("👾 "),
    AUDIO("🎤"),
    NONE("");


    companion object{

        fun GetType(text:String?):MediaCharacterType{

            // The first match wins in IMAGE, VIDEO, GIF, AUDIO order; null text gives NONE, and
            // GIF only matches with its trailing space.
            return when{
                text?.contains(IMAGE.value) == true -> IMAGE
                text?.contains(VIDEO.value) == true -> VIDEO
                text?.contains(GIF.value) == true -> GIF
                text?.contains(AUDIO.value) == true -> AUDIO
                else-> NONE
            }
        }
    }
}
