/*
 * Callback interface reporting a checked setup step as a KurulumType, which may be null.
 */
package com.notification.saver.ui.kurulum

import com.notification.saver.enums.KurulumType

interface  CheckListener {
    fun onCheck(kurulumType: KurulumType?)
}
