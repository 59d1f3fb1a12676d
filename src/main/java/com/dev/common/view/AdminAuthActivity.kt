/*
 * Runs the admin sign-in flow inside one container view, swapping onboarding fragments as they
 * call back through ReplaceFragmentListener. Every navigation call carries an Oauth object. That
 * object is stamped with the Admin role and written to both PrefrenceManager and the
 * activity-scoped AuthViewModel before the screen changes. When a fragment calls toActivity, the
 * login status is set and AdminMainActivity replaces this activity. The first screen is picked
 * once, from the "resource" extra set by the companion builders.
 */
package com.dev.common.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dev.common.R
import com.dev.common.data.FragmentNavKeys
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.BackPressHandler
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.Oauth
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.AdminMainActivity

class AdminAuthActivity : AppCompatActivity(),ReplaceFragmentListener {

    /**
     * Maps the requested key to a fragment, a back stack tag and a back stack choice. Only
     * nextFragment decides the screen.
     */
    override fun <T> replace(
        currentFragment: FragmentNavKeys,
        nextFragment: FragmentNavKeys,
        data: T?
    ) {

        // data must be a non-null Oauth, or the cast throws before anything is saved or shown.
        val oauth = data as Oauth

        var fragment : Fragment? = null
        var tag : String? = null
        var addToBackStack =false

        // The login, register and new-password screens are recorded as back stack entries under
        // their tags. The three OTP screens replace the container without an entry.
        when(nextFragment){
            FragmentNavKeys.ONBOARD_LOGIN -> {

                fragment = com.dev.common.view.auth.OnBoardLoginFragment.newInstance()
                tag = "OnBoardLoginFragment"
                addToBackStack =true
            }
            FragmentNavKeys.ONBOARD_REQUEST_0TP -> {

                fragment = com.dev.common.view.auth.OnBoardRequestOtpFragment.newInstance()
                tag = "OnBoardRequestOtpFragment"
                addToBackStack =false
            }
            FragmentNavKeys.ONBOARD_CONFIRM_OTP -> {

                fragment = com.dev.common.view.auth.OnBoardConfirmOtpFragment.newInstance()
                tag = "OnBoardConfirmOtpFragment"
                addToBackStack =false
            }
            FragmentNavKeys.ONBOARD_CONFIRM_OTP_LOGIN -> {

                fragment = com.dev.common.view.auth.OnBoardConfirmOtpLoginFragment.newInstance()
                tag = "OnBoardConfirmOtpFragmentLogin"
                addToBackStack =false
            }
            FragmentNavKeys.ONBOARD_REGISTER -> {

                fragment = com.dev.common.view.auth.OnBoardRegister.newInstance()
                tag = "OnBoardRegister"
                addToBackStack =true
            }
            FragmentNavKeys.ONBOARD_NEW_PASSWORD ->{
                fragment = com.dev.common.view.auth.OnBoardNewPasswordFragment.newInstance()
                tag = "OnBoardNewPasswordFragment"
                addToBackStack =true
            }
            else -> {
                // Any other key leaves fragment null, so no transaction happens, though the
                // profile is still saved below.
                addToBackStack =true
            }
        }

        //Save Profile object
        setOauthObject(oauth)

        //Replace Fragment View
        if(addToBackStack) {
            // commit is asynchronous, so the new fragment is attached on a later main-thread pass,
            // not before replace returns.
            if(fragment != null) supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(tag).commit()
        } else {
            if(fragment != null) supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    /**
     * Saves the final profile and marks the login before startApp, which reads the profile back
     * through the view model for its greeting.
     */
    override fun <T> toActivity(currentFragment: FragmentNavKeys, data: T?, finishPrevious: Boolean) {

        //Save Profile object
        setOauthObject(data as Oauth)

        prefrenceManager.setLoginStatus(1)
        startApp()
    }




    private var registeredHandler: BackPressHandler? = null
    private lateinit var viewModel: AuthViewModel
    private lateinit var prefrenceManager: PrefrenceManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity)
        prefrenceManager= PrefrenceManager(this)


        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        var resourceType: String? = null

        try {
            resourceType = intent.getStringExtra("resource")
        }catch (e: Exception){
            e.printStackTrace()
        }

        // On recreation the fragment manager restores the previous fragment, so a first screen is
        // added only on a fresh start. commitNow attaches it synchronously.
        if (savedInstanceState == null) {
            // Only "UpdatePassword" opens the OTP request screen. "Login", any other value or a
            // missing extra shows the login screen.
            if (resourceType!=null && resourceType == "UpdatePassword"){
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.container,
                        com.dev.common.view.auth.OnBoardRequestOtpFragment.newInstance()
                    )
                    .commitNow()
            }
            else supportFragmentManager.beginTransaction()
                .replace(R.id.container, com.dev.common.view.auth.OnBoardLoginFragment.newInstance())
                .commitNow()
        }
    }


    override fun onResume() {
        super.onResume()
        ViewUtils().makeFullScreen(this)
    }

    private fun getOauthObject() : Oauth = viewModel.getProfile()
    private fun setOauthObject(oauth: Oauth) {
        // If profile is null, the safe call skips the role and the Oauth is saved unchanged.
        oauth.profile?.role = Constants.Admin.name

        prefrenceManager.saveProfile(oauth)
        viewModel.saveProfile(oauth)
    }

    /**
     * finish removes this activity, so Back from AdminMainActivity does not return here. A null
     * profile makes the greeting read "null".
     */
    private fun startApp() {
        val profile= getOauthObject().profile
        CommonUtils.toast(
            this,
            "Hello ${profile?.first_name} ! \nWelcome to  ${getString(R.string.app_name)}",
            R.mipmap.ic_launcher
        )
        startActivity(Intent(applicationContext, AdminMainActivity::class.java))
        finish()
    }


    companion object {
        fun getLoginIntent(context: Context) : Intent {
            val intent = Intent(context, AdminAuthActivity::class.java)
            intent.putExtra( "resource" , "Login")
            return intent
        }
        fun getUpdatePassword(context: Context) : Intent {
            val intent = Intent(context, AdminAuthActivity::class.java)
            intent.putExtra( "resource" , "UpdatePassword")
            return intent
        }
    }

}
