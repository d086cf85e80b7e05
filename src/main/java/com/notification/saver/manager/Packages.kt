/*
 * Maps an app package name to one of three known apps by exact match. Any other name gives NONE.
 */
package com.notification.saver.manager

enum class Packages(var value: String) {

    NONE(""),
    WHATSAPP("com.whatsapp"),
    INSTAGRAM("com.instagram.android"),
    SKYPE("com.skype.raider");

    companion object {

        /**
         * The match is case-sensitive and exact, so "com.whatsapp.w4b" gives NONE.
         */
        fun GetType(packageName: String): Packages {
            return if (packageName == WHATSAPP.value)
                WHATSAPP
            else if (packageName == INSTAGRAM.value)
                INSTAGRAM
            else if (packageName == SKYPE.value)
                SKYPE
            else
                NONE
        }
    }
}
