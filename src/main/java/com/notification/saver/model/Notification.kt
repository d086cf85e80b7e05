/*
 * Room entity for the Notification table, one captured notification per row.
 */
package com.notification.saver.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.notification.saver.sqlite.BoolTextConverter

@Entity(tableName = "Notification")
class Notification (
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var packageName: String? = "",
    var title: String? = "",
    var message: String? = "",
    var icon: Int? = -1,
    var large_icon: ByteArray? = null,
    var date: String? = "",
    @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
    @field:TypeConverters(BoolTextConverter::class)
    var removed: Int? = 0
)
