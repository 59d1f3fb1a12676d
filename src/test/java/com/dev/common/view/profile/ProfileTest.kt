/*
 * Checks the profile card opened from the dashboard: the stored user's name and role, the account
 * edit form, the pages the card links to, the theme button, log out and the role switch. Each test
 * signs in first and reads the results of its clicks from the dashboard's queue of started
 * intents. The view model factory is refreshed before each test. The night mode is reset after
 * each test because AppCompatDelegate keeps its mode across tests.
 */
package com.dev.common.view.profile

import com.dev.common.pressDialog
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.dev.common.R
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.freshViewModelFactory
import com.dev.common.signInAs
import com.dev.common.utils.Constants
import com.dev.common.view.AuthActivity
import com.dev.common.view.CommonViewActivity
import com.dev.common.view.about.About
import com.dev.common.view.auth.AccountActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.auth.click
import com.dev.common.view.auth.freshPhone
import com.dev.common.view.auth.idleUntil
import com.dev.common.view.auth.registerEmployee
import com.dev.common.view.auth.shown
import com.dev.common.view.auth.signInOnScreen
import com.dev.common.view.auth.type
import com.dev.common.view.main.AdminMainActivity
import com.dev.common.view.main.MainActivity
import com.renlarix.wiselywallet.Application
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The dashboard with its profile card opened (WRITE_SETTINGS held: no permission request stays unanswered). */
    private fun profile(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.imgProfile)
        idleUntil { main.shown() as? ProfileFragment }
        // Clears intents started while opening, so each nextStartedActivity read belongs to the
        // test's own click.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    @Before
    fun setUp() = freshViewModelFactory()

    @After
    fun followSystemTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    @Test
    fun profileShowsTheStoredUser() {
        signInAs(Constants.Employee)
        val main = profile()
        // The name and account type shown come from the signed-in employee's stored profile.
        assertEquals("Eve Otieno", main.findViewById<TextView>(R.id.username)!!.text.toString())
        assertEquals("Employee Account", main.findViewById<TextView>(R.id.account_type)!!.text.toString())
    }

    @Test
    fun accountEditIsValidatedSentStoredAndShownOnTheProfileCard() {
        val phone = freshPhone()
        registerEmployee(phone, "secret12")
        signInAs(Constants.Employee, phone, "secret12")
        val main = profile()
        main.click(R.id.view_personal_information)
        // The edit screen is started for a result; its intent is used to build AccountActivity and
        // later to deliver the result back.
        val edit = shadowOf(main).nextStartedActivityForResult.intent
        val account = Robolectric.buildActivity(AccountActivity::class.java, edit).setup().get()
        // Waits for the department list to load past one entry and for the first name to be filled
        // from the profile.
        idleUntil { account.findViewById<Spinner>(R.id.spinner_departments)!!.takeIf { it.count > 1 } }
        assertEquals("Tom", idleUntil { account.findViewById<TextView>(R.id.edt_first_name)!!.text.toString().ifEmpty { null } })
        assertEquals("Sales", account.findViewById<Spinner>(R.id.spinner_departments)!!.selectedItem)
        // An empty first name, and then an email with no domain, each block saving with an error
        // on that field.
        account.type(R.id.edt_first_name, "")
        account.click(R.id.btn_next)
        assertNotNull(account.findViewById<TextView>(R.id.edt_first_name)!!.error)
        account.type(R.id.edt_first_name, "Tomas")
        account.type(R.id.edt_email, "tomas@")
        account.click(R.id.btn_next)
        assertNotNull(account.findViewById<TextView>(R.id.edt_email)!!.error)
        account.type(R.id.edt_email, "tomas@wallet.test")
        account.type(R.id.edt_last_name, "Kamau")
        val newPhone = freshPhone()
        // The phone is typed without its 254 prefix, and the saved mobile is compared with the
        // full number.
        account.type(R.id.edt_phone, newPhone.removePrefix("254"))
        account.click(R.id.btn_next)
        idleUntil { ShadowDialog.getLatestDialog() }
        // Confirming the dialog saves and finishes the screen; the new values are then read back
        // through both AuthViewModel and PrefrenceManager.
        pressDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(account.isFinishing)
        assertEquals("Tomas", AuthViewModel(app).getProfile().profile?.first_name)
        assertEquals("tomas@wallet.test", PrefrenceManager(app).getProfile().profile?.email)
        assertEquals(newPhone, AuthViewModel(app).getProfile().profile?.mobile)
        // The two activities are not linked, so the account screen's result code and intent are
        // handed to the dashboard by hand, and the card then shows the first and last name.
        shadowOf(main).receiveResult(edit, shadowOf(account).resultCode, shadowOf(account).resultIntent)
        assertEquals("Tomas Kamau", main.findViewById<TextView>(R.id.username)!!.text.toString())
    }

    /**
     * A request for a fixed image URL; mainFrame says whether it stands for the page itself.
     */
    private fun failed(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://portal.example/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun pagesOpenOnWhatTheyAreGiven() {
        signInAs(Constants.Employee)
        val main = profile()
        main.click(R.id.view_about)
        val about = Robolectric.buildActivity(About::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The about page opens on a line starting with Version.
        assertTrue(about.findViewById<TextView>(R.id.txt_about_version)!!.text.startsWith("Version"))
        main.click(R.id.view_terms)
        val terms = shadowOf(main).nextStartedActivity
        val page = Robolectric.buildActivity(CommonViewActivity::class.java, terms).setup().get()
        val web = page.findViewById<WebView>(R.id.webview)!!
        // The terms page loads exactly the URL passed in the "resource" extra.
        assertEquals(terms.getStringExtra("resource"), shadowOf(web).lastLoadedUrl)
        // an image of the page that fails to load leaves the page; the page itself failing says so
        val toasts = ShadowToast.shownToastCount()
        // Both failures go to the page's WebViewClient, and only the main-frame one adds a toast,
        // so the count rises by one.
        for (mainFrame in listOf(false, true)) shadowOf(web).webViewClient.onReceivedError(web, failed(mainFrame), object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        main.click(R.id.view_help)
        // Help opens the same web page activity as terms.
        assertEquals(CommonViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        main.click(R.id.view_feedback)
        // Feedback starts an intent carrying an ACTION_SEND mail intent in EXTRA_INTENT, as a
        // chooser does.
        val mail = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
    }

    @Test
    fun themeButtonSwitchesSavesAndIsAppliedAtStart() {
        signInAs(Constants.Employee)
        val main = profile()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The theme button turns night mode on and saves Dark; the application's onCreate then
        // restores night mode from that saved value after it has been reset.
        main.click(R.id.fab)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("Dark", PrefrenceManager(app).themePreference())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as Application).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // the screen recreated in the new theme ends the session a minute later; the one it replaced has no countdown left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(0, PrefrenceManager(app).getLoginStatus())
    }

    @Test
    fun logOutAsksThenClearsTheUser() {
        signInAs(Constants.Employee)
        val main = profile()
        main.click(R.id.view_log_out)
        // Declining keeps the login status at 1; confirming clears the token and the stored
        // profile, starts the login screen and finishes the dashboard.
        pressDialog(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(1, PrefrenceManager(app).getLoginStatus())
        main.click(R.id.view_log_out)
        pressDialog(AlertDialog.BUTTON_POSITIVE)
        assertEquals(null, PrefrenceManager(app).getProfile().profile?.token)
        assertEquals(null, AuthViewModel(app).getProfile().profile)
        assertEquals(AuthActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun switchSignsInAgainUnderTheOtherRole() {
        // The same number and password sign in under both roles, so the switch can go either way.
        signInOnScreen(AuthActivity::class.java, "254700000003", "both1234")
        PrefrenceManager(app).setIswillingswitch(1)
        // each way, after a press that fails, the next one opens the other home screen once
        for ((adminNow, next) in listOf(0 to AdminMainActivity::class.java, 1 to MainActivity::class.java)) {
            // Sets the current role before opening the card: 0 should lead to the admin home, 1 to
            // the employee one.
            SharedPref(app).setIsAdminLoggedin(adminNow)
            val main = profile()
            // The switch signs in again with the stored temp password; a wrong one must give the
            // error toast.
            SharedPref(app).settemp_password("wrong-one")
            main.click(R.id.adminswitch)
            idleUntil { ShadowToast.getTextOfLatestToast().takeIf { it == "Wrong phone number or password" } }
            SharedPref(app).settemp_password("both1234")
            main.click(R.id.adminswitch)
            assertEquals(next.name, idleUntil { shadowOf(main).nextStartedActivity }.component!!.className)
            // The stored role is now the other one.
            assertEquals(if (adminNow == 0) "Admin" else "Employee", AuthViewModel(app).getProfile().profile?.role)
            // After idling, no second start is queued, so one press opens one screen.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }
}
