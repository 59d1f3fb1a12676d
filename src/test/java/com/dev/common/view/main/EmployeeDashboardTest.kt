/*
 * Robolectric tests of the employee main menu inside MainActivity. They cover the greeting, the
 * line and pie charts built from petty cash requests, the notification badge handed to
 * BadgeIntentService, the update and inactive-account messages, navigation from the cards, and the
 * one-minute idle timeout. The helpers open and setUp the activity, find the menu fragment by its
 * "main" tag, and fetch that fragment's own ViewModels, so a test waits on the same LiveData the
 * screen draws from. employeeWithRequests prepares server data by switching roles in a fixed
 * order, so an activity opened afterwards sees its outcome.
 */
package com.dev.common.view.main

import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.dev.badge.BadgeView
import com.dev.common.BadgeIntentService
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.launcherBadgeCounts
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.signInAs
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.notifications.Notifications
import com.dev.common.view.pettycash.PettyCashFragment
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.profile.ProfileFragment
import com.dev.common.view.salaryAdvance.SalaryAdvanceFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieDataSet
import org.junit.Assert.assertEquals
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
import stubs.api.ApiStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmployeeDashboardTest {
    /**
     * Application context shared by the ViewModels, the preferences and the shadows in every test.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * ViewModelProviders.of(fragment) returns the fragment's own store, so this yields the
     * instance the screen already created rather than a new one, and awaitAnswer waits for the
     * screen's own requests.
     */
    private inline fun <reified V : ViewModel> Fragment.vm() = ViewModelProviders.of(this).get(V::class.java)

    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The !! fails the test if no fragment was added under the tag "main".
     */
    private fun MainActivity.menu() = supportFragmentManager.findFragmentByTag("main")!!

    /** Signs up an employee of its own, with requests of these categories and amounts; each disbursed amount ("" = none) is sent by the admin. */
    private fun employeeWithRequests(vararg requests: Triple<Int, String, String>) {
        ApiStandIn.start()
        // "2547" followed by a random eight-digit suffix gives a fresh twelve-digit number, so
        // each run signs up a new account whose charts hold only the requests made below.
        val mobile = "2547" + (10_000_000..99_999_999).random()
        AuthViewModel(app).run {
            createProfile(Oauth(Profile("Fatma", "Ali", "f@wallet.test", mobile, "pass123").apply { departmentId = 1 }))
            observeCreateProfile().awaitAnswer()
        }
        // The requests below are created under this new employee, so they belong to this account.
        signInAs(Constants.Employee, mobile, "pass123")
        // The ids stay in the order of requests, so the zip below pairs each id with its own
        // disbursed amount.
        val ids = requests.map { (category, amount, _) ->
            PettyCashViewModel(app).run {
                createPettyCashRequest(PettyCashRequest.create(amount, "x", PettyCashCategory().apply { id = category }))
                observeCreatePettyCashRequest().awaitAnswer().data!!.pettyCashRequest!!.id
            }
        }
        // Acting on the requests needs the admin role.
        signInAs(Constants.Admin)
        // Only entries with a non-empty third element are acted on; for example, Triple(3, "20",
        // "") stays as created.
        requests.zip(ids).filter { it.first.third.isNotEmpty() }.forEach { (r, id) ->
            for (action in listOf(2, 4)) PettyCashViewModel(app).run {
                updatePettyCashRequest(PettyCashAction(null, null, action, id, r.third, null))
                observeUpdatePettyCashRequest().awaitAnswer()
            }
        }
        // Signing back in as the employee makes the MainActivity that the caller opens show this
        // account.
        signInAs(Constants.Employee, mobile, "pass123")
    }

    @Test
    fun greetingChartsAndNotificationBadges() {
        // Four requests: three are disbursed (100, 30 and 40.5) and the one of category 3 is left
        // undisbursed.
        employeeWithRequests(Triple(1, "100", "100"), Triple(4, "30", "30"), Triple(1, "50", "40.5"), Triple(3, "20", ""))
        // Taken before the activity opens; the returned function is read after the badge service
        // runs.
        val launcher = launcherBadgeCounts()
        val activity = open()
        val menu = activity.menu()
        // Waiting on the fragment's own list means the charts have been drawn from it; the list
        // also supplies the expected axis labels.
        val requests = menu.vm<PettyCashViewModel>().observePettyCashRequests().awaitAnswer().data!!.PettyCash!!.requests!!
        menu.vm<AuthViewModel>().observeNotificationCount().awaitAnswer()
        // an active account shows no message
        menu.vm<AuthViewModel>().observeAccountStatus().awaitAnswer()
        // Running the posted main-looper work lets any toast from the status answer appear before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, ShadowToast.shownToastCount())
        val v = menu.requireView()

        assertEquals(CommonUtils.getCurrentTimeGreetings() + " Fatma", v.findViewById<TextView>(R.id.welcome_txt)!!.text.toString())
        val chart = v.findViewById<LineChart>(R.id.lineChart_employee)!!
        val lines = chart.data.dataSets.map { s -> (s as LineDataSet).label to s.values.map { it.y } }
        // The disbursed line has three points because the undisbursed request is skipped, while
        // the requested line keeps all four in order of creation; the second label ends with a
        // space.
        assertEquals(listOf("Disbursed Amount" to listOf(100f, 30f, 40.5f), "Requested Amount " to listOf(100f, 30f, 50f, 20f)), lines)
        // point j is labelled with the month and day request j was made, however often the chart was drawn
        val made = requests.map { it.createdAt!!.substringAfter("-").substringBefore(" ") }
        // Indices run from 0 to size inclusive: the one past the last point must format as "", so
        // the axis has exactly one label per request.
        assertEquals(made + "", (0..made.size).map { chart.xAxis.valueFormatter.getFormattedValue(it.toFloat()) })
        // repeated categories merge into one slice; the request with nothing disbursed has none
        val pie = (v.findViewById<PieChart>(R.id.pieChart)!!.data.dataSets.single() as PieDataSet).values.map { it.label to it.y }
        // Slices sum disbursed, not requested, amounts per category in order of first appearance:
        // category 1 gives 100 + 40.5 = 140.5 and category 4 gives 30.
        assertEquals(listOf("Transport" to 140.5f, "Meals" to 30f), pie)

        // accepted and disbursed: two notifications a request
        val badge = MainMenuFragment::class.java.getDeclaredField("qBadgeView").apply { isAccessible = true }.get(menu) as BadgeView
        // 6 = three disbursed requests × two notifications each.
        assertEquals("6", badge.badgeText)
        // Drains every started service and keeps the last one aimed at BadgeIntentService; last
        // throws if there is none.
        val service = generateSequence { shadowOf(app).nextStartedService }.last { it.component?.className == BadgeIntentService::class.java.name }
        assertEquals(6, service.getIntExtra("badgeCount", 0))
        // Runs the service on that exact intent, so the launcher count below comes from the extra
        // the menu sent.
        Robolectric.buildService(BadgeIntentService::class.java, service).create().startCommand(0, 1)
        assertEquals(6, launcher().last())

        // a reload that fails for want of a network keeps the session
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // A null active network info makes the device look offline to the repository.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        menu.vm<PettyCashViewModel>().getPettyCashRequests()
        shadowOf(Looper.getMainLooper()).idle()
        // 1 means still signed in, unlike the 0 the timeout test expects after expiry.
        assertEquals(1, PrefrenceManager(app).getLoginStatus())
    }

    @Test
    fun updateDialogOnlyWhenTheServerVersionDiffers() {
        signInAs(Constants.Employee)
        // With the installed version name unchanged, the status answer shows no dialog.
        open().menu().vm<AuthViewModel>().observeAppStatus().awaitAnswer()
        assertNull(ShadowDialog.getLatestDialog())

        // Changing the installed versionName makes it differ from the server's, and a newly opened
        // activity repeats the check.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.9"
        open().menu().vm<AuthViewModel>().observeAppStatus().awaitAnswer()
        shadowOf(Looper.getMainLooper()).idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals(app.getString(R.string.update_dialog_message), message.text.toString())
    }

    @Test
    fun inactiveAccountShowsTheServerMessage() {
        // Signs in with the account the server reports as inactive.
        signInAs(Constants.Employee, "254700000004")
        // The controller is kept so the screen can later be paused and resumed.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val menu = screen.get().menu()
        menu.vm<AuthViewModel>().observeAccountStatus().awaitAnswer()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, menu.requireView().findViewById<View>(R.id.inactivecard)!!.visibility)
        assertEquals("Your account is inactive, contact your administrator",
            menu.requireView().findViewById<TextView>(R.id.message)!!.text.toString())
        // after leaving and coming back twice, one status answer still shows its message once
        repeat(2) { screen.pause().resume() }
        // Only toasts from the next answer are counted.
        ShadowToast.reset()
        menu.vm<AuthViewModel>().run { getAccountStatus(); observeAccountStatus().awaitAnswer() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun cardsOpenTheirScreens() {
        signInAs(Constants.Employee)
        // recreated (e.g. turned), it keeps the one menu it restores
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is MainMenuFragment })
        for ((card, screen) in listOf(R.id.cardPettyCash to PettyCashFragment::class.java,
                R.id.cardSalaryAdvance to SalaryAdvanceFragment::class.java, R.id.imgProfile to ProfileFragment::class.java)) {
            // The menu is looked up again on each pass because the fragment's view is rebuilt
            // after the back stack pops.
            activity.menu().requireView().findViewById<View>(card)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, activity.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
            // Popping returns to the menu before the next card is tried, which works only because
            // each screen was put on the back stack.
            activity.supportFragmentManager.popBackStackImmediate()
        }
        activity.menu().requireView().findViewById<View>(R.id.imgNotifications)!!.performClick()
        // Notifications opens as an activity, not as a fragment in the container.
        assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == Notifications::class.java.name })
    }

    @Test
    fun aMinuteWithoutInteractionEndsTheSession() {
        signInAs(Constants.Employee)
        val activity = open()
        // Each petty cash answer redraws the charts and starts the minute again. The dashboard asks
        // three times (view, onResume, account status), and an answer may come in at any point.
        var lastStart = SystemClock.uptimeMillis()
        // observeForever is not tied to a lifecycle, so it sees every answer, including those that
        // arrive while the activity is paused.
        activity.menu().vm<PettyCashViewModel>().observePettyCashRequests().observeForever {
            if (it.status == Status.SUCCESS) lastStart = SystemClock.uptimeMillis()
        }
        // a tap starts it now too, so answers that came in before the observer count from here
        activity.menu().requireView().findViewById<View>(R.id.employee_toolbar)!!.performClick()
        val looper = shadowOf(Looper.getMainLooper())
        // Runs main-looper tasks one at a time and stops at finishing, at 60 s since lastStart, or
        // when nothing is scheduled; stepping keeps the clock at the exact moment of expiry.
        while (!activity.isFinishing && SystemClock.uptimeMillis() - lastStart < 60_000 && looper.nextScheduledTaskTime != Duration.ZERO) looper.runOneTask()
        assertTrue(activity.isFinishing)
        // Exactly 60 000 ms shows the countdown started from the last restart and not from an
        // earlier one.
        assertEquals(60_000L, SystemClock.uptimeMillis() - lastStart)
        assertEquals("Session expired", ShadowToast.getTextOfLatestToast())
        // 0 means signed out.
        assertEquals(0, PrefrenceManager(app).getLoginStatus())
        // the restarts ran one countdown, so the session ends once
        looper.idleFor(Duration.ofSeconds(2))
        // single throws if more than one activity with a component was started, so only one
        // session end took place.
        val next = generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.component != null }.single()
        assertEquals(AuthActivity::class.java.name, next.component!!.className)
        assertEquals("Login", next.getStringExtra("resource"))
    }
}
