package com.notification.saver.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Opens the device maker's auto-start settings where the device has such a screen, and records
 * that the user was sent there.
 */
class AutoStartHelper private constructor() {

    companion object {
        @JvmField
        val instance = AutoStartHelper()

        fun getInstance(): AutoStartHelper = instance

        // Auto-start screens of a few makers (package, activity)
        private val AUTO_START_COMPONENTS = listOf(
            "com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity",
            "com.letv.android.letvsafe" to "com.letv.android.letvsafe.AutobootManageActivity",
            "com.huawei.systemmanager" to "com.huawei.systemmanager.optimize.process.ProtectActivity",
            "com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity",
            "com.vivo.permissionmanager" to "com.vivo.permissionmanager.activity.BgStartUpManagerActivity",
            "com.asus.mobilemanager" to "com.asus.mobilemanager.entry.FunctionActivity"
        )
    }

    fun getAutoStartPermission(context: Context) {
        for ((packageName, activityName) in AUTO_START_COMPONENTS) {
            try {
                context.startActivity(Intent().setComponent(ComponentName(packageName, activityName)))
                break
            } catch (e: Exception) {
                // Not this maker's device (ActivityNotFoundException) or the screen is closed to
                // other apps (SecurityException): try the next one.
            }
        }
        SharedPreferencesManager(context).save(SharedKey.PREF_KEY_APP_AUTO_START, true)
    }
}
