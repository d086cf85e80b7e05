package com.notification.saver.enums

// Permissions listed on the setup screen's permissions page
enum class PermissionType {
    AUTOSTART,
    MULTIMEDIA,
    READNOTIFICATION,
    POSTNOTIFICATION,
    WHATSAPPURI
}
