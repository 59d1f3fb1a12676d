/*
 * The new password is validated live and again on submit, then placed on a freshly read saved
 * profile and sent through AuthViewModel. The observer reports the outcome. On success it hands
 * that same profile to the sign-in step through the host's ReplaceFragmentListener.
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
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Status
import com.dev.common.utils.textWatchers.PasswordTextWatcher
import com.dev.common.utils.viewUtils.ViewUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Password reset, last step: the new password, typed twice, is sent with updatePassword for the
 * saved profile (its role picks the admin or employee call). Once updated, sign-in is shown again.
 */
class OnBoardNewPasswordFragment : Fragment() {

    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel: AuthViewModel
    private var oauth: Oauth? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ReplaceFragmentListener, or this cast throws.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboard_new_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        val password = view.findViewById<TextInputEditText>(R.id.edt_password)
        val confirm = view.findViewById<TextInputEditText>(R.id.edt_confirm_password)
        // Marks the password field while it is shorter than the minimum.
        password.addTextChangedListener(PasswordTextWatcher(password))
        view.findViewById<LinearLayout>(R.id.linear_back).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<MaterialButton>(R.id.btn_update_password).setOnClickListener {
            // isValidPassword sets the field's error itself, so this branch only stops.
            if (!Validator.isValidPassword(password)) return@setOnClickListener
            // Raw texts are compared, so a trailing space in either field counts as a mismatch.
            if (confirm.text.toString() != password.text.toString()) {
                confirm.error = "Passwords do not match"
                return@setOnClickListener
            }
            // Reads the profile again at submit time and puts the new password on it before
            // sending.
            val oauth = PrefrenceManager(requireContext()).getProfile()
            oauth.profile?.password = password.text.toString()
            // Kept so the observer can pass the object that was sent to the sign-in step.
            this.oauth = oauth
            viewModel.updatePassword(oauth)
        }
        viewModel.observeUpdatePassword().observe(viewLifecycleOwner, Observer {
            // The seven-argument overload shows an error as a toast and shows nothing for loading.
            ViewUtils.setStatus(activity, view, it.status, it.message, false, ViewUtils.ErrorViewTypes.TOAST, it.exception)
            if (it.status == Status.SUCCESS) {
                CommonUtils.toast(context, "Password updated, sign in with it")
                // oauth stays null until this instance sends, so a success observed before then
                // only shows the toast.
                oauth?.let { sent ->
                    replaceFragmentListener.replace(FragmentNavKeys.ONBOARD_NEW_PASSWORD, FragmentNavKeys.ONBOARD_LOGIN, sent)
                }
            }
        })
    }

    companion object {
        fun newInstance() = OnBoardNewPasswordFragment()
    }
}
