// Stand-in for com.beautycoder.pflockscreen (PFLockScreen), which is not served here:
// tells whether a PIN code was ever created by PFLockScreenFragment (a flag in its own SharedPreferences).
package com.beautycoder.pflockscreen.viewmodels

import android.app.ActivityThread
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class PFResult<T>(val error: Exception?, val result: T?)

internal const val KEY_CODE_CREATED = "code_created"

internal fun codePreferences(context: Context): SharedPreferences =
    context.getSharedPreferences("pflockscreen_stand_in", Context.MODE_PRIVATE)

class PFPinCodeViewModel {

    // The caller gives no Context, so the running application's one is used.
    fun isPinCodeEncryptionKeyExist(): LiveData<PFResult<Boolean>> {
        val application: Context = ActivityThread.currentApplication()
        return MutableLiveData(PFResult(null, codePreferences(application).getBoolean(KEY_CODE_CREATED, false)))
    }
}
