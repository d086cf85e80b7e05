/*
 * Base for AdapterView selection listeners that forwards each selected position to onItemResult
 * and clears the shared ISFILTER flag when the selection becomes empty.
 */
package com.notification.saver.common

import android.content.Context
import android.view.View
import android.widget.AdapterView

abstract class OnItemSelectedListener(
    var context: Context?,
    var packageName: String?,
    var notificationTitle: String?,
) : AdapterView.OnItemSelectedListener {
    companion object {
        /**
         * Lives in the companion, so one flag is shared by every subclass instance.
         */
        var ISFILTER = false
    }

    abstract fun onItemResult(position: Int)

    override fun onNothingSelected(parent: AdapterView<*>?) {
        ISFILTER = false
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onItemResult(position)
    }
}
