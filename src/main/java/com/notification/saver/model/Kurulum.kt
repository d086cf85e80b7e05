/*
 * Plain holder for a titled message with icon, tint, button flag and a KurulumType, defaulting to
 * BOS.
 */
package com.notification.saver.model

import com.notification.saver.enums.KurulumType

class Kurulum(
    var id: Int? = -1,
    var title: String? = "",
    var message: String? = "",
    var icon: Int? = -1,
    var tintColor: Int? = -1,
    var btn: Boolean = false,
    var type: KurulumType? = KurulumType.BOS
)
