@file:JvmName("ManagerPanelKt")

package com.notification.saver.manager

import java.util.Locale

/**
 * Case-insensitive substring test with Locale.ROOT. A null argument becomes "", which every string
 * contains, so it returns true.
 */
fun String.containsarg(vararg message: String?): Boolean {
    return message.any {
        this.lowercase(Locale.ROOT)
            .contains(
                (it ?: "").lowercase(
                    Locale.ROOT
                )
            )
    }
}
