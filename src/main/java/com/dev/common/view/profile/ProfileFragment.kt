/*
 * Shows the signed-in user's profile card, a notification badge and links to account, about, help,
 * terms, feedback and logout. It also runs a 60-second countdown that logs the user out and opens
 * the login screen when it runs out. AuthViewModel supplies the stored profile, the sign-in and
 * notification-count streams, and logout. SharedPref holds the admin-login flag and the temporary
 * phone and password used to switch roles. Most actions either cancel the countdown before leaving
 * the screen or restart it to keep the session alive. sessionTimer must create the countdown
 * before setUpProfile can start it, which is why onActivityCreated calls setUpProfile a second
 * time after sessionTimer.
 */
package com.dev.common.view.profile

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.badge.BadgeView
import com.dev.common.R
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.data.setSafeOnClickListener
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.notifications.NotificationsCountResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.Constants
import com.dev.common.utils.ThemeManager
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.CommonViewActivity
import com.dev.common.view.about.About
import com.dev.common.view.auth.AccountActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.AdminMainActivity
import com.dev.common.view.main.MainActivity
import com.dev.common.view.notifications.Notifications
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Fragment with no arguments; the click handlers and the countdown are wired in onActivityCreated
 * and onViewCreated, after the layout from onCreateView exists.
 */
class ProfileFragment : Fragment() {

    companion object {
        fun newInstance() = ProfileFragment()
    }

    lateinit var preferenceManager: PrefrenceManager
    private var replaceFragmentListener: ReplaceFragmentListener? = null
    /**
     * Shared session countdown: null until sessionTimer runs, restarted by setUpProfile,
     * toggleTheme and the logout dialog's No button, and cancelled before each navigation and in
     * onDestroy.
     */
    var timer: CountDownTimer? = null
    private lateinit var viewModel: AuthViewModel
    /**
     * Plain holders that start at 0 and are touched only by the get/set methods at the end of the
     * class.
     */
    private var phone: Int? = 0
    private var account: Int? = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.profile_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        // The switch logs out the current session first, then signs in with the other role based
        // on the admin flag: 0 means an employee session, so it tries the admin sign-in, and any
        // other value goes back to employee.
        requireView().findViewById<FloatingActionButton>(R.id.adminswitch).setOnClickListener {
            timer?.cancel()
            viewModel?.logout()
            if (SharedPref(context!!).getIsAdminLoggedIn() == 0) {
                employeetoAdminSwitch()
            } else {
                admintoEmployeeSwitch()
            }
        }
        // At this point timer is still null, so this call fills the card, but its timer restart
        // does nothing yet.
        setUpProfile()
        sessionTimer()
        // Asks for confirmation: Yes ends the session, No restarts the full 60-second countdown,
        // and the neutral action does nothing.
        requireView().findViewById<RelativeLayout>(R.id.view_log_out).setOnClickListener {
            ViewUtils.simpleYesNoDialog(context!!,
                getString(R.string.app_name),
                getString(R.string.logout_dialog_message),
                SimpleDialogModel(
                    getString(R.string.logout_dialog_yes),
                    getString(R.string.logout_dialog_no),
                    null
                ),
                object : OnViewItemClick {
                    // Same teardown as the countdown's onFinish: it resets the admin flag to 0,
                    // drops the stored user, closes the host activity and opens the login screen.
                    override fun onPositiveClick() {
                        timer?.cancel()
                        viewModel?.logout()
                        context?.let { context ->
                            SharedPref(context).setIsAdminLoggedin(0)
                        }
                        context?.let { context ->
                            SharedPref(context).clearUser()
                        }
                        activity?.finish()
                        startActivity(context?.let { context ->
                            AuthActivity.getLoginIntent(context)
                        })
                    }

                    override fun onNegativeClick() {
                        timer?.cancel(); timer?.start()
                    }

                    override fun onNeutral() {}
                })
        }
        // Leaving for the account screen cancels the countdown; it starts again only through
        // onActivityResult with RESULT_OK or another path that calls setUpProfile.
        requireView().findViewById<RelativeLayout>(R.id.view_personal_information).setOnClickListener {
            timer?.cancel()
            startActivityForResult(Intent(getActivity(), AccountActivity::class.java), 1213)
        }
        // Second call, now that sessionTimer has created the countdown: this is where the 60
        // seconds first start, and the notification observer is registered again.
        setUpProfile()
        requireView().findViewById<RelativeLayout>(R.id.view_about).setOnClickListener {
            timer?.cancel()
            startActivity(
                Intent(
                    context, About::class.java
                )
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.view_help).setOnClickListener {
            timer?.cancel()
            // The help and terms intents come from a new CommonViewActivity instance created only
            // to call its intent builders.
            startActivity(context?.let { context ->
                CommonViewActivity().getPrivacyPolicy(context)
            })
        }
        requireView().findViewById<RelativeLayout>(R.id.view_feedback).setOnClickListener {
            sendFeedback()
        }
        requireView().findViewById<RelativeLayout>(R.id.view_terms).setOnClickListener {
            timer?.cancel()
            startActivity(context?.let { context ->
                CommonViewActivity().getTermsOfServiceIntent(context)
            })
        }

        val view = requireView().findViewById(R.id.title) as TextView
        view.setText(getString(R.string.profile_fragment_title))

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener {
            timer?.cancel()
            activity?.onBackPressed()
        }

        requireView().findViewById<RelativeLayout>(R.id.view_night_mode).setOnClickListener {
        }

    }

    // AccountActivity answers request code 1213 with RESULT_OK after an update: the card shows the
    // stored profile again and the countdown cancelled on leaving starts again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1213 && resultCode == Activity.RESULT_OK) setUpProfile()
    }

    /**
     * Signs in again as an employee with the temporary phone and password kept in SharedPref. On
     * success it stores the returned profile, calls updateFirebaseToken, clears the admin flag,
     * sets the willing-switch preference to 1 and opens MainActivity.
     */
    private fun admintoEmployeeSwitch() {
        if (context == null) return

        val oauth = Oauth(Profile())
        oauth.profile?.password = SharedPref(context!!).gettemp_password()
        oauth.profile?.role = Constants.Employee.name
        oauth.profile?.mobile = SharedPref(context!!).gettemp_phone()
        Toast.makeText(context, "Switching to Employee account", Toast.LENGTH_SHORT).show()

        // The request is issued before the observer is attached. ViewUtils.setStatus shows
        // progress and errors as toasts, and only SUCCESS goes further.
        viewModel?.signInemployee(oauth)
        // Each call replaces the observer of an earlier press, tied to this fragment's lifecycle.
        viewModel?.observeSignIn()?.removeObservers(this)
        viewModel?.observeSignIn()?.observe(this, Observer {
            ViewUtils.setStatus(
                activity,
                getView(),
                it.status,
                it.message,
                false,
                ViewUtils.ErrorViewTypes.TOAST,
                it.exception
            )
            if (it.status == Status.SUCCESS) {
                it.data?.let { data ->
                    viewModel?.saveProfile(data)
                }
                viewModel?.updateFirebaseToken()
                context?.let { context ->
                    SharedPref(context).setIsAdminLoggedin(0)
                }

                context?.let { context -> PrefrenceManager(context).setIswillingswitch(1) }


                val i = Intent(activity, MainActivity::class.java)
                startActivity(i)

            }
        })
    }

    /**
     * Mirror of admintoEmployeeSwitch for the admin role. On success it sets the admin flag to 1
     * and opens AdminMainActivity, and it leaves the willing-switch preference untouched.
     */
    private fun employeetoAdminSwitch() {
        if (context == null) return
        val oauth = Oauth(Profile())
        // Repeats the caller's flag check, so nothing happens when the admin flag is already
        // nonzero.
        if (SharedPref(context!!).getIsAdminLoggedIn() == 0) {
            oauth.profile?.password = SharedPref(context!!).gettemp_password()
            oauth.profile?.role = Constants.Admin.name
            oauth.profile?.mobile = SharedPref(context!!).gettemp_phone()

            Toast.makeText(context, "Switching to Admin account", Toast.LENGTH_SHORT)
                .show()

            viewModel?.signInAdmin(oauth)
            viewModel?.observeSignIn()?.removeObservers(this)
            viewModel?.observeSignIn()?.observe(this, Observer {
                ViewUtils.setStatus(
                    activity,
                    getView(),
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST,
                    it.exception
                )
                if (it.status == Status.SUCCESS) {
                    it.data?.let { data ->
                        viewModel?.saveProfile(data)
                    }
                    viewModel?.updateFirebaseToken()
                    context?.let { context ->
                        SharedPref(context).setIsAdminLoggedin(1)
                    }
                    val i = Intent(activity, AdminMainActivity::class.java)
                    startActivity(i)

                }
            })
        }

    }

    /**
     * Gives the theme button its show and hide motion specs; a press flips the theme based on the
     * current night-mode bits.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mFab = requireView().findViewById<FloatingActionButton>(R.id.fab)
        mFab.setShowMotionSpecResource(R.animator.fab_show)
        mFab.setHideMotionSpecResource(R.animator.fab_hide)

        mFab.setSafeOnClickListener {
            toggleTheme(isDarkTheme(requireActivity()))
        }
    }

    /**
     * Restarts the countdown, applies the opposite theme, recreates the activity and stores the
     * chosen name; it always returns true, and the caller ignores the value.
     */
    private fun toggleTheme(isDarkScheme: Boolean): Boolean {
        timer?.cancel(); timer?.start()
        // Dark now gives "Light" and light now gives "Dark".
        val themeName = when (isDarkScheme) {
            true -> "Light"
            false -> "Dark"
        }

        ThemeManager.applyTheme(themeName)
        // Recreate the activity to apply the new theme
        ActivityCompat.recreate(requireActivity())
        PrefrenceManager(context!!).saveThemePreference(themeName)
        return true
    }

    /**
     * Keeps only the night bits of uiMode. For example, uiMode 0x21 (normal screen type, night
     * yes) masked with 0x30 gives 0x20, which equals UI_MODE_NIGHT_YES, so the result is true.
     * NIGHT_NO and NIGHT_UNDEFINED give false.
     */
    private fun isDarkTheme(activity: Activity): Boolean {
        val currentMode =
            activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Cancels the countdown and opens a chooser with a prefilled text/html email that has two
     * recipients, a subject and a body.
     */
    private fun sendFeedback() {
        timer?.cancel()
// compose email
        val emailIntent = Intent(Intent.ACTION_SEND)

        val emailArray: Array<String> =
            arrayOf("support@mail.example", "info@mail.example")

        emailIntent.putExtra(
            Intent.EXTRA_EMAIL, emailArray
        )

        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT, "Wisely Wallet Feedback"
        )

        emailIntent.putExtra(
            Intent.EXTRA_TEXT, "Tell us your experience"
        )

        emailIntent.type = "text/html"

        emailIntent.setPackage("com.google.android.gm");//to limit intent to gmail only

        val intentSend = Intent.createChooser(emailIntent, "Send mail")

        startActivity(intentSend)
    }



    /**
     * Restarts the countdown and fills the card from the profile cached in AuthViewModel. It also
     * shows or hides the role-switch button and requests the unread notification count.
     */
    private fun setUpProfile() {
        timer?.cancel(); timer?.start()

        // The label prefers access_level over role. With access_level null and role "Admin", the
        // text is "Admin Account"; a null role gives "null Account", because toString on null
        // yields "null".
        if (viewModel?.getProfile()?.profile?.access_level != null) {
            requireView().findViewById<TextView>(R.id.account_type).setText(
                viewModel?.getProfile()?.profile?.access_level.toString() + " " + "Account"
            )
        } else {
            requireView().findViewById<TextView>(R.id.account_type).setText(
                viewModel?.getProfile()?.profile?.role.toString() + " " + "Account"
            )
        }
        // A null first or last name shows as "null" for the same reason.
        requireView().findViewById<TextView>(R.id.username).setText(
            viewModel?.getProfile()?.profile?.first_name.toString() + " " + viewModel?.getProfile()?.profile?.last_name.toString()
        )
        // Only an explicit 0 hides the switch. A null flag or a missing profile leaves it visible,
        // since null == 0 is false.
        if (viewModel?.getProfile()?.profile?.wiselywallet_admin == 0) {
            requireView().findViewById<FloatingActionButton>(R.id.adminswitch).visibility =
                (View.GONE)

        } else {
            requireView().findViewById<FloatingActionButton>(R.id.adminswitch).visibility =
                (View.VISIBLE)
        }
        // Each call registers another observer owned by this fragment. Each non-null result binds
        // a new BadgeView to the inbox icon and shows the count from it.data.data.
        viewModel?.observeNotificationCount()
            ?.observe(this, Observer<Resource<NotificationsCountResponse>> {
                if (it?.data != null) {
                    var badge =
                        BadgeView(context).bindTarget(requireView().findViewById<ImageView>(R.id.inbox))
                    badge.setBadgeText(it.data.data.toString())
                }
            })
        // The count is requested only after the observer is registered.
        viewModel?.notificationCount()
        requireView().findViewById<ImageView>(R.id.inbox).setOnClickListener {
            timer?.cancel()
            startActivity(
                Intent(
                    getActivity(), Notifications::class.java
                )
            )
        }

    }

    /**
     * Creates, but does not start, a 60000 ms countdown that ticks every 1000 ms, so onTick logs
     * 60 times before onFinish runs.
     */
    fun sessionTimer() {
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // On expiry it shows a toast and then does the same teardown as a confirmed logout;
            // context is reached only through safe calls.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                viewModel?.logout()
                context?.let { context ->
                    SharedPref(context).setIsAdminLoggedin(0)
                }
                context?.let { context ->
                    SharedPref(context).clearUser()
                }
                activity?.finish()
                startActivity(context?.let { context ->
                    AuthActivity.getLoginIntent(context)
                })
            }
        }

    }

    /**
     * Cancels the countdown so that onFinish cannot log the user out after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Accessors for phone and account; nothing else in this class reads or writes those fields.
     */
    public fun getPhone(): Int? {
        return phone
    }

    public fun setPhone(phone: Int?) {
        this.phone = phone
    }

    public fun getAccount(): Int? {
        return account
    }

    public fun setAccount(account: Int?) {
        this.account = account
    }

}
