/*
 * Reads the saved profile when the view is created. It sizes the code field to that profile's
 * otpCode and compares what the user enters against it. Navigation goes through the host's
 * ReplaceFragmentListener, and each step is passed the same profile. Completion can come from the
 * field itself or from the validate button.
 */
package com.dev.common.view.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dev.common.R
import com.dev.common.data.FragmentNavKeys
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.CommonUtils
import com.dev.otpview.OnOtpCompletionListener
import com.dev.otpview.OtpView
import com.google.android.material.button.MaterialButton

/**
 * Password reset, second step: the code typed must be the otpCode the server returned to the
 * request step, which the activity saved with the profile. A match moves on to the new password;
 * "resend" goes back to the request step.
 */
class OnBoardConfirmOtpFragment : Fragment(), View.OnClickListener, OnOtpCompletionListener {

    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var oauth: Oauth

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ReplaceFragmentListener, or this cast throws.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.onboard_confirm_otp, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click and completion handlers use this lateinit profile, so they rely on it being
        // loaded here.
        oauth = PrefrenceManager(requireContext()).getProfile()
        view.findViewById<TextView>(R.id.txt_phone).text = oauth.profile?.mobile
        val otpView = view.findViewById<OtpView>(R.id.otp_view)
        // A 6-character saved code makes completion fire at the sixth character; a null or empty
        // code leaves the field's default of 4.
        oauth.profile?.otpCode?.let { if (it.isNotEmpty()) otpView.itemCount = it.length }
        otpView.setOtpCompletionListener(this)
        view.findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.btn_resend).setOnClickListener(this)
        view.findViewById<MaterialButton>(R.id.btn_validate_otp).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.linear_back -> activity?.onBackPressed()
            // Resend returns to the request step and carries the current profile.
            R.id.btn_resend -> replaceFragmentListener.replace(
                FragmentNavKeys.ONBOARD_CONFIRM_OTP, FragmentNavKeys.ONBOARD_REQUEST_0TP, oauth
            )
            // The button checks whatever has been typed, even if it is shorter than the item
            // count.
            R.id.btn_validate_otp ->
                onOtpCompleted(requireView().findViewById<OtpView>(R.id.otp_view).text.toString())
        }
    }

    override fun onOtpCompleted(otp: String) {
        val code = oauth.profile?.otpCode
        // Only the entered text is trimmed, so " 1234" matches a saved "1234"; a null saved code
        // never matches.
        if (code != null && otp.trim() == code) {
            replaceFragmentListener.replace(
                FragmentNavKeys.ONBOARD_CONFIRM_OTP, FragmentNavKeys.ONBOARD_NEW_PASSWORD, oauth
            )
        } else {
            // A mismatch marks the field and shows a toast, and the screen stays where it is.
            requireView().findViewById<OtpView>(R.id.otp_view).error = "Wrong code"
            CommonUtils.toast(context, "Wrong code")
        }
    }

    companion object {
        fun newInstance() = OnBoardConfirmOtpFragment()
    }
}
