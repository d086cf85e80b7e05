/*
 * Shows either the privacy policy or the terms and conditions, selected by the contractType
 * navigation argument. While it is resumed it hides HomeActivity's navigation view, and it shows
 * the view again on pause.
 */
package com.notification.saver.ui.contract

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.notification.saver.R
import com.notification.saver.databinding.DialogFragmentContractBinding
import com.notification.saver.ui.HomeActivity

class ContractDialog : DialogFragment() {
    private var binding : DialogFragmentContractBinding? = null
    companion object{
        /**
         * These values are matched against the contractType argument in onCreateView.
         */
        val PRIVACY_POLICY = 0
        val TERMSANDCONDITION = 1
    }

    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.showNavView(false)
    }

    override fun onPause() {
        super.onPause()
        (activity as? HomeActivity)?.showNavView(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogFragmentContractBinding.inflate(inflater)
        // This is null when the fragment has no arguments bundle; neither branch then matches, and
        // the title and content stay empty.
        val contractType = arguments?.let { ContractDialogArgs.fromBundle(it).contractType }
        var title: String? = ""
        var content: String? = ""
        // Any other contractType value also leaves both texts empty.
        when(contractType) {
            PRIVACY_POLICY -> {
                // Each lookup falls back to an empty string when the fragment is not attached to
                // an activity.
                title = activity?.resources?.getString(R.string.privacy_policy_title)?:""
                content = activity?.resources?.getString(R.string.privacy_policy)?:""
            }
            TERMSANDCONDITION -> {
                title = activity?.resources?.getString(R.string.termsandcondition_title)?:""
                content = activity?.resources?.getString(R.string.termsandcondition)?:""
            }
        }
        binding?.apply {
            tvContentTitle.text = title
            tvContent.text = content
        }
        dialog?.apply {
            // Clears the dialog window's own background, so only the inflated layout is drawn.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        // Returns the root of the binding created above; the binding is kept in a field on the
        // fragment.
        return binding?.root
    }

}
