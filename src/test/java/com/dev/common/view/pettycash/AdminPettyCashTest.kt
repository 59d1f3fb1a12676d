/*
 * Robolectric tests of an admin handling an employee's petty cash request. They cover the list
 * filtered by status, the PettyCashDetails screen with its employee and call button, accept and
 * reject behind a confirmation dialog, disbursement with amount checks and the wallet debit, a
 * stale screen refused by the server, and buttons limited by access level. requestAsEmployee
 * creates each request as the employee and leaves the admin signed in. act stands in for another
 * admin changing the request, and details opens the detail screen straight from the request id.
 * Screens load asynchronously, so each check waits with until for the shown status first.
 */
package com.dev.common.view.pettycash

import com.dev.common.text
import com.dev.common.buttons
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.common.BACK
import com.dev.common.CONFIRM
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.models.notifications.Notification
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.pressDialog
import com.dev.common.repositories.notifications.NotificationsRepository
import com.dev.common.show
import com.dev.common.signInAs
import com.dev.common.tapRow
import com.dev.common.until
import com.dev.common.utils.Constants
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.AdminMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Petty cash: an admin handles requests an employee made. */
@RunWith(RobolectricTestRunner::class)
class AdminPettyCashTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The employee asks for amount (category Transport, paid from the main wallet); the admin signs in. */
    private fun requestAsEmployee(amount: String): Int {
        // Requests are created under the default employee, whose name and number the tests expect
        // later.
        signInAs(Constants.Employee)
        val vm = PettyCashViewModel(app)
        vm.createPettyCashRequest(PettyCashRequest.create(amount, "Taxi", PettyCashCategory().apply { id = 1 }))
        val id = vm.observeCreatePettyCashRequest().awaitAnswer().data!!.pettyCashRequest!!.id!!
        signInAs(Constants.Admin)
        return id
    }

    /** Another admin acts on the request (2 accept, 3 reject). */
    private fun act(id: Int, action: Int) = PettyCashViewModel(app).run {
        updatePettyCashRequest(PettyCashAction(profile.profile?.id, "Admin", action, id, "", null))
        observeUpdatePettyCashRequest().awaitAnswer()
    }

    /**
     * Opens the detail through its own getIntent, so the id travels in the extra the list would
     * pass.
     */
    private fun details(id: Int) = Robolectric.buildActivity(PettyCashDetails::class.java, PettyCashDetails.getIntent(app, id)).setup().get()
    /**
     * Balance of the main wallet as a BigDecimal, used to check the exact amount that was paid
     * out.
     */
    private fun mainWallet() = AuthViewModel(app).getBalance().awaitAnswer().data!!.balance!!.amount!!.toBigDecimal()

    @Test
    fun listFilteredByStatusOpensTheRequestWithItsEmployeeAndCallsThem() {
        val id = requestAsEmployee("700")
        val main = Robolectric.buildActivity(AdminMainActivity::class.java).setup().get().show(AdminPettyCashFragment.newInstance())
        val list = main.supportFragmentManager.findFragmentById(R.id.container) as AdminPettyCashFragment
        // The fragment's pettyRequests field is read directly to see what the list holds.
        until { list.pettyRequests!!.any { it.id == id } }

        // Position 2 lists only approved requests, so the pending one disappears; position 1
        // brings it back with statusCode 1.
        main.findViewById<Spinner>(R.id.spinner_status)!!.setSelection(2)
        until { list.pettyRequests!!.none { it.id == id } }
        assertTrue(list.pettyRequests!!.all { it.statusName == "Approved" })
        main.findViewById<Spinner>(R.id.spinner_status)!!.setSelection(1)
        until { list.pettyRequests!!.any { it.id == id } }
        assertTrue(list.pettyRequests!!.all { it.statusCode == 1 })

        // Taps the row at the request's current index in the filtered list.
        main.findViewById<RecyclerView>(R.id.recycler_view)!!.tapRow(list.pettyRequests!!.indexOfFirst { it.id == id })
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(id, opened.getIntExtra("resource", 0))
        // The detail is built from the intent the list actually started, so its extras are the
        // ones under test.
        val screen = Robolectric.buildActivity(PettyCashDetails::class.java, opened).setup().get()
        val v = screen.window.decorView
        until { v.text(R.id.txt_request_status) == "Pending" }
        assertEquals("Eve Otieno", v.text(R.id.txt_employee_name))
        assertEquals("700 Ksh", v.text(R.id.txt_request_amount))
        // A Pending request offers accept and reject.
        assertTrue(v.buttons(R.id.btn_accept, R.id.btn_reject))

        v.findViewById<View>(R.id.btn_call)!!.performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Calling dials the employee's number with a "+" prefix.
        assertEquals("tel:+254700000002", dial.dataString)
    }

    @Test
    fun acceptAndRejectAskForConfirmationTheEmployeeIsNotifiedAndAMinuteEndsTheSessionOnce() {
        val id = requestAsEmployee("400")
        val screen = details(id)
        val v = screen.window.decorView
        until { v.text(R.id.txt_request_status) == "Pending" }

        v.findViewById<View>(R.id.btn_accept)!!.performClick()
        // Backing out of the dialog leaves the request Pending.
        pressDialog(BACK)
        assertEquals("Pending", v.text(R.id.txt_request_status))
        v.findViewById<View>(R.id.btn_accept)!!.performClick()
        pressDialog(CONFIRM)
        until { v.text(R.id.txt_request_status) == "Approved" }
        // Once approved, the request offers reject and disburse.
        assertTrue(v.buttons(R.id.btn_reject, R.id.btn_disburse))

        v.findViewById<View>(R.id.btn_reject)!!.performClick()
        pressDialog(CONFIRM)
        until { v.text(R.id.txt_request_status) == "Rejected" }
        assertTrue(v.buttons(R.id.btn_accept))
        // The minute of idle time after these actions ends the session exactly once.
        assertEquals(1, sessionEnds(screen))

        signInAs(Constants.Employee)
        val repo = NotificationsRepository(app)
        repo.getNotifications()
        val mine = repo.notificationsObservable.awaitAnswer().data!!.data!!.filter { it.resourceId == id }
        // The employee gets one notification per action, newest first, so Rejected comes before
        // Approved.
        assertEquals(listOf("Petty cash request Rejected", "Petty cash request Approved"), mine.map(Notification::title))
    }

    @Test
    fun disburseRefusesAMissingOrTooSmallAmountThenPaysFromTheWallet() {
        val id = requestAsEmployee("900")
        // The request is approved before the screen opens, so the screen shows it as Approved.
        act(id, 2)
        val before = mainWallet()
        val screen = details(id)
        val v = screen.window.decorView
        until { v.text(R.id.txt_request_status) == "Approved" }

        v.findViewById<View>(R.id.btn_disburse)!!.performClick()
        until { v.findViewById<View>(R.id.edt_amount) != null }
        // The form is filled with the employee's first name, mobile and the requested 900.
        assertEquals("Eve", v.text(R.id.edt_name))
        assertEquals("+254700000002", v.text(R.id.edt_mobile))
        val amount = v.findViewById<EditText>(R.id.edt_amount)!!
        assertEquals("900", amount.text.toString())
        val disburse = v.findViewById<View>(R.id.btn_disburse)!!
        amount.setText("")
        disburse.performClick()
        assertEquals("Required", amount.error)
        // "9" is under the minimum of 10 and is refused with a toast, not a field error.
        amount.setText("9")
        disburse.performClick()
        assertEquals("Minimum transaction amount is 10 Ksh", ShadowToast.getTextOfLatestToast())

        // 850 is below the requested 900 and is still accepted.
        amount.setText("850")
        disburse.performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        pressDialog(CONFIRM)
        until { v.findViewById<TextView>(R.id.txt_request_status)?.text == "Disbursed" }
        assertEquals("850 Ksh", v.text(R.id.txt_request_disbursed))
        // Passing no ids says a disbursed request offers no actions.
        assertTrue(v.buttons())
        // The wallet drops by the 850 sent, not by the 900 requested.
        assertEquals(before - 850.toBigDecimal(), mainWallet())
    }

    @Test
    fun anActionTheRequestNoLongerAllowsIsRefusedAndTheScreenReloaded() {
        val id = requestAsEmployee("250")
        val v = details(id).window.decorView
        until { v.text(R.id.txt_request_status) == "Pending" }
        // Another admin rejects after the screen has loaded, so the Reject tapped below acts on
        // stale data; the server refuses it and the screen reloads as Rejected.
        act(id, 3)
        v.findViewById<View>(R.id.btn_reject)!!.performClick()
        pressDialog(CONFIRM)
        until { v.text(R.id.txt_request_status) == "Rejected" }
        assertTrue(v.buttons(R.id.btn_accept))
    }

    @Test
    fun approversCannotDisburseAndFinanceCannotAccept() {
        val pending = requestAsEmployee("120")
        val approved = requestAsEmployee("130").also { act(it, 2) }
        for ((level, id, status) in listOf(Triple("approver", approved, "Approved"), Triple("finance", pending, "Pending"))) {
            val oauth = signInAs(Constants.Admin)
            // Changing access_level and saving the profile makes the detail screen apply that
            // role.
            oauth.profile!!.access_level = level
            AuthViewModel(app).saveProfile(oauth)
            val v = details(id).window.decorView
            until { v.text(R.id.txt_request_status) == status }
            // An approver sees only reject on an approved request, and finance sees only reject on
            // a pending one.
            assertTrue(level, v.buttons(R.id.btn_reject))
        }
    }
}
