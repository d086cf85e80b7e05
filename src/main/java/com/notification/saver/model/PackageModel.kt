package com.notification.saver.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * id starts null and count at 0 until set.
 */
@Entity(tableName = "new_Appinfo")
class PackageModel  (
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var packageName: String? = "",
    @Ignore
    var notification_count: Int? = 0
)
