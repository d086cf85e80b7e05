/*
 * Single-method callback that receives a tapped row's adapter position and view.
 */
package com.notification.saver.generic

import android.view.View

fun interface OnItemClickListener {
    fun onItemClicked(position: Int, view: View)
}
