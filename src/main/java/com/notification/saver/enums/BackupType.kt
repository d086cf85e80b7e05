/*
 * Maps stored integer codes to backup notification types and back, via each constant's value
 * field.
 */
package com.notification.saver.enums

//TODO:BU YEDEKLEME EKRANI İÇİN NOTİFİKASYON TİPLERİ
enum class BackupType(var value: Int) {

    BOS(0),
    IMAGE(1),
    VIDEO(2),
    AUDIO(3);


    companion object {
        /**
         * Code 0 and any unknown code return BOS.
         */
        fun GetType(value: Int): BackupType {
            return when (value) {
                0 -> BOS
                1 -> IMAGE
                2 -> VIDEO
                3 -> AUDIO
                else -> BOS
            }
        }
    }
}
