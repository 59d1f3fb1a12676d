/*
 * Covers the admin side of salary advances. Each test has an employee create an advance through
 * SalaryAdvanceViewModel, switches to the admin, and then works the admin list and the
 * SalaryAdvanceDetails screen. The list test filters by status, then opens the advance and walks
 * it from Pending to Approved to Rejected. It also checks the call button and the session timer
 * after the screens are left. Another test reuses the petty cash helpers for an offline reload and
 * the idle minute, then ends with an expired token. The last test disburses a changed amount and
 * checks that the wallet drops by it.
 */
package com.dev.common.view.salaryAdvance

import com.dev.common.text
import com.dev.common.buttons
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.common.BACK
import com.dev.common.CONFIRM
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.pressDialog
import com.dev.common.show
import com.dev.common.signInAs
import com.dev.common.tapRow
import com.dev.common.until
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.AdminMainActivity
import com.dev.common.view.pettycash.offlineReloadSignsOut
import com.dev.common.view.pettycash.sessionEnds
import com.dev.common.view.pettycash.swipe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Salary advances: an admin handles advances an employee asked for. */
@RunWith(RobolectricTestRunner::class)
class AdminSalaryAdvanceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Leaves the admin signed in and returns the new advance's id.
     */
    private fun advanceAsEmployee(amount: String): Int {
        signInAs(Constants.Employee)
        val vm = SalaryAdvanceViewModel(app)
        vm.createSalaryAdvanceRequest(SalaryAdvanceRequest.create(amount))
        val id = vm.observeCreateSalaryAdvanceRequest().awaitAnswer().data!!.salaryAdvanceRequest!!.id!!
        signInAs(Constants.Admin)
        return id
    }


    @Test
    fun listFilteredByStatusOpensTheAdvanceToAcceptRejectAndCallAndLeavingStopsItsSessionMinute() {
        val id = advanceAsEmployee("3000")
        // The controller is kept so the list activity can be paused and stopped once the details
        // open.
        val lists = Robolectric.buildActivity(AdminMainActivity::class.java).setup()
        val main = lists.get().show(AdminSalaryAdvanceFragment.newInstance())
        val list = main.supportFragmentManager.findFragmentById(R.id.container) as AdminSalaryAdvanceFragment
        until { list.salaryAdvanceRequest!!.any { it.id == id } }
        // Status position 3 shows only advances with status code 3, so the pending one leaves the
        // list; position 1 brings it back.
        main.findViewById<Spinner>(R.id.spinner_status)!!.setSelection(3)
        until { list.salaryAdvanceRequest!!.none { it.id == id } }
        assertTrue(list.salaryAdvanceRequest!!.all { it.status_code == 3 })
        main.findViewById<Spinner>(R.id.spinner_status)!!.setSelection(1)
        until { list.salaryAdvanceRequest!!.any { it.id == id } }

        main.findViewById<RecyclerView>(R.id.recycler_view)!!.tapRow(list.salaryAdvanceRequest!!.indexOfFirst { it.id == id })
        // Stopping the list activity stands for having left it for the details screen.
        lists.pause().stop()
        val details = Robolectric.buildActivity(SalaryAdvanceDetails::class.java, shadowOf(main).nextStartedActivity).setup()
        val screen = details.get()
        val v = screen.window.decorView
        until { v.text(R.id.txt_request_status) == "Pending" }
        assertEquals("Eve Otieno", v.text(R.id.txt_employee_name))
        assertEquals("3000 Ksh", v.text(R.id.txt_request_amount))
        assertTrue(v.buttons(R.id.btn_accept, R.id.btn_reject))

        // Reject followed by BACK on the dialog changes nothing. Accept with CONFIRM moves the
        // advance to Approved, and a confirmed reject then moves it to Rejected, with the buttons
        // checked at each step.
        v.findViewById<View>(R.id.btn_reject)!!.performClick()
        pressDialog(BACK)
        v.findViewById<View>(R.id.btn_accept)!!.performClick()
        pressDialog(CONFIRM)
        until { v.text(R.id.txt_request_status) == "Approved" }
        assertTrue(v.buttons(R.id.btn_reject, R.id.btn_disburse))
        v.findViewById<View>(R.id.btn_reject)!!.performClick()
        pressDialog(CONFIRM)
        until { v.text(R.id.txt_request_status) == "Rejected" }
        assertTrue(v.buttons(R.id.btn_accept))

        // Call opens the dialer on the employee's number in international form.
        v.findViewById<View>(R.id.btn_call)!!.performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+254700000002", dial.dataString)

        screen.onBackPressed()
        // With the details screen destroyed and the list stopped, an idle minute starts no login
        // screen.
        details.pause().stop().destroy()
        assertEquals(0, sessionEnds(screen))
    }

    @Test
    fun aListThatFailsToLoadKeepsTheSessionThatAMinuteWithoutATapEndsOnceAndAnExpiredTokenEnds() {
        val admin = signInAs(Constants.Admin)
        val main = Robolectric.buildActivity(AdminMainActivity::class.java).setup().get().show(AdminSalaryAdvanceFragment.newInstance())
        val loads = ViewModelProviders.of(main).get(SalaryAdvanceViewModel::class.java).observeSalaryAdvanceRequests()
        until { loads.value?.status == Status.SUCCESS }
        // The offline reload keeps the session, and the next minute ends it once.
        assertTrue(!offlineReloadSignsOut(main, main.findViewById(R.id.swipe_view)!!))
        assertEquals(1, sessionEnds(main))
        // The profile returned at sign-in is changed in place to an expired token and saved; the
        // next reload must then start the login screen.
        PrefrenceManager(app).saveProfile(admin.apply { profile!!.token = "expired" })
        main.findViewById<SwipeRefreshLayout>(R.id.swipe_view)!!.swipe()
        until { generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == AuthActivity::class.java.name } }
    }

    @Test
    fun disburseSendsTheTypedAmountFromTheMainWallet() {
        val id = advanceAsEmployee("2000")
        // Reads the main wallet balance fresh on each call as a BigDecimal, so before and after
        // can be subtracted exactly.
        val wallet = { AuthViewModel(app).getBalance().awaitAnswer().data!!.balance!!.amount!!.toBigDecimal() }
        val screen = Robolectric.buildActivity(SalaryAdvanceDetails::class.java, SalaryAdvanceDetails.getIntent(app, id)).setup().get()
        val v = screen.window.decorView
        until { v.text(R.id.txt_request_status) == "Pending" }
        v.findViewById<View>(R.id.btn_accept)!!.performClick()
        pressDialog(CONFIRM)
        until { v.text(R.id.txt_request_status) == "Approved" }
        val before = wallet()

        v.findViewById<View>(R.id.btn_disburse)!!.performClick()
        // The first disburse tap shows an amount field prefilled with the requested 2000; the
        // second tap, with 1500 typed, asks for confirmation.
        until { v.findViewById<View>(R.id.edt_amount) != null }
        val amount = v.findViewById<EditText>(R.id.edt_amount)!!
        assertEquals("2000", amount.text.toString())
        amount.setText("1500")
        v.findViewById<View>(R.id.btn_disburse)!!.performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        pressDialog(CONFIRM)
        until { v.findViewById<TextView>(R.id.txt_request_status)?.text == "Disbursed" }
        // Once confirmed, the status is Disbursed with 1500 Ksh shown, and the wallet is lower by
        // exactly 1500.
        assertEquals("1500 Ksh", v.text(R.id.txt_request_disbursed))
        assertTrue(v.buttons())
        assertEquals(before - 1500.toBigDecimal(), wallet())
    }
}
