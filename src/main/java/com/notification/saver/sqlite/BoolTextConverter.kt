package com.notification.saver.sqlite

import androidx.room.TypeConverter

/**
 * Stores a 0/1 flag as the text 'false'/'true', the form DbDao's queries compare with.
 */
class BoolTextConverter {
    @TypeConverter
    fun toText(value: Int?): String? = value?.let { if (it == 0) "false" else "true" }

    @TypeConverter
    fun toInt(value: String?): Int? = value?.let { if (it == "true") 1 else 0 }
}
