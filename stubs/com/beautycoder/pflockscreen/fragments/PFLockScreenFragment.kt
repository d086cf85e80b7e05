// Stand-in for com.beautycoder.pflockscreen (PFLockScreen), which is not served here:
// a small PIN screen built in code. Create mode takes codeLength digits (twice when new code
// validation is on) and hands back their SHA-256 hex; auth mode compares the SHA-256 hex of the
// input with the encoded pin it was given. No fingerprint reader is offered.
package com.beautycoder.pflockscreen.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beautycoder.pflockscreen.PFFLockScreenConfiguration
import com.beautycoder.pflockscreen.viewmodels.KEY_CODE_CREATED
import com.beautycoder.pflockscreen.viewmodels.codePreferences
import java.security.MessageDigest

class PFLockScreenFragment : Fragment() {

    interface OnPFLockScreenCodeCreateListener {
        fun onCodeCreated(encodedCode: String)
        fun onNewCodeValidationFailed()
    }

    interface OnPFLockScreenLoginListener {
        /**
         * This stub never calls onFingerprintSuccessful or onFingerprintLoginFailed because it
         * offers no fingerprint reader, whereas the library calls them when fingerprint use is on.
         */
        fun onCodeInputSuccessful()
        fun onFingerprintSuccessful()
        fun onPinLoginFailed()
        fun onFingerprintLoginFailed()
    }

    private var config: PFFLockScreenConfiguration? = null
    private var encodedPin: String? = null
    private var loginListener: OnPFLockScreenLoginListener? = null
    private var codeCreateListener: OnPFLockScreenCodeCreateListener? = null
    private var leftButtonListener: View.OnClickListener? = null
    private var code = ""
    private var firstCode: String? = null
    private var titleView: TextView? = null
    private var codeView: TextView? = null

    fun setOnLeftButtonClickListener(listener: View.OnClickListener) {
        leftButtonListener = listener
    }

    fun setEncodedPinCode(encodedPinCode: String?) {
        encodedPin = encodedPinCode
    }

    fun setLoginListener(listener: OnPFLockScreenLoginListener) {
        loginListener = listener
    }

    fun setCodeCreateListener(listener: OnPFLockScreenCodeCreateListener) {
        codeCreateListener = listener
    }

    fun setConfiguration(configuration: PFFLockScreenConfiguration) {
        config = configuration
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val config = config ?: return null
        val context = requireContext()
        code = ""
        firstCode = null
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
        val title = TextView(context).apply { text = config.title; gravity = Gravity.CENTER }
        val shown = TextView(context).apply { gravity = Gravity.CENTER }
        titleView = title
        codeView = shown
        root.addView(title)
        root.addView(shown)
        // Keypad rows: 1-9, then the left button, 0 and delete.
        for (row in listOf("123", "456", "789", "L0D")) {
            val line = LinearLayout(context)
            for (key in row) {
                val button = Button(context)
                when (key) {
                    'L' -> {
                        button.text = "?"
                        button.visibility = if (leftButtonListener == null) View.INVISIBLE else View.VISIBLE
                        button.setOnClickListener { leftButtonListener?.onClick(it) }
                    }
                    'D' -> {
                        button.text = "⌫"
                        button.contentDescription = "Delete"
                        button.setOnClickListener { code = code.dropLast(1); showCode() }
                    }
                    else -> {
                        button.text = key.toString()
                        button.setOnClickListener { onDigit(key) }
                    }
                }
                line.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
            root.addView(line)
        }
        // Auth mode checks the code as soon as it is complete; create mode waits for this button.
        if (config.mode == PFFLockScreenConfiguration.MODE_CREATE) {
            root.addView(Button(context).apply { text = config.nextButton; setOnClickListener { submit() } })
        }
        showCode()
        return root
    }

    private fun onDigit(digit: Char) {
        val config = config ?: return
        if (code.length >= config.codeLength) return
        code += digit
        showCode()
        if (config.mode == PFFLockScreenConfiguration.MODE_AUTH && code.length == config.codeLength) submit()
    }

    private fun showCode() {
        val length = config?.codeLength ?: 0
        codeView?.text = "●".repeat(code.length) + "○".repeat(length - code.length)
    }

    private fun submit() {
        val config = config ?: return
        if (code.length != config.codeLength) return
        val entered = code
        code = ""
        showCode()
        if (config.mode == PFFLockScreenConfiguration.MODE_AUTH) {
            if (encode(entered) == encodedPin) loginListener?.onCodeInputSuccessful() else loginListener?.onPinLoginFailed()
            return
        }
        val first = firstCode
        if (config.newCodeValidation && first == null) {
            firstCode = entered
            titleView?.text = config.newCodeValidationTitle
            return
        }
        if (first != null && first != entered) {
            firstCode = null
            titleView?.text = config.title
            codeCreateListener?.onNewCodeValidationFailed()
            return
        }
        codePreferences(requireContext()).edit().putBoolean(KEY_CODE_CREATED, true).apply()
        codeCreateListener?.onCodeCreated(encode(entered))
    }

    /**
     * This stub only makes a SHA-256 hex digest, whereas the library encodes the pin with a key
     * held in the Android keystore.
     */
    private fun encode(code: String): String =
        MessageDigest.getInstance("SHA-256").digest(code.toByteArray()).joinToString("") { "%02x".format(it) }
}
