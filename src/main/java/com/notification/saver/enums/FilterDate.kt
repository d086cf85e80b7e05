package com.notification.saver.enums

// Date filter of the notification lists; value is the position in R.array.filters
enum class FilterDate(var value: Int) {

    ALL(0),
    TODAY(1),
    WEEK(2),
    MONTH(3),
    DELETES(4);


    companion object {
        /**
         * Any value other than 0 to 4 maps to ALL.
         */
        fun GetType(value: Int): FilterDate {
            return when (value) {
                0 -> ALL
                1 -> TODAY
                2 -> WEEK
                3 -> MONTH
                4 -> DELETES
                else -> ALL
            }
        }
    }
}
