/*
 * Collects a phone number through a country code picker and asks AuthViewModel to send a one-time
 * code. Tapping next builds the request from the view model's stored profile, filling in the full
 * number and a role chosen by the host activity's type. The observer set up in onActivityCreated
 * reports each status. On success it keeps the returned code and asks the host to move to the
 * confirm step with the returned data.
 */
package com.dev.common.view.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.data.FragmentNavKeys
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AdminAuthActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class OnBoardRequestOtpFragment:Fragment(), View.OnClickListener{

    private lateinit var viewModel: AuthViewModel
    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    /**
     * Null until a successful response arrives. Later requests copy it into the profile they send.
     */
    private var otpCode: String? = null
    companion object {

        fun newInstance() =
            OnBoardRequestOtpFragment()
    }

    /**
     * Compares the tapped view with views looked up by id. Next does nothing while the picker
     * reports the number as not a valid full number.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<LinearLayout>(R.id.linear_back)) {
            activity?.onBackPressed()
        }
        if (v == requireView().findViewById<MaterialButton>(R.id.btn_next)) {
            if (requireView().findViewById<CountryCodePicker>(R.id.ccp).isValidFullNumber) {
                verifyPhone()
            }

        }

    }

    private fun verifyPhone(){
        viewModel.requestOtp(getOauth())
    }

    private fun getOauth(): Oauth {

        // If profile is null, the safe calls skip every field and the request is still sent
        // unfilled.
        val oauth = viewModel.getProfile()
        oauth.profile?.otpCode = otpCode
        oauth.profile?.mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber
        // Admin when hosted by AdminAuthActivity, employee for any other host.
        if(activity is AdminAuthActivity) {
            oauth.profile?.role = Constants.Admin.name
        }
        else{
            oauth.profile?.role = Constants.Employee.name
        }
        return oauth
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException when the host activity does not implement
        // ReplaceFragmentListener.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.onboard_request_otp, container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the stored profile read here is the one this view model
        // keeps.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        initWidgets()

        // Each emitted result is shown first, so errors and progress are reported even when no
        // navigation follows.
        viewModel.observeRequestOtp().observe(this, Observer {
            ViewUtils.setStatus(activity, view, it.status, it.message,false, ViewUtils.ErrorViewTypes.TOAST, it.exception)
            if (it.status == Status.SUCCESS){
                otpCode = it.data?.profile?.otpCode
                replaceFragmentListener.replace(FragmentNavKeys.ONBOARD_REQUEST_0TP,FragmentNavKeys.ONBOARD_CONFIRM_OTP,it.data)
            }
        })

    }

    private fun initWidgets() {
        requireView().findViewById<TextInputEditText>(R.id.edt_phone).requestFocus()
        requireView().findViewById<MaterialButton>(R.id.btn_next).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edt_phone).setText(viewModel.getProfile().profile?.mobile)
        // The phone field is linked to the picker before the full number is set on the picker
        // below, so isValidFullNumber and fullNumber reflect what the user types.
        requireView().findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(requireView().findViewById<TextInputEditText>(R.id.edt_phone))
        requireView().findViewById<CountryCodePicker>(R.id.ccp).setPhoneNumberValidityChangeListener(object : CountryCodePicker.PhoneNumberValidityChangeListener{
            override fun onValidityChanged(isValidNumber: Boolean) {

            }

        })
        requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber = viewModel.getProfile().profile?.mobile
    }

}
