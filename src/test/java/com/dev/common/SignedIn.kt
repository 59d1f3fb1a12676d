package com.dev.common

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.Constants
import com.dev.common.view.auth.AuthViewModel
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiStandIn

const val ADMIN_PHONE = "254700000001"
const val ADMIN_PASSWORD = "admin123"
const val EMPLOYEE_PHONE = "254700000002"
const val EMPLOYEE_PASSWORD = "employee123"

/**
 * Lifecycle keeps one AndroidViewModelFactory in a static field, bound to the Application of the
 * first test that asked; screens of later tests then get view models of that old Application.
 * Dropping it gives this test's view models this test's Application.
 */
fun freshViewModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
    .apply { isAccessible = true }.set(null, null)

/**
 * AppCompat keeps every activity it has seen in a static set and recreates them all when the
 * night mode changes; dropping those of earlier tests leaves only this test's to recreate.
 */
fun forgetEarlierActivities() = (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
    .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

/**
 * Starts the backend stand-in, signs in through the app's AuthViewModel and stores the profile
 * with its role and login status, as AuthActivity/AdminAuthActivity do after a sign-in.
 */
fun signInAs(role: Constants, mobile: String = if (role == Constants.Admin) ADMIN_PHONE else EMPLOYEE_PHONE,
             password: String = if (role == Constants.Admin) ADMIN_PASSWORD else EMPLOYEE_PASSWORD): Oauth {
    ApiStandIn.start()
    freshViewModelFactory()
    forgetEarlierActivities()
    val app = RuntimeEnvironment.getApplication()
    val auth = AuthViewModel(app)
    auth.signIn(Oauth(Profile().apply { this.mobile = mobile; this.password = password; this.role = role.name }))
    val oauth = auth.observeSignIn().awaitAnswer().data!!
    oauth.profile?.role = role.name
    PrefrenceManager(app).apply { saveProfile(oauth); setLoginStatus(1) }
    auth.saveProfile(oauth)
    return oauth
}
