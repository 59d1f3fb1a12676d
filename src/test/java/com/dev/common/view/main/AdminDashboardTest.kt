/*
 * Checks the admin main screen after signInAs. It covers the balance card and its lock, the wallet
 * cards, the charts, the tab list, the notification badge, the cards that open other admin
 * screens, and InteractionService's timed logout. Tests build AdminMainActivity and take the menu
 * fragment tagged "main". They await answers on view models taken from that fragment's
 * ViewModelStore. Some checks read private state by reflection (qBadgeView) or set LiveData values
 * directly to redraw the charts.
 */
package com.dev.common.view.main

import com.dev.common.text
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.dev.badge.BadgeView
import com.dev.common.InteractionService
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashRequestsResponse
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.utils.custom.Resource
import com.dev.common.signInAs
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.payments.AdminPayments
import com.dev.common.view.pettycash.AdminPettyCashFragment
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.profile.ProfileFragment
import com.dev.common.view.salaryAdvance.AdminSalaryAdvanceFragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieDataSet
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdminDashboardTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The reified type names the class; the view model comes from the fragment's store and is
     * created there if absent.
     */
    private inline fun <reified V : ViewModel> Fragment.vm() = ViewModelProviders.of(this).get(V::class.java)

    /**
     * The !! fails the test if no fragment tagged "main" was added by setup.
     */
    private fun menu(): Fragment = Robolectric.buildActivity(AdminMainActivity::class.java).setup().get()
        .supportFragmentManager.findFragmentByTag("main")!!

    private fun Fragment.tap(id: Int) {
        requireView().findViewById<View>(id)!!.performClick()
        // Idling after the click runs any work the click handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun adminBalanceShowsUnderTheLock() {
        // This account signs in with the Admin role, and its superadmin balance card stays hidden.
        signInAs(Constants.Admin, "254700000003", "both1234")
        val menu = menu()
        // The amount is awaited on the menu's own AuthViewModel, so it is the value the balance
        // text should show.
        val amount = menu.vm<AuthViewModel>().getBalance().awaitAnswer().data!!.balance!!.amount
        assertEquals(View.GONE, menu.requireView().findViewById<View>(R.id.superadmin_balance_card)!!.visibility)
        assertEquals("KES *******", menu.requireView().text(R.id.balance))
        // The first tap on the lock reveals "KES <amount>" and starts InteractionService; the
        // second tap masks it again.
        menu.tap(R.id.lock)
        assertEquals("KES $amount", menu.requireView().text(R.id.balance))
        assertEquals(InteractionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        menu.tap(R.id.lock)
        assertEquals("KES *******", menu.requireView().text(R.id.balance))
    }

    @Test
    fun superadminSeesEachWalletByATap() {
        signInAs(Constants.Admin)
        val menu = menu()
        val auth = menu.vm<AuthViewModel>()
        // Each triple holds the card to tap, the label it changes and that wallet's balance
        // LiveData. A tap swaps the label's name for the amount, and a second tap puts the name
        // back.
        val wallets = listOf(Triple(R.id.zalda_balance, R.id.zalda_txt, auth.getBalanceZalda()),
            Triple(R.id.renlarix_card, R.id.renlarix_txt, auth.getBalanceRenlarix()), Triple(R.id.daproim_card, R.id.daproim_txt, auth.getBalanceDaproim()))
        for ((card, label, balance) in wallets) {
            val name = menu.requireView().text(label)
            val amount = balance.awaitAnswer().data!!.balance!!.amount
            menu.tap(card)
            assertEquals("KES $amount", menu.requireView().text(label))
            menu.tap(card)
            assertEquals(name, menu.requireView().text(label))
        }
        // a wallet's load leaves the main balance as it was; offline, a load ends in the network error
        OauthRepository(app).run {
            // At repository level, loading the Zalda wallet leaves balanceObserver at SUCCESS.
            getBalance(); balanceObserver.awaitAnswer()
            getBalanceZalda(); ZaldabalanceObserver.awaitAnswer()
            assertEquals(Status.SUCCESS, balanceObserver.value?.status)
            // With no active network, getBalance ends with the network_issue_message string as its
            // message.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            getBalance()
            assertEquals(app.getString(R.string.network_issue_message), balanceObserver.awaitAnswer().message)
        }
    }

    @Test
    fun chartsTabsAndNotificationBadge() {
        signInAs(Constants.Employee)
        // The employee files a 70 Fuel request first, so the admin's list has at least one entry
        // to chart.
        PettyCashViewModel(app).run {
            createPettyCashRequest(PettyCashRequest.create("70", "Fuel", PettyCashCategory().apply { id = 1 }))
            observeCreatePettyCashRequest().awaitAnswer()
        }
        signInAs(Constants.Admin)
        val menu = menu()
        val requests = menu.vm<PettyCashViewModel>().observePettyCashRequests().awaitAnswer().data!!.requests!!
        val count = menu.vm<AuthViewModel>().observeNotificationCount().awaitAnswer().data!!.data
        // The extra idle lets the charts draw from the answers just awaited.
        shadowOf(Looper.getMainLooper()).idle()

        // The line chart has two datasets: disbursed amounts, then requested amounts, one point
        // per request in list order.
        val lines = menu.requireView().findViewById<LineChart>(R.id.lineChart_admin)!!.data.dataSets.map { (it as LineDataSet).values.map { e -> e.y } }
        assertEquals(listOf(requests.map { it.disbursedAmount!!.toFloat() }, requests.map { it.requestedAmount!!.toFloat() }), lines)
        val pie = (menu.requireView().findViewById<PieChart>(R.id.pieChart_admin)!!.data.dataSets.single() as PieDataSet).values
        // The pie has one dataset, with one slice per distinct category in order of first
        // appearance.
        assertEquals(requests.map { it.category!!.category }.distinct(), pie.map { it.label })
        // a request with nothing disbursed yet counts 0 there; a decimal amount adds to its category's slice
        val transport = PettyCashCategory().apply { category = "Transport" }
        val two = listOf("70" to "70", "12.5" to null).map { (asked, sent) -> PettyCashRequest.create(asked, "Fuel", transport)
            .apply { category = transport; createdAt = "2024-05-02 10:00:00"; disbursedAmount = sent } }
        // Setting the LiveData directly redraws both charts. The disbursed line becomes [70, 0]
        // because the null counts as 0, the requested line becomes [70, 12.5], and a single
        // Transport slice holds 70 + 12.5 = 82.5.
        menu.vm<PettyCashViewModel>().observePettyCashRequests().value = Resource.success(PettyCashRequestsResponse().apply { this.requests = ArrayList(two) })
        assertEquals(listOf(listOf(70f, 0f), listOf(70f, 12.5f)),
            menu.requireView().findViewById<LineChart>(R.id.lineChart_admin)!!.data.dataSets.map { (it as LineDataSet).values.map { e -> e.y } })
        val slices = (menu.requireView().findViewById<PieChart>(R.id.pieChart_admin)!!.data.dataSets.single() as PieDataSet).values
        assertEquals(listOf("Transport" to 82.5f), slices.map { it.label to it.y })
        // The slices read before the replacement add up to the total requested by the fetched
        // requests.
        assertEquals(requests.sumOf { it.requestedAmount!!.toInt() }.toFloat(), pie.sumOf { it.y.toDouble() }.toFloat())

        // The badge is read from the private field qBadgeView, and its text must equal the
        // notification count.
        val badge = AdminMainMenuFragment::class.java.getDeclaredField("qBadgeView").apply { isAccessible = true }.get(menu) as BadgeView
        assertEquals("$count", badge.badgeText)
        val tabs = menu.requireView().findViewById<TabLayout>(R.id.tabs)!!
        assertEquals(listOf("Petty Cash", "Salary Advance", "Renlarix Pay"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val pager = menu.requireView().findViewById<ViewPager>(R.id.viewpager)!!
        // The page shown in the pager is an AdminPettyCashFragment, and no dialog has been opened.
        assertEquals(AdminPettyCashFragment::class.java, menu.childFragmentManager.fragments.first { it.view?.parent == pager }.javaClass)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun cardsOpenTheAdminScreens() {
        signInAs(Constants.Admin)
        // recreated (e.g. turned), it keeps the one menu it restores
        val activity = Robolectric.buildActivity(AdminMainActivity::class.java).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is AdminMainMenuFragment })
        for ((card, screen) in listOf(R.id.cardPettyCash to AdminPettyCashFragment::class.java, R.id.cardSalaryAdvance to AdminSalaryAdvanceFragment::class.java,
                R.id.zalegopay to AdminPayments::class.java, R.id.imgProfile to ProfileFragment::class.java)) {
            activity.supportFragmentManager.findFragmentByTag("main")!!.tap(card)
            assertEquals(screen, activity.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
            // Popping the back stack returns to the menu, so each card is tapped on the menu and
            // not on the previous screen.
            activity.supportFragmentManager.popBackStackImmediate()
        }
    }

    @Test
    fun interactionServiceLogsOutAMinuteAfterTheLastStartButNotOnceDestroyed() {
        signInAs(Constants.Admin)
        val looper = shadowOf(Looper.getMainLooper())
        // A service is created and destroyed first; it must never log out. The next one starts at
        // 0 s and is restarted at 50 s. At 100 s the user is still logged in, and at 110 s, 60 s
        // after the last start, the status drops to 0.
        Robolectric.buildService(InteractionService::class.java).create().destroy()
        val service = Robolectric.buildService(InteractionService::class.java).create().startCommand(0, 1)
        looper.idleFor(Duration.ofSeconds(50))
        service.startCommand(0, 2)
        looper.idleFor(Duration.ofSeconds(50))
        assertEquals(1, PrefrenceManager(app).getLoginStatus())
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(0, PrefrenceManager(app).getLoginStatus())
        // generateSequence stops at the first null and so drains every started activity. A single
        // AuthActivity shows that only the running service logged out.
        assertEquals(listOf(AuthActivity::class.java.name), generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList())
    }
}
