/*
 * Plain holder pairing an id, package name and string count.
 */
package com.notification.saver.model

class GroupNotification(
    var id: Int? = -1,
    var packageName: String? = "",
    var notification_count: String? = ""
)
