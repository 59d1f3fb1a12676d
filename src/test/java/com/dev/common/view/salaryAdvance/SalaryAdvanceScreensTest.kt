/*
 * Drives the salary advance screens of MainActivity under Robolectric. Requests are created and
 * moved on through SalaryAdvanceViewModel. The list fragment, the request dialog, the item dialog
 * and the SalaryAdvanceDetails screen are then opened and read. Each test signs in a fresh
 * employee first, and disburse switches to the admin and back, so the session at any point belongs
 * to whoever signed in last. Screens are read only after idleUntil sees the awaited state, because
 * answers arrive asynchronously.
 */
package com.dev.common.view.salaryAdvance

import com.dev.common.intros
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.signInAs
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.main.MainActivity
import com.dev.common.view.auth.idleUntil
import com.dev.common.view.auth.shown
import com.dev.common.view.pettycash.NEW_PASSWORD
import com.dev.common.view.pettycash.offlineReloadSignsOut
import com.dev.common.view.pettycash.sessionEnds
import com.dev.common.view.pettycash.signInAsNewEmployee
import com.dev.common.view.pettycash.swipe
import com.dev.common.view.pettycash.v
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalaryAdvanceScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Amounts on screen are expected as the number, one space, then the R.string.ksh text.
     */
    private val ksh get() = " " + app.getString(R.string.ksh)

    /**
     * Creates a request through a fresh view model, waits for its answer and returns the new id; a
     * refusal or a missing id fails the test at the !! chain instead of returning.
     */
    private fun newAdvance(amount: String): Int {
        val vm = SalaryAdvanceViewModel(app)
        vm.createSalaryAdvanceRequest(SalaryAdvanceRequest.create(amount))
        return vm.observeCreateSalaryAdvanceRequest().awaitAnswer().data!!.salaryAdvanceRequest!!.id!!
    }

    /** Accepted and disbursed by the admin, as the admin screens send it; then back to the employee. */
    private fun disburse(id: Int, amount: String) {
        val employee = PrefrenceManager(app).getProfile().profile!!
        val admin = signInAs(Constants.Admin).profile!!
        val vm = SalaryAdvanceViewModel(app)
        for ((action, sum) in listOf(2 to null, 4 to amount)) {
            vm.updateSalaryAdvanceRequest(SalaryAdvanceAction(admin.id, Constants.Admin.name, action, id, sum, employee.id))
            assertEquals(Status.SUCCESS, vm.observeUpdateSalaryAdvanceRequest().awaitAnswer().status)
        }
        // Signs back in with NEW_PASSWORD, so this works only for an employee whose password is
        // that value.
        signInAs(Constants.Employee, employee.mobile!!, NEW_PASSWORD)
    }

    private fun openList(activity: FragmentActivity): View {
        activity.findViewById<View>(R.id.cardSalaryAdvance)!!.performClick()
        // Returns the fragment's root only once shimmer_view_container is GONE, so callers read
        // loaded values rather than a list still being built.
        return idleUntil { (activity.shown() as? SalaryAdvanceFragment)?.view?.takeIf { it.v<View>(R.id.shimmer_view_container).visibility == View.GONE } }
    }


    @Test
    fun listShowsTheTotalHidesNewRequestsWhileOneIsOwedRefreshesBySwipeShowsTheIntroOnceKeepsTheSessionOfflineAndEndsItOnce() {
        signInAsNewEmployee()
        disburse(newAdvance("500.50"), "500.50")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = openList(activity)

        // 500.50 is expected back without its trailing zero, as 500.5.
        assertEquals("500.5$ksh", view.v<TextView>(R.id.txt_total_balance).text.toString())
        assertEquals(View.GONE, view.v<View>(R.id.fab_create_request_advance).visibility)
        val list = view.v<RecyclerView>(R.id.recycler_view)
        assertTrue(list.findViewHolderForAdapterPosition(0) is SalaryAdvanceRequestItemViewHolder)
        // The first open marks the intro as seen and counts it once; the check after reopening
        // expects that count unchanged.
        assertTrue(PrefrenceManager(app).isSalaryAdvanceFragmentIntroStatus())
        assertEquals(1, intros(activity))

        // Created behind the open screen, so it appears only after the swipe refresh; waiting for
        // two rows shows that the refresh reloaded the list.
        newAdvance("100")
        view.v<SwipeRefreshLayout>(R.id.swipe_view).swipe()
        idleUntil { (list.adapter!!.itemCount == 2).takeIf { it } }
        assertTrue(!view.v<SwipeRefreshLayout>(R.id.swipe_view).isRefreshing)

        activity.onBackPressed()
        val again = openList(activity)
        assertEquals(1, intros(activity))
        assertTrue(!offlineReloadSignsOut(activity, again.v(R.id.swipe_view)))
        assertEquals(1, sessionEnds(activity))
    }

    @Test
    fun requestDialogRefusesAnEmptyAmountThenCreatesPendingAdvancesEachClosingOnItsOwnAnswer() {
        signInAsNewEmployee()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = openList(activity)
        view.v<View>(R.id.fab_create_request_advance).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog

        // Tapping send with the amount still empty must mark the field and keep the dialog open.
        dialog.findViewById<View>(R.id.btn_positive)!!.performClick()
        assertNotNull(dialog.findViewById<EditText>(R.id.edt_amount)!!.error)
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.edt_amount)!!.setText("2500")
        dialog.findViewById<View>(R.id.btn_positive)!!.performClick()
        idleUntil { dialog.takeIf { !it.isShowing } }
        val list = view.v<RecyclerView>(R.id.recycler_view)
        idleUntil { (list.adapter?.itemCount == 1).takeIf { it } }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Pending", row.v<TextView>(R.id.txt_request_status).text.toString())
        assertEquals("2500$ksh", row.v<TextView>(R.id.txt_request_amount).text.toString())

        view.v<View>(R.id.fab_create_request_advance).performClick()
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        second.findViewById<EditText>(R.id.edt_amount)!!.setText("700")
        second.findViewById<View>(R.id.btn_positive)!!.performClick()
        // Checked straight after the click: the dialog stays up while the request is in flight and
        // closes on its own answer.
        assertTrue(second.isShowing)
        idleUntil { second.takeIf { !it.isShowing } }
        idleUntil { (list.adapter?.itemCount == 2).takeIf { it } }
    }

    @Test
    fun anAdvanceShowsItsDetailsInADialogAndOnTheDetailsScreenForEmployeeAndAdmin() {
        signInAsNewEmployee()
        val id = newAdvance("1800")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = openList(activity)
        view.v<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog fills in after the request loads, so the status text is awaited before the
        // other fields are read.
        idleUntil { (dialog.findViewById<TextView>(R.id.txt_request_status)!!.text == "Pending").takeIf { it } }
        assertEquals("1800$ksh", dialog.findViewById<TextView>(R.id.txt_request_amount)!!.text.toString())
        assertEquals("0$ksh", dialog.findViewById<TextView>(R.id.txt_request_balance)!!.text.toString())

        val intent = SalaryAdvanceDetails.getIntent(app, id)
        // The employee goes first because the admin sign-in is never undone in this loop; the
        // fragment class follows the role signed in when the activity is built.
        for (role in listOf(Constants.Employee, Constants.Admin)) {
            if (role == Constants.Admin) signInAs(Constants.Admin)
            val details = Robolectric.buildActivity(SalaryAdvanceDetails::class.java, intent).setup().get()
            val fragment = details.supportFragmentManager.findFragmentById(R.id.container)!!
            assertEquals(if (role == Constants.Admin) AdminSalaryAdvanceDetailsFragment::class else SalaryAdvanceDetailsFragment::class, fragment::class)
            idleUntil { (fragment.requireView().v<TextView>(R.id.txt_request_status).text == "Pending").takeIf { it } }
            assertEquals("1800$ksh", fragment.requireView().v<TextView>(R.id.txt_request_amount).text.toString())
        }
    }

    @Test
    fun aRefusedAmountIsAnErrorAndNoRequestGoesOutWithoutAStoredProfileId() {
        signInAsNewEmployee()
        val vm = SalaryAdvanceViewModel(app)
        vm.createSalaryAdvanceRequest(SalaryAdvanceRequest.create("0"))
        val refused = vm.observeCreateSalaryAdvanceRequest().awaitAnswer()
        assertEquals(Status.ERROR, refused.status)
        assertEquals("Enter an amount above 0", refused.exception?.errorMessage)

        AppDatabase.getDatabase(app)!!.profileDao().delete()
        // An empty observer keeps the LiveData active, since its value is read directly below
        // rather than through awaitAnswer.
        vm.observeCreateSalaryAdvanceRequest().observeForever { }
        vm.createSalaryAdvanceRequest(SalaryAdvanceRequest.create("900"))
        // About half a second of idling the main looper with short sleeps, so background work has
        // time to post its answer.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(Status.ERROR, vm.observeCreateSalaryAdvanceRequest().value!!.status)
        vm.getSalaryAdvanceRequests()
        assertEquals(0, vm.observeSalaryAdvanceRequests().awaitAnswer().data!!.salaryAdvance!!.requests!!.size)
    }
}
