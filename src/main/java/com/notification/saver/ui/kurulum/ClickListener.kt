/*
 * Callback interface with a single argument-free click method.
 */
package com.notification.saver.ui.kurulum

interface  ClickListener {
    fun onClick()
}
