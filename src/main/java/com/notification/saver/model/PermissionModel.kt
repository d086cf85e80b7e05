/*
 * Holds one permission entry with texts, an allow flag and a PermissionType; the secondary
 * constructor leaves id at -1 and isAllow false.
 */
package com.notification.saver.model

import com.notification.saver.enums.PermissionType

class PermissionModel(
        var id: Int? = -1 ,
        var title: String? = "" ,
        var message: String? = "" ,
        var isAllow :Boolean ?= false ,
        var permissionType : PermissionType
) {
    constructor(text: String?, aciklama: String?, type: PermissionType) : this(title = text, message = aciklama, permissionType = type)
}
