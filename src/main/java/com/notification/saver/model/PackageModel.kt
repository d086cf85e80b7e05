package com.notification.saver.model

/**
 * id starts null and count at 0 until set.
 */
class PackageModel  (
    var id: Int? = null,
    var packageName: String? = "",
    var notification_count: Int? = 0
)
