/*
 * Gathers what one notification exposes for wearables: the posting package, its extras, tag and
 * content intent, which are set one by one. Reply inputs and extra pages are kept in mutable lists
 * that callers fill through the getters.
 */
package com.notification.saver.service.wear

import android.app.Notification
import android.app.PendingIntent
import android.os.Bundle
import androidx.core.app.RemoteInput

/**
 * What a notification offers a wearable: its reply inputs, extra pages, extras, tag and content
 * intent.
 */
class NotificationWear {
    private var packageName: String? = null
    private val remoteInputs: MutableList<RemoteInput> = mutableListOf()
    private val pages: MutableList<Notification> = mutableListOf()
    private var bundle: Bundle? = null
    private var tag: String? = null
    private var pendingIntent: PendingIntent? = null

    fun setPackageName(packageName: String?) {
        this.packageName = packageName
    }

    /**
     * Hands out the live list, which is never null despite the nullable type, so adding to it
     * changes this object.
     */
    fun getRemoteInputs(): MutableList<RemoteInput>? = remoteInputs

    fun getPages(): MutableList<Notification> = pages

    fun setBundle(bundle: Bundle?) {
        this.bundle = bundle
    }

    fun setTag(tag: String?) {
        this.tag = tag
    }

    fun setPendingIntent(pendingIntent: PendingIntent?) {
        this.pendingIntent = pendingIntent
    }
}
