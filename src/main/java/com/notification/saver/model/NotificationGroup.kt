/*
 * Plain holder of a package name, title, integer count and icon.
 */
package com.notification.saver.model

class NotificationGroup(
    var packageName: String? = "",
    var title: String? = "",
    var notification_count: Int? = 0,
    var icon: Int? = -1
)
