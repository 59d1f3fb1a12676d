/*
 * Robolectric tests of the Notifications activity and NotificationsRepository. They cover listing
 * notifications, reading one (which lowers the unread count), opening the request it points to,
 * notifications created by petty cash and salary advance events, and the repository's errors when
 * refused, offline or without a profile. Server state is prepared by switching roles with signInAs
 * before each step. openNewest holds the shared UI path: open the list, let the caller create
 * events, pull to refresh, wait until row 0 has the expected title, then tap it and wait for the
 * detail view.
 */
package com.dev.common.view.notifications

import com.dev.common.text
import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.view.pettycash.swipe
import com.dev.common.repositories.notifications.NotificationsRepository
import com.dev.common.signInAs
import com.dev.common.tapRow
import com.dev.common.until
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.pettycash.PettyCashDetails
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.salaryAdvance.SalaryAdvanceDetails
import com.dev.common.view.salaryAdvance.SalaryAdvanceViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Notifications are listed, read and lead to their request; request events create them. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A fresh repository asks for the count and blocks until the answer arrives, returning the
     * number inside it.
     */
    private fun unread() = NotificationsRepository(app).run { getNotificationsCount(); notificationsCountObservable.awaitAnswer().data!!.data }

    /** Opens the Notifications screen; after whileOpen, pulls it to refresh and opens the newest notification. */
    private fun openNewest(expectedTitle: String, whileOpen: () -> Unit = {}): Pair<Notifications, View> {
        // setup runs the activity through resume, so the list starts loading at once.
        val screen = Robolectric.buildActivity(Notifications::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)!!
        until { list.adapter != null }
        // whileOpen runs after the list is shown, so anything it creates can appear only through
        // the refresh below.
        whileOpen()
        screen.findViewById<SwipeRefreshLayout>(R.id.swipe_view)!!.swipe()
        until {
            // A RecyclerView with no real layout pass has no view holders; measuring and laying it
            // out in a tall 1080 × 20 000 box on each poll makes row 0 bind.
            list.measure(0, 0); list.layout(0, 0, 1080, 20_000)
            list.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.title) == expectedTitle
        }
        // Tapping a row shows the detail in the same window, so its views are looked up on the
        // decor view.
        list.tapRow(0)
        val v = screen.window.decorView
        until { v.findViewById<View>(R.id.btn_action) != null }
        assertEquals(expectedTitle, v.text(R.id.title))
        return screen to v
    }

    @Test
    fun employeeOpensANotificationWhichIsReadAndShowsItsPettyCashRequest() {
        signInAs(Constants.Employee)
        val vm = PettyCashViewModel(app)
        vm.createPettyCashRequest(PettyCashRequest.create("300", "Stamps", PettyCashCategory().apply { id = 1 }))
        val id = vm.observeCreatePettyCashRequest().awaitAnswer().data!!.pettyCashRequest!!.id!!
        signInAs(Constants.Admin)
        // Admin action 2 with an empty amount approves the request and creates the employee's
        // notification.
        vm.updatePettyCashRequest(PettyCashAction(vm.profile.profile?.id, "Admin", 2, id, "", null))
        vm.observeUpdatePettyCashRequest().awaitAnswer()
        signInAs(Constants.Employee)
        // Taken before opening the list, so the drop by one below comes only from reading this
        // notification.
        val before = unread()

        val (screen, v) = openNewest("Petty cash request Approved")
        assertEquals("Your request of 300 Ksh was approved", v.text(R.id.message))
        until { unread() == before - 1 }
        assertEquals("Show petty cash request", v.text(R.id.btn_action))
        v.findViewById<View>(R.id.btn_action)!!.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PettyCashDetails::class.java.name, next.component!!.className)
        // The request id is passed as the int extra "resource".
        assertEquals(id, next.getIntExtra("resource", 0))

        // back on the list and into a notification again: no countdown of the list runs on there
        screen.supportFragmentManager.popBackStackImmediate()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)!!
        until { list.adapter != null }
        list.tapRow(0)
        // 61 s of idle time passes a full minute, and a login status of 1 shows that no countdown
        // from the list ended the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(1, PrefrenceManager(app).getLoginStatus())
    }

    @Test
    fun aNewRequestNotifiesTheAdminsAndItsDisbursementTheEmployee() {
        signInAs(Constants.Admin)
        val vm = SalaryAdvanceViewModel(app)
        var id = 0
        // The list is opened as admin before the request exists, and whileOpen creates it as the
        // employee and returns to the admin, so only the refresh can bring it in.
        val (screen, v) = openNewest("New salary advance request") {
            signInAs(Constants.Employee)
            vm.createSalaryAdvanceRequest(SalaryAdvanceRequest.create("1000"))
            id = vm.observeCreateSalaryAdvanceRequest().awaitAnswer().data!!.salaryAdvanceRequest!!.id!!
            signInAs(Constants.Admin)
        }
        assertEquals("Eve Otieno asks for 1000 Ksh", v.text(R.id.message))
        v.findViewById<View>(R.id.btn_action)!!.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(SalaryAdvanceDetails::class.java.name, next.component!!.className)
        assertEquals(id, next.getIntExtra("resource", 0))

        // Action 2 then 4 (accept, then disburse) of the full 1000.
        for (action in listOf(2, 4)) {
            vm.updateSalaryAdvanceRequest(SalaryAdvanceAction(vm.getProfile().profile?.id, "Admin", action, id, "1000"))
            vm.observeUpdateSalaryAdvanceRequest().awaitAnswer()
        }
        signInAs(Constants.Employee)
        val repo = NotificationsRepository(app)
        repo.getNotifications()
        // first() is taken as the newest, which assumes the list is sorted newest first.
        val newest = repo.notificationsObservable.awaitAnswer().data!!.data!!.first()
        assertEquals(listOf("Salary advance request Disbursed", "Your request of 1000 Ksh was disbursed: 1000 Ksh sent", id),
            listOf(newest.title, newest.message, newest.resourceId))
    }

    @Test
    fun repositoryReportsRefusalsAndOfflineAndSendsNothingWithoutAProfile() {
        signInAs(Constants.Employee)
        val repo = NotificationsRepository(app)
        // Saving a profile whose token is "expired" replaces the session, so the server refuses
        // the next call.
        PrefrenceManager(app).saveProfile(Oauth(Profile().apply { token = "expired" }))
        repo.getadminNotifications()
        val refused = repo.notificationsObservable.awaitAnswer()
        // A refusal reports ERROR with an empty message and carries the server's text in the
        // exception.
        assertEquals(listOf(Status.ERROR, "", "Your session has expired, sign in again"),
            listOf(refused.status, refused.message, refused.exception?.errorMessage))

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        repo.getNotifications()
        // Offline, the message comes from the network_issue_message resource.
        assertEquals(app.getString(R.string.network_issue_message), repo.notificationsObservable.awaitAnswer().message)
        repo.getNotificationsCount()
        // The count's status is read from the LiveData value after idling instead of through
        // awaitAnswer.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Status.ERROR, repo.notificationsCountObservable.value?.status)

        // A connected Wi-Fi network is restored, so the next failure comes from the missing
        // profile and not from the network.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        repo.logOut()
        repo.getNotifications()
        // The sleep gives background work time to post its result before the looper is idled.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Status.ERROR, repo.notificationsObservable.value?.status)
    }
}
