package com.notification.saver.model

/**
 * id defaults to null; large_icon holds raw bytes or null.
 */
class Notification (
    var id: Int? = null,
    var packageName: String? = "",
    var title: String? = "",
    var message: String? = "",
    var icon: Int? = -1,
    var large_icon: ByteArray? = null,
    var date: String? = "",
    var removed: Int? = 0
)
