/*
 * A Robolectric test of an admin paying bills from the AdminPayments list inside
 * AdminMainActivity. It opens PayBillsFragment from the button, checks that an empty amount is
 * refused, pays 1200 from the main wallet, and checks that a second tap shows exactly one more
 * dialog. It then returns to the list, filters it by status, adds a payment outside the UI and
 * pulls to refresh to see it. The list is read through the container fragment's PettyCashViewModel
 * each time, since the fragment in the container changes as screens are shown.
 */
package com.dev.common.view.payments

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.common.BACK
import com.dev.common.CONFIRM
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.pressDialog
import com.dev.common.view.pettycash.swipe
import com.dev.common.show
import com.dev.common.signInAs
import com.dev.common.until
import com.dev.common.utils.Constants
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.disburse.PayBillsFragment
import com.dev.common.view.main.AdminMainActivity
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.pettycash.sessionEnds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An admin lists the payments made and pays a bill. */
@RunWith(RobolectricTestRunner::class)
class AdminPaymentsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun paysBillsOneDialogEachThatAreListedAndLeaveTheWallet() {
        signInAs(Constants.Admin)
        // Balances are compared as BigDecimal so decimal amounts subtract exactly.
        val wallet = { AuthViewModel(app).getBalance().awaitAnswer().data!!.balance!!.amount!!.toBigDecimal() }
        val before = wallet()
        val main = Robolectric.buildActivity(AdminMainActivity::class.java).setup().get().show(AdminPayments.newInstance())
        // Finds the current container fragment on every call and returns its latest list, or null
        // before an answer or when another screen is shown.
        val payments = { ViewModelProviders.of(main.supportFragmentManager.findFragmentById(R.id.container)!!)
            .get(PettyCashViewModel::class.java).observePettyCashRequests().value?.data?.requests }
        until { payments() != null }

        main.findViewById<View>(R.id.fab_make_payment)!!.performClick()
        until { main.supportFragmentManager.findFragmentById(R.id.container) is PayBillsFragment }
        val categories = main.findViewById<Spinner>(R.id.spinner_category)!!
        // The spinner is filled only after the categories load, four in this data.
        until { categories.adapter?.count == 4 }
        val amount = main.findViewById<EditText>(R.id.edt_amount)!!
        main.findViewById<View>(R.id.btn_pay)!!.performClick()
        // Pressing pay with an empty amount sets an error on the field.
        assertEquals("Required", amount.error)

        amount.setText("1200")
        // Entered without a country code, the number is later listed as "254712345678".
        main.findViewById<EditText>(R.id.edt_phone)!!.setText("712345678")
        main.findViewById<EditText>(R.id.edt_description)!!.setText("Fuel")
        main.findViewById<View>(R.id.btn_pay)!!.performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The wallet is already lower by 1200 while the result dialog is showing.
        assertEquals(before - 1200.toBigDecimal(), wallet())
        pressDialog(BACK)
        val dialogs = ShadowDialog.getShownDialogs().size
        amount.setText("300")
        main.findViewById<View>(R.id.btn_pay)!!.performClick()
        // The tap shows no dialog at once; the waits below confirm that exactly one more dialog
        // appears for one tap.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        until { ShadowDialog.getShownDialogs().size > dialogs }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        pressDialog(CONFIRM)

        until { main.supportFragmentManager.findFragmentById(R.id.container) is AdminPayments }
        // Matches the 1200 payment by its normalised number, amount and num 3.
        val paid: (List<PettyCashRequest>?) -> Boolean = { l -> l?.any { it.mobile == "254712345678" && it.requestedAmount == "1200" && it.num == 3 } == true }
        until { paid(payments()) }
        // Position 1 of the status spinner hides the payment, and position 4 brings it back with
        // only statusCode 4 items.
        main.findViewById<Spinner>(R.id.spinner_status)!!.setSelection(1)
        until { !paid(payments()) }
        main.findViewById<Spinner>(R.id.spinner_status)!!.setSelection(4)
        until { paid(payments()) }
        assertTrue(payments()!!.all { it.statusCode == 4 })
        PettyCashViewModel(app).run {
            // A payment made outside the UI appears only after the refresh below.
            createPettyCashRequest(PettyCashRequest.payBill("75", "254711000111", 3, "Tea", PettyCashCategory().apply { id = 1 }))
            observeCreatePettyCashRequest().awaitAnswer()
        }
        main.findViewById<SwipeRefreshLayout>(R.id.swipe_view)!!.swipe()
        until { payments()!!.any { it.mobile == "254711000111" } }
        // sessionEnds is expected to report exactly one end of the session for this screen.
        assertEquals(1, sessionEnds(main))
    }
}
