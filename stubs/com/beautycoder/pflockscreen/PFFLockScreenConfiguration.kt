// Stand-in for com.beautycoder.pflockscreen (PFLockScreen), which is not served here:
// the settings of the PIN screen that PFLockScreenFragment draws.
package com.beautycoder.pflockscreen

import android.content.Context

class PFFLockScreenConfiguration(
    val title: String,
    val codeLength: Int,
    val nextButton: String,
    val newCodeValidation: Boolean,
    val newCodeValidationTitle: String,
    val mode: Int
) {

    companion object {
        const val MODE_CREATE = 0
        const val MODE_AUTH = 1
    }

    class Builder(context: Context) {
        private var title = ""
        private var codeLength = 4
        private var nextButton = ""
        private var newCodeValidation = false
        private var newCodeValidationTitle = ""
        private var mode = MODE_CREATE

        fun setTitle(title: String) = apply { this.title = title }
        fun setCodeLength(codeLength: Int) = apply { this.codeLength = codeLength }
        fun setNextButton(nextButton: String) = apply { this.nextButton = nextButton }
        fun setNewCodeValidation(newCodeValidation: Boolean) = apply { this.newCodeValidation = newCodeValidation }
        fun setNewCodeValidationTitle(title: String) = apply { this.newCodeValidationTitle = title }

        // No fingerprint reader is offered by this stand-in, so the wish is not kept.
        fun setUseFingerprint(useFingerprint: Boolean) = this
        fun setMode(mode: Int) = apply { this.mode = mode }

        fun build() = PFFLockScreenConfiguration(title, codeLength, nextButton, newCodeValidation, newCodeValidationTitle, mode)
    }
}
