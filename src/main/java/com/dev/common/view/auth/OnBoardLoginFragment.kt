/*
 * Collects a phone number and password, and sends them either to sign-in or to the register and
 * request-OTP screens. getOauth builds the request: it reads the form and sets the role from the
 * host activity type. Each call also writes the phone and password into SharedPref and
 * PrefrenceManager. Clicks go through onClick and verifyPassword to viewModel.signIn or to
 * ReplaceFragmentListener.replace. The sign-in observer shows every status as a toast. On success
 * it sets the admin-logged-in flag to 0 and passes the data to the host activity.
 */
package com.dev.common.view.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.data.FragmentNavKeys
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.Constants
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Status
import com.dev.common.utils.textWatchers.PasswordTextWatcher
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AdminAuthActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class OnBoardLoginFragment : Fragment(), View.OnClickListener {

    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel: AuthViewModel

    /**
     * Matches the clicked widget by view identity. The register and forgot-password paths each
     * build a fresh Oauth through getOauth before they navigate.
     */
    override fun onClick(p0: View?) {
        if (p0 == requireView().findViewById<LinearLayout>(R.id.linear_back)) activity?.onBackPressed()
        if (p0 == requireView().findViewById<MaterialButton>(R.id.btn_next_password_view)) {
            verifyPassword(p0)
        }
        if (p0 == requireView().findViewById<TextView>(R.id.btn_next_register)) replaceFragmentListener.replace(FragmentNavKeys.ONBOARD_LOGIN, FragmentNavKeys.ONBOARD_REGISTER, getOauth())
        if (p0 == requireView().findViewById<TextView>(R.id.txt_forgot_password)) verifyPassword(p0)


    }

    /**
     * The clicked view picks the path. The next button starts viewModel.signIn with the form's
     * Oauth. Forgot password hands the form's Oauth to the request-OTP screen.
     */
    private fun verifyPassword(view: View?) {
        if (view == requireView().findViewById<MaterialButton>(R.id.btn_next_password_view)) {
            viewModel.signIn(getOauth())

        } else if (view == requireView().findViewById<TextView>(R.id.txt_forgot_password)) {

            getOauth()

            replaceFragmentListener.replace(FragmentNavKeys.ONBOARD_LOGIN, FragmentNavKeys.ONBOARD_REQUEST_0TP, getOauth())

        }

    }

    /**
     * Builds a new Profile on every call, so each call reads the current field values. When the
     * fragment has no context, the preference writes are skipped but the Oauth is still returned.
     */
    private fun getOauth(): Oauth {

        val profile = Profile()
        val oauth = Oauth(profile)

        oauth.profile?.password = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_password))
        // fullNumber combines the picker's selected country code with the digits typed in
        // edt_phone, which initWidgets registered as the carrier field.
        oauth.profile?.mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber

        context?.let { SharedPref(it).settemp_phone(requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber) }
        context?.let { PrefrenceManager(it).settemp_password(Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_password))) }
        context?.let { SharedPref(it).settemp_password(Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_password))) }
        // The role follows the host: Admin under AdminAuthActivity, and Employee under any other
        // activity.
        if (activity is AdminAuthActivity) {
            oauth.profile?.role = Constants.Admin.name

        } else {
            oauth.profile?.role = Constants.Employee.name
        }
        return oauth
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement ReplaceFragmentListener, or this cast throws during
        // attach.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.onboard_login, container, false)

    }

    /**
     * initWidgets needs the inflated layout, so it runs here after onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)



        initWidgets()
        // Every sign-in status is shown as a toast. Only SUCCESS sets the flag and navigates.
        viewModel.observeSignIn().observe(this, Observer {
            ViewUtils.setStatus(activity, view, it.status, it.message, false, ViewUtils.ErrorViewTypes.TOAST, it.exception)
            if (it.status == Status.SUCCESS) {
                context?.let { ctx -> SharedPref(ctx).setIsAdminLoggedin(0) }
                replaceFragmentListener.toActivity(FragmentNavKeys.ONBOARD_LOGIN, it.data, true)
            }
        })


        requireView().findViewById<ImageView>(R.id.back_arrow).visibility=View.GONE

        if(activity is AdminAuthActivity){
            requireView().findViewById<TextView>(R.id.txt_password_view_title).text = getString(R.string.welcome_login_page)

        }else{
            requireView().findViewById<TextView>(R.id.txt_password_view_title).text = getString(R.string.welcome_login_page)

        }
    }

    private fun initWidgets() {
        requireView().findViewById<TextView>(R.id.txt_forgot_password).setOnClickListener(this)

        requireView().findViewById<MaterialButton>(R.id.btn_next_password_view).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_next_register).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edt_password)
            .addTextChangedListener(PasswordTextWatcher(requireView().findViewById<TextInputEditText>(R.id.edt_password)))

        // Linking edt_phone lets the picker read its digits, and getOauth depends on this for
        // fullNumber.
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .registerCarrierNumberEditText(requireView().findViewById<TextInputEditText>(R.id.edt_phone))

        requireView().findViewById<CountryCodePicker>(R.id.ccp).setPhoneNumberValidityChangeListener {

        }


    }

    companion object {

        fun newInstance(): OnBoardLoginFragment {


            return OnBoardLoginFragment()
        }
    }

}
