/*
 * Drives the OTP confirmation step of phone login. A 30-second countdown hides the resend button
 * until it runs out. A code entered through the OtpView or the validate button is stored through
 * verifyOtp. The fragment observes the sign-in stream of AuthViewModel and shows each status as a
 * toast. On success it stops the timer and passes the data to the host activity through
 * ReplaceFragmentListener. onAttach must set the listener, and onActivityCreated must create the
 * view model and PrefrenceManager, before initWidgets or any click uses them.
 */
package com.dev.common.view.auth

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.data.FragmentNavKeys
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.otpview.OnOtpCompletionListener
import com.dev.otpview.OtpView
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.PhoneAuthProvider

class OnBoardConfirmOtpLoginFragment : Fragment(), View.OnClickListener,
    OnOtpCompletionListener {

    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private var verificationId: String? = null
    /**
     * Holds the last code given to verifyOtp. Reading it before any code is entered throws, so the
     * validate click wraps the read in try/catch.
     */
    private lateinit var otp: String
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    private lateinit var viewModel: AuthViewModel
    private lateinit var prefrenceManager: PrefrenceManager

    override fun onOtpCompleted(otp: String) {
        verifyOtp(otp)

    }

    /**
     * Finds the clicked widget by comparing view identity. The three checks are separate ifs, so
     * each click is tested against all of them.
     */
    override fun onClick(p0: View?) {
        if (p0 == requireView().findViewById<LinearLayout>(R.id.linear_back)) activity?.onBackPressed()
        if (p0 == requireView().findViewById<MaterialButton>(R.id.btn_resend))
            resendOtp()
        if (p0 == requireView().findViewById<MaterialButton>(R.id.btn_validate_otp)) {
            try {
                verifyOtp(otp)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun resendOtp() {


    }

    private fun verifyOtp(otp: String) {

        this.otp = otp

    }

    /**
     * Takes the stored Oauth from the view model and writes the code into its profile if one
     * exists. It then saves that same Oauth to PrefrenceManager and to the view model. A null
     * profile is saved unchanged.
     */
    private fun getOauth(otp: String): Oauth {
        val oauth = viewModel.getProfile()
        val profile = oauth.profile
        if (profile != null) {
            profile.otpCode = otp
        }
        prefrenceManager.saveProfile(oauth)
        viewModel.saveProfile(oauth)

        return oauth
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement ReplaceFragmentListener, or this cast throws during
        // attach.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    /**
     * Runs for 30000 ms and ticks every 1000 ms. The label shows whole seconds by integer
     * division, so 14500 ms left displays 14.
     */
    val countDownTimer = object : CountDownTimer(30000, 1000) {

        // This is called every interval. We can use it
        // to refresh the UI with the current time
        override fun onTick(millisUntilFinished: Long) {


            // requireView throws if a tick arrives after the view is gone, so the error is caught
            // and printed.
            try {
                requireView().findViewById<TextView>(R.id.timer_text).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.timer_text).text = "" + millisUntilFinished / 1000
                requireView().findViewById<MaterialButton>(R.id.btn_resend).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        // This method is called when the timer is finished
        override fun onFinish() {

            ViewUtils.setStatus(activity, view, Status.SUCCESS, "Done", false, ViewUtils.ErrorViewTypes.TOAST)

            requireView().findViewById<TextView>(R.id.timer_text).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.btn_resend).visibility = View.VISIBLE
        }
    }

    fun countDownTimer() {
        countDownTimer.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.onboard_confirm_otp, container, false)

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both the view model and PrefrenceManager must exist before initWidgets, which reads the
        // stored profile's mobile number.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        prefrenceManager = PrefrenceManager(requireContext())

        initWidgets()
        requireView().findViewById<MaterialButton>(R.id.btn_resend).visibility = View.GONE
        countDownTimer()
        // Each status is shown as a toast. On success the timer is cancelled before navigating, so
        // no later tick touches the view.
        viewModel.observeSignIn().observe(viewLifecycleOwner, Observer {
            ViewUtils.setStatus(activity, view, it.status, it.message, false, ViewUtils.ErrorViewTypes.TOAST,it.exception)
            if (it.status == Status.SUCCESS) {
                countDownTimer.cancel()
                replaceFragmentListener.toActivity(FragmentNavKeys.ONBOARD_CONFIRM_OTP_LOGIN, it.data, true)
            }
        })

        requireView().findViewById<MaterialButton>(R.id.btn_resend).setOnClickListener {


        }


    }

    private fun initWidgets() {
        requireView().findViewById<TextView>(R.id.txt_phone).text = viewModel.getProfile().profile?.mobile

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this)
        requireView().findViewById<OtpView>(R.id.otp_view).setOtpCompletionListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_resend)
            .setOnClickListener(this)

        requireView().findViewById<MaterialButton>(R.id.btn_validate_otp)
            .setOnClickListener(this)

    }

    override fun onStop() {
        super.onStop()
        // Stops the countdown so its ticks do not run after the fragment leaves the screen.
        countDownTimer.cancel()
    }

    companion object {

        fun newInstance(): OnBoardConfirmOtpLoginFragment {
            return OnBoardConfirmOtpLoginFragment()
        }
    }

}
