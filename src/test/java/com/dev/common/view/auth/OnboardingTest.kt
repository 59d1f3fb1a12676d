/*
 * Drives sign-in, registration, password reset and the OTP step through AuthActivity,
 * AdminAuthActivity and AuthViewModel, against the backend that ApiStandIn starts. It also feeds
 * OauthRepository.onResponse hand-made responses. Screen tests type into fields, click, then call
 * idleUntil to run the main looper until a fragment, a toast or a started activity turns up.
 * Model-level checks build an AuthViewModel and wait on its LiveData with awaitAnswer. Before each
 * test the backend is started and the cached view-model factory is dropped, so view models bind to
 * this test's Application. idleUntil is also what Screens.kt's until relies on.
 */
package com.dev.common.view.auth

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.dev.common.ADMIN_PASSWORD
import com.dev.common.ADMIN_PHONE
import com.dev.common.EMPLOYEE_PASSWORD
import com.dev.common.EMPLOYEE_PHONE
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.freshViewModelFactory
import com.dev.common.show
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.AdminAuthActivity
import com.dev.common.view.AuthActivity
import com.dev.common.view.main.AdminMainActivity
import com.dev.common.view.main.MainActivity
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import stubs.api.ApiStandIn
import java.time.Duration

/** Runs the main looper while the backend stand-in answers, until [done] holds; fails after 10 s. */
fun <T : Any> idleUntil(done: () -> T?): T {
    // The deadline is measured on the wall clock. Each round idles the looper, checks done, then
    // sleeps 20 ms so an answer arriving from off the main thread has time to land. That gives at
    // most about 500 rounds in 10 s.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // done returns null for "not yet". Its first non-null value ends the loop and is returned,
        // so callers get back the view, fragment or intent they waited for.
        done()?.let { return it }
        // Once the deadline passes, check throws IllegalStateException with this message.
        check(System.currentTimeMillis() < end) { "the screen did not get there within 10 s" }
        Thread.sleep(20)
    }
}

fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
fun FragmentActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)
/**
 * Gives "2547" followed by an 8-digit number between 10000000 and 19999999, for example
 * 254712345678, so registering tests rarely hit a number that is already taken.
 */
fun freshPhone() = "2547" + (10_000_000..19_999_999).random()

/** Signs in on the sign-in screen of [host] and returns the main screen it starts. */
fun signInOnScreen(host: Class<out FragmentActivity>, phone: String, password: String): String {
    ApiStandIn.start()
    // setup() takes the activity through create, start and resume, so its sign-in fragment has
    // views to fill.
    val screen = Robolectric.buildActivity(host).setup().get()
    // The phone field is typed without the 254 prefix; 254700000002 is typed as 700000002.
    screen.type(R.id.edt_phone, phone.removePrefix("254"))
    screen.type(R.id.edt_password, password)
    screen.click(R.id.btn_next_password_view)
    // nextStartedActivity stays null until the screen starts one, so the wait ends at the first
    // activity started after sign-in, and its class name is returned.
    return idleUntil { shadowOf(screen).nextStartedActivity }.component!!.className
}

/** A new employee account on the stand-in, created through the app's own AuthViewModel. */
fun registerEmployee(phone: String, password: String): Oauth {
    val auth = AuthViewModel(RuntimeEnvironment.getApplication())
    auth.createProfile(Oauth(Profile("Tom", "Wekesa", "tom@wallet.test", phone, password).apply { departmentId = 3 }))
    // The !! turns a refused registration into a NullPointerException, which fails the calling
    // test.
    return auth.observeCreateProfile().awaitAnswer().data!!
}

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * A getter, so each use asks RuntimeEnvironment afresh instead of keeping an Application from
     * construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        ApiStandIn.start()
        freshViewModelFactory()
    }

    /**
     * Builds the request from phone, password and role, runs call on a new AuthViewModel and waits
     * on the matching LiveData. Only AuthViewModel::signIn is recognised by comparing function
     * references; any other call waits on observeUpdatePassword.
     */
    private fun attempt(role: Constants, phone: String, password: String, call: AuthViewModel.(Oauth) -> Unit) =
        AuthViewModel(app).run {
            call(Oauth(Profile().apply { mobile = phone; this.password = password; this.role = role.name }))
            (if (call == AuthViewModel::signIn) observeSignIn() else observeUpdatePassword()).awaitAnswer()
        }

    @Test
    fun newEmployeeRegistersAndReturnsToSignIn() {
        val phone = freshPhone()
        val screen = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        screen.click(R.id.btn_next_register)
        // The department spinner is filled from the backend. Waiting for more than one entry means
        // the list has arrived, and the spinner found is kept for the selection later on.
        val spinner = idleUntil { screen.findViewById<Spinner>(R.id.spinner_departments)?.takeIf { it.count > 1 } }
        screen.type(R.id.edt_first_name, "Ann3")
        // The digit in "Ann3" puts an error on the field as it is typed, before any click.
        assertNotNull(screen.findViewById<EditText>(R.id.edt_first_name)!!.error)
        screen.type(R.id.edt_first_name, "Ann")
        screen.type(R.id.edt_last_name, "Njeri")
        screen.type(R.id.edt_email, "ann@")
        screen.type(R.id.edt_password, "secret99")
        screen.type(R.id.edt_phone, phone.removePrefix("254"))
        screen.click(R.id.btn_next)
        // With the email "ann@", the click leaves an error on the email field instead of
        // registering.
        assertNotNull(screen.findViewById<EditText>(R.id.edt_email)!!.error)
        screen.type(R.id.edt_email, "ann@wallet.test")
        screen.click(R.id.btn_next)
        // With a valid email but no department chosen yet, the click only shows this toast.
        assertEquals(screen.getString(R.string.department_not_selected_msg), ShadowToast.getTextOfLatestToast())
        // The account signed into afterwards must carry the department named Operations.
        spinner.setSelection(2)
        screen.click(R.id.btn_next)
        // A successful registration brings back OnBoardLoginFragment with the success toast.
        idleUntil { screen.shown() as? OnBoardLoginFragment }
        assertEquals(screen.getString(R.string.registered_successfully), ShadowToast.getTextOfLatestToast())
        // Signing in with the new account confirms that the chosen department was stored with it.
        val account = attempt(Constants.Employee, phone, "secret99", AuthViewModel::signIn).data?.profile
        assertEquals("Operations", account?.department?.department)
    }

    @Test
    fun employeeSignsInAndAWrongPasswordStays() {
        val screen = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        screen.type(R.id.edt_phone, EMPLOYEE_PHONE.removePrefix("254"))
        screen.type(R.id.edt_password, "wrong-one")
        screen.click(R.id.btn_next_password_view)
        // Waits for any toast; the wrong password leaves the screen in place with no activity
        // started.
        idleUntil { ShadowToast.getTextOfLatestToast() }
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)

        assertEquals(MainActivity::class.java.name, signInOnScreen(AuthActivity::class.java, EMPLOYEE_PHONE, EMPLOYEE_PASSWORD))
        // The greeting toast begins with the account's first name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Hello Eve"))
        assertEquals("Employee", PrefrenceManager(app).getProfile().profile?.role)
        // The role is stored both in PrefrenceManager and in what AuthViewModel.getProfile
        // returns.
        assertEquals("Employee", AuthViewModel(app).getProfile().profile?.role)
    }

    @Test
    fun adminSignsInToTheAdminMainScreen() {
        assertEquals(AdminMainActivity::class.java.name, signInOnScreen(AdminAuthActivity::class.java, ADMIN_PHONE, ADMIN_PASSWORD))
        assertEquals("Admin", PrefrenceManager(app).getProfile().profile?.role)
    }

    @Test
    fun forgottenPasswordIsResetWithTheIssuedCode() {
        val phone = freshPhone()
        // A fresh account is registered, so the reset changes only an account this test created.
        registerEmployee(phone, "old-pass1")
        val screen = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        screen.click(R.id.txt_forgot_password)
        idleUntil { screen.shown() as? OnBoardRequestOtpFragment }
        screen.type(R.id.edt_phone, phone.removePrefix("254"))
        screen.click(R.id.btn_next)
        idleUntil { screen.shown() as? OnBoardConfirmOtpFragment }
        // The code is read from the stored profile, so requesting an OTP saves the issued code
        // there.
        val code = PrefrenceManager(app).getProfile().profile!!.otpCode!!
        // The wrong code is whichever of 1111 and 2222 differs from the issued one, so it can
        // never match.
        screen.type(R.id.otp_view, if (code == "1111") "2222" else "1111")
        assertEquals("Wrong code", ShadowToast.getTextOfLatestToast())
        // Typing the issued code alone moves on to OnBoardNewPasswordFragment; no button is
        // clicked.
        screen.type(R.id.otp_view, code)
        idleUntil { screen.shown() as? OnBoardNewPasswordFragment }
        screen.type(R.id.edt_password, "new-pass1")
        screen.type(R.id.edt_confirm_password, "new-pass1")
        screen.click(R.id.btn_update_password)
        idleUntil { screen.shown() as? OnBoardLoginFragment }

        assertEquals(Status.SUCCESS, attempt(Constants.Employee, phone, "new-pass1", AuthViewModel::signIn).status)
        // After the reset the new password signs in and the old one is refused.
        assertEquals(Status.ERROR, attempt(Constants.Employee, phone, "old-pass1", AuthViewModel::signIn).status)
    }

    @Test
    fun otpSignInStepCountsDownToItsResendButton() {
        // show() puts the OTP sign-in step straight into the container, skipping the steps before
        // it.
        val screen = Robolectric.buildActivity(AuthActivity::class.java).setup().get().show(OnBoardConfirmOtpLoginFragment.newInstance())
        // idleFor moves Robolectric's paused clock, so the countdown runs without real waiting.
        // After 1 s the timer shows and resend is hidden; after 31 s in all it is the other way
        // round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.timer_text)!!.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_resend)!!.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.timer_text)!!.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_resend)!!.visibility)
    }

    @Test
    fun roleRoutesTheOtpAndPasswordCallsToTheAdminOrEmployeeEndpoint() {
        // An admin OTP request on the admin phone comes back with a code.
        val otp = AuthViewModel(app).run {
            requestOtp(Oauth(Profile().apply { mobile = ADMIN_PHONE; role = Constants.Admin.name }))
            observeRequestOtp().awaitAnswer()
        }
        assertNotNull(otp.data?.profile?.otpCode)
        // With the same admin credentials, updatePassword fails under the Employee role and
        // succeeds under Admin, so the role decides which endpoint is called.
        assertEquals(Status.ERROR, attempt(Constants.Employee, ADMIN_PHONE, ADMIN_PASSWORD, AuthViewModel::updatePassword).status)
        assertEquals(Status.SUCCESS, attempt(Constants.Admin, ADMIN_PHONE, ADMIN_PASSWORD, AuthViewModel::updatePassword).status)
    }

    @Test
    fun onResponseTellsSuccessFromFailure() {
        val repository = OauthRepository(app)
        // Each answer idles the looper so the value it sets is in place before the assertion.
        fun answer(observable: Observable, response: Response<Oauth>?) =
            repository.onResponse(response, observable).also { shadowOf(Looper.getMainLooper()).idle() }
        val ok = Oauth(Profile().apply { id = 77; first_name = "Kim" }).apply { success = true }
        // A success flag of true with no profile still counts as an error, with the message as
        // errorMessage.
        answer(Observable.UPDATE_PASSWORD, Response.success(Oauth().apply { success = true; message = "no profile" }))
        assertEquals("no profile", repository.updatePasswordObservable.value?.exception?.errorMessage)
        // A success flag of false puts the message on Resource.message rather than on the
        // exception.
        answer(Observable.REQUEST_OTP, Response.success(Oauth().apply { success = false; message = "Refused" }))
        assertEquals("Refused", repository.requestOtpObservable.value?.message)
        // For a 500 answer, the message in the error body becomes exception.errorMessage.
        answer(Observable.SIGNIN, Response.error(500, ResponseBody.create(MediaType.parse("application/json"), "{\"message\":\"Down\"}")))
        assertEquals("Down", repository.signInObserver.value?.exception?.errorMessage)
        // A null response ends in ERROR.
        answer(Observable.SIGNIN, null)
        assertEquals(Status.ERROR, repository.signInObserver.value?.status)
        // A success carrying a profile gives SUCCESS and stores the profile both in Room, read
        // back by fetchProfile, and in PrefrenceManager.
        answer(Observable.UPDATE_PROFILE, Response.success(ok))
        assertEquals(Status.SUCCESS, repository.updateProfileObservable.value?.status)
        assertEquals("Kim", repository.fetchProfile()?.first_name)
        assertEquals("Kim", PrefrenceManager(app).getProfile().profile?.first_name)
    }
}
