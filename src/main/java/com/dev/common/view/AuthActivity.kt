/*
 * Runs the employee sign-in flow, with each onboarding fragment shown in turn in a single
 * container. Fragments navigate by calling replace or toActivity with an Oauth payload. Each call
 * first marks the profile with the Employee role and stores it in PrefrenceManager and
 * AuthViewModel. toActivity also sets the login status and opens MainActivity, finishing this
 * activity. The opening screen depends on the "resource" extra written by the companion intent
 * builders.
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
import com.dev.common.view.auth.OnBoardConfirmOtpFragment
import com.dev.common.view.auth.OnBoardConfirmOtpLoginFragment
import com.dev.common.view.auth.OnBoardLoginFragment
import com.dev.common.view.auth.OnBoardNewPasswordFragment
import com.dev.common.view.auth.OnBoardRegister
import com.dev.common.view.auth.OnBoardRequestOtpFragment
import com.dev.common.view.main.MainActivity

class AuthActivity : AppCompatActivity(), ReplaceFragmentListener {

    /**
     * Chooses the next fragment, its tag and whether it joins the back stack from nextFragment
     * alone. currentFragment does not affect the result.
     */
    override fun <T> replace(
        currentFragment: FragmentNavKeys,
        nextFragment: FragmentNavKeys,
        data: T?
    ) {

        // A null or non-Oauth data value makes this cast throw, so no profile is stored and no
        // screen changes.
        val oauth = data as Oauth

        var fragment : Fragment? = null
        var tag : String? = null
        var addToBackStack =false

        // For example, ONBOARD_REGISTER is added with the tag "OnBoardRegister" as a back stack
        // entry. ONBOARD_CONFIRM_OTP replaces the container with no entry recorded.
        when(nextFragment){
            FragmentNavKeys.ONBOARD_LOGIN -> {

                fragment = OnBoardLoginFragment.newInstance()
                tag = "OnBoardLoginFragment"
                addToBackStack =true
            }
            FragmentNavKeys.ONBOARD_REQUEST_0TP -> {

                fragment = OnBoardRequestOtpFragment.newInstance()
                tag = "OnBoardRequestOtpFragment"
                addToBackStack =false
            }
            FragmentNavKeys.ONBOARD_CONFIRM_OTP -> {

                fragment = OnBoardConfirmOtpFragment.newInstance()
                tag = "OnBoardConfirmOtpFragment"
                addToBackStack =false
            }
            FragmentNavKeys.ONBOARD_CONFIRM_OTP_LOGIN -> {

                fragment = OnBoardConfirmOtpLoginFragment.newInstance()
                tag = "OnBoardConfirmOtpFragmentLogin"
                addToBackStack =false
            }
            FragmentNavKeys.ONBOARD_REGISTER -> {

                fragment = OnBoardRegister.newInstance()
                tag = "OnBoardRegister"
                addToBackStack =true
            }
            FragmentNavKeys.ONBOARD_NEW_PASSWORD ->{
                fragment = OnBoardNewPasswordFragment.newInstance()
                tag = "OnBoardNewPasswordFragment"
                addToBackStack =true
            }
            else -> {
                // Unlisted keys keep fragment null, so the profile is saved but the visible screen
                // stays the same.
                addToBackStack =true
            }
        }

        //Save Profile object
        setOauthObject(oauth)

        //Replace Fragment View
        if(addToBackStack) {
            // The transaction is queued by commit and runs later on the main thread. The tag names
            // the back stack entry.
            if(fragment != null) supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(tag).commit()
        } else {
            if(fragment != null) supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }

    /**
     * The profile must be saved before startApp, because startApp takes first_name from the view
     * model copy.
     */
    override fun <T> toActivity(currentFragment: FragmentNavKeys, data: T?, finishPrevious: Boolean) {

        setOauthObject(data as Oauth)
        prefrenceManager.setLoginStatus(1)
        startApp()
    }




    private var registeredHandler: BackPressHandler? = null
    private lateinit var viewModel: AuthViewModel
    private lateinit var prefrenceManager: PrefrenceManager
    /**
     * The view model comes from ViewModelProviders for this activity, so it is kept across
     * configuration changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity)
        prefrenceManager= PrefrenceManager(this)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        var resourceType: String? = null

        // A failure reading the extra is only logged, leaving resourceType null so the login
        // screen opens.
        try {
             resourceType = intent.getStringExtra("resource")
        }catch (e: Exception){
            e.printStackTrace()
        }

        // Skipped when restoring state, since the fragment manager brings back the earlier
        // fragment. commitNow adds the first screen before onCreate returns.
        if (savedInstanceState == null) {
            if (resourceType!=null && resourceType == "UpdatePassword"){
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, OnBoardRequestOtpFragment.newInstance())
                .commitNow()
            }
           else supportFragmentManager.beginTransaction()
                .replace(R.id.container, OnBoardLoginFragment.newInstance())
                .commitNow()
        }
     }


    override fun onResume() {
        super.onResume()
        ViewUtils().makeFullScreen(this)
    }
    private fun getOauthObject() : Oauth = viewModel.getProfile()
    private fun setOauthObject(oauth: Oauth) {
        // Applied to every profile passing through this activity. A null profile leaves the role
        // unset.
        oauth.profile?.role = Constants.Employee.name

        prefrenceManager.saveProfile(oauth)
        viewModel.saveProfile(oauth)

    }

    /**
     * finish drops this activity so Back from MainActivity cannot reach the sign-in screens.
     */
    private fun startApp() {
        val profile= getOauthObject().profile
        CommonUtils.toast(
            this,
            "Hello ${profile?.first_name} ! \nWelcome to  ${getString(R.string.app_name)}",
            R.mipmap.ic_launcher
        )
        startActivity(Intent(applicationContext, MainActivity::class.java))
        finish()
    }


    companion object {
        fun getLoginIntent(context: Context) : Intent {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra( "resource" , "Login")
            // FLAG_ACTIVITY_NEW_TASK lets this intent start the activity from a context that is
            // not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
        fun getUpdatePassword(context: Context) : Intent {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra( "resource" , "UpdatePassword")
            return intent
        }
    }

}
