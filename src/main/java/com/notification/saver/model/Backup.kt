package com.notification.saver.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.notification.saver.sqlite.BoolTextConverter
import java.io.Serializable

/**
 * A copied media file. secretPath is the app's own copy, downloadPath the copy saved for the user.
 * deleted is 0/1 here and stored as the text 'false'/'true' that DbDao's queries compare with.
 */
@Entity(tableName = "new_Backup")
class Backup(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var notification_id: String? = null,
    @ColumnInfo(name = "filename")
    var name: String? = null,
    var sourcePath: String? = null,
    var secretPath: String? = null,
    var downloadPath: String? = null,
    var blob: ByteArray? = null,
    var type: Int? = null,
    @ColumnInfo(typeAffinity = ColumnInfo.TEXT)
    @field:TypeConverters(BoolTextConverter::class)
    var deleted: Int? = 0,
    var date: String? = null
) : Serializable
