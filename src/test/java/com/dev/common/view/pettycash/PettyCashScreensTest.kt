/*
 * Exercises the petty cash screens end to end under Robolectric: employees are registered fresh,
 * requests are created and moved on with admin actions through PettyCashViewModel, and the screens
 * are then opened and read through their views. The top-level helpers are shared with other test
 * files. sessionEnds and offlineReloadSignsOut consume the activity's queue of started intents,
 * and swipe fires a SwipeRefreshLayout's listener directly. Inside the class, act switches to the
 * admin and back, so every test that uses it must first sign in through signInAsNewEmployee, whose
 * password it reuses. In the waits, takeIf turns a false condition into null, which idleUntil
 * keeps waiting past.
 */
package com.dev.common.view.pettycash

import com.dev.common.intros
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.signInAs
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.auth.freshPhone
import com.dev.common.view.auth.idleUntil
import com.dev.common.view.auth.registerEmployee
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.shown
import com.dev.common.view.main.MainActivity
import com.dev.imagepicker.BottomSheetImagePicker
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
import stubs.api.ApiStandIn
import java.io.ByteArrayInputStream
import java.time.Duration

/**
 * The password every newly registered employee gets; act relies on it to sign the employee back
 * in.
 */
const val NEW_PASSWORD = "secret1"

/** Registers a new employee and signs in as them: their lists are untouched by other tests. */
fun signInAsNewEmployee() {
    val phone = freshPhone()
    ApiStandIn.start()
    registerEmployee(phone, NEW_PASSWORD)
    signInAs(Constants.Employee, phone, NEW_PASSWORD)
}

/**
 * Non-null view lookup: a missing id fails at once with a NullPointerException rather than later
 * where the view is used.
 */
fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

/** Lets a minute pass without a tap: how many login screens the session's end then opens. */
fun sessionEnds(activity: Activity): Int {
    // Drains intents started earlier, so only those caused by the idle minute are counted.
    while (shadowOf(activity).nextStartedActivity != null) Unit
    // Advancing the main looper clock by 60 seconds runs any delayed task posted for that minute.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
    // Every login screen started is counted, so a timer that fired twice returns 2; reading the
    // queue also empties it.
    return generateSequence { shadowOf(activity).nextStartedActivity }.count { it.component?.className == AuthActivity::class.java.name }
}

/** A swipe while the device is offline: whether the failed reload signs the user out. */
fun offlineReloadSignsOut(activity: Activity, swipe: SwipeRefreshLayout): Boolean {
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
    // Kept so the device can be put back online afterwards.
    val online = connectivity.activeNetworkInfo
    shadowOf(connectivity).setActiveNetworkInfo(null)
    swipe.swipe()
    // Idling lets the failed reload reach its observers before the network is restored.
    shadowOf(Looper.getMainLooper()).idle()
    shadowOf(connectivity).setActiveNetworkInfo(online)
    // Either sign of sign-out counts: the stored login status is no longer 1, or a login screen
    // was started. any stops at the first match and leaves later intents queued.
    return PrefrenceManager(activity).getLoginStatus() != 1 ||
        generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == AuthActivity::class.java.name }
}

/** The refresh a swipe down gives (SwipeRefreshLayout keeps its listener private). */
fun SwipeRefreshLayout.swipe() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

@RunWith(RobolectricTestRunner::class)
class PettyCashScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // Creates a Fuel request in category 1 for whoever is signed in and returns its server id; a
    // failed create throws on the !! chain.
    private fun newRequest(amount: String): Int {
        val vm = PettyCashViewModel(app)
        vm.createPettyCashRequest(PettyCashRequest.create(amount, "Fuel", PettyCashCategory().apply { id = 1 }))
        return vm.observeCreatePettyCashRequest().awaitAnswer().data!!.pettyCashRequest!!.id!!
    }

    /** The admin's update actions (as the admin screens send them), then back to the employee. */
    private fun act(id: Int, vararg actions: Pair<Int, String?>) {
        // Read before switching users, because signing in as the admin replaces the stored
        // profile.
        val employee = PrefrenceManager(app).getProfile().profile!!
        val admin = signInAs(Constants.Admin).profile!!
        val vm = PettyCashViewModel(app)
        for ((action, amount) in actions) {
            // Each action carries the admin's id and role name, the request id, an optional amount
            // and the employee's id. Actions are applied in the given order, and each must succeed
            // before the next is sent.
            vm.updatePettyCashRequest(PettyCashAction(admin.id, Constants.Admin.name, action, id, amount, employee.id))
            assertEquals(Status.SUCCESS, vm.observeUpdatePettyCashRequest().awaitAnswer().status)
        }
        // Signs back in with NEW_PASSWORD, so act only works for employees made by
        // signInAsNewEmployee.
        signInAs(Constants.Employee, employee.mobile!!, NEW_PASSWORD)
    }

    private fun openList(activity: FragmentActivity): View {
        activity.findViewById<View>(R.id.cardPettyCash)!!.performClick()
        // The wait ends only once the list fragment is shown and its shimmer is GONE, so callers
        // read rows after the first load.
        return idleUntil { (activity.shown() as? PettyCashFragment)?.view?.takeIf { it.v<View>(R.id.shimmer_view_container).visibility == View.GONE } }
    }

    private fun rowText(list: RecyclerView, position: Int, id: Int): String {
        // A fresh holder of view type 0 is bound to the position, so a row can be read whether or
        // not the RecyclerView has laid it out.
        val holder = list.adapter!!.createViewHolder(list, 0)
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
        return holder.itemView.v<TextView>(id).text.toString()
    }


    private fun openDetails(id: Int): Pair<FragmentActivity, View> {
        // Built from getIntent rather than from an intent the list started, so any request id can
        // be opened.
        val details = Robolectric.buildActivity(PettyCashDetails::class.java, PettyCashDetails.getIntent(app, id)).setup().get()
        val view = details.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        // Waits for the details load, which ends when the shimmer turns GONE.
        idleUntil { (view.v<View>(R.id.shimmer_view_container).visibility == View.GONE).takeIf { it } }
        return details to view
    }

    @Test
    fun listShowsTotalAndRowsRefreshesBySwipeFiltersByStatusShowsTheIntroOnceKeepsTheSessionOfflineAndEndsItOnce() {
        signInAsNewEmployee()
        // After actions 2 and 4 the request shows as Disbursed, and its 700 is the total read
        // below.
        act(newRequest("700"), 2 to null, 4 to "700")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = openList(activity)

        // The total puts the currency string directly before 700, with no space, unlike the row
        // and details amounts.
        assertEquals(activity.getString(R.string.ksh) + "700", view.v<TextView>(R.id.txt_total_balance).text.toString())
        val list = view.v<RecyclerView>(R.id.recycler_view)
        assertEquals(1, list.adapter!!.itemCount)
        // The row the layout pass bound is a PettyCashRequestItemViewHolder.
        assertTrue(list.findViewHolderForAdapterPosition(0) is PettyCashRequestItemViewHolder)
        assertEquals("Disbursed", rowText(list, 0, R.id.txt_request_status))
        // The first opening of the list stores the intro flag, and the intro is shown once.
        assertTrue(PrefrenceManager(app).isPettyCashFragmentIntroStatus())
        assertEquals(1, intros(activity))

        // This second request is still pending and is created behind the open screen, so only a
        // reload can show it.
        val pending = newRequest("300")
        val shimmer = view.v<View>(R.id.shimmer_view_container)
        var shimmerWhileLoading = false
        // Observes the activity-scoped view model the list uses, recording whether the shimmer was
        // visible while the load was in LOADING state.
        ViewModelProviders.of(activity).get(PettyCashViewModel::class.java).observePettyCashRequests()
            .observeForever { if (it.status == Status.LOADING) shimmerWhileLoading = shimmer.visibility == View.VISIBLE }
        // The swipe must bring the list to two rows; afterwards the shimmer is hidden and the
        // refresh indicator is off.
        view.v<SwipeRefreshLayout>(R.id.swipe_view).swipe()
        idleUntil { (list.adapter!!.itemCount == 2).takeIf { it } }
        assertTrue(shimmerWhileLoading)
        assertEquals(View.GONE, shimmer.visibility)
        assertTrue(!view.v<SwipeRefreshLayout>(R.id.swipe_view).isRefreshing)

        // Status position 1 leaves only the pending request, one row.
        view.v<Spinner>(R.id.spinner_status).setSelection(1)
        idleUntil { (list.adapter!!.itemCount == 1).takeIf { it } }
        assertEquals("Pending", rowText(list, 0, R.id.txt_request_status))
        idleUntil { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        // Tapping the row starts the details screen with the request id in the "resource" extra.
        assertEquals(pending, shadowOf(activity).nextStartedActivity.getIntExtra("resource", 0))

        // Going back and opening the list again must not show the intro a second time.
        activity.onBackPressed()
        val again = openList(activity)
        assertEquals(1, intros(activity))
        // A failed offline reload keeps the user signed in, and the following idle minute ends the
        // session exactly once.
        assertTrue(!offlineReloadSignsOut(activity, again.v(R.id.swipe_view)))
        assertEquals(1, sessionEnds(activity))
    }

    @Test
    fun createRefusesEmptyFieldsAndRefusedAmountsThenSendsRequestsListedAsPending() {
        signInAsNewEmployee()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The list's floating button replaces the container with PettyCashCreate.
        openList(activity).v<View>(R.id.fab_create_request).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val create = activity.supportFragmentManager.findFragmentById(R.id.container) as PettyCashCreate
        val view = create.requireView()
        val spinner = view.v<Spinner>(R.id.spinner_category)
        // Waits until the category spinner holds its 4 entries.
        idleUntil { (spinner.adapter?.count == 4).takeIf { it } }
        val amount = view.v<EditText>(R.id.edt_amount)
        val description = view.v<EditText>(R.id.edt_description)

        val request = view.v<View>(R.id.btn_request)
        val card = view.v<View>(R.id.successfulrequest)
        // With both fields empty the amount is flagged first, and the button stays enabled.
        request.performClick()
        assertNotNull(amount.error)
        assertTrue(request.isEnabled)
        // An amount of 0 gets past the amount check; the empty description is flagged next, and
        // the success card stays hidden.
        amount.setText("0")
        request.performClick()
        assertNotNull(description.error)
        assertEquals(View.GONE, card.visibility)

        description.setText("Printer toner")
        // With a description added, the create answer for an amount of 0 is ERROR, and the button
        // is enabled again for another try.
        request.performClick()
        assertEquals(Status.ERROR, ViewModelProviders.of(create).get(PettyCashViewModel::class.java).observeCreatePettyCashRequest().awaitAnswer().status)
        assertTrue(request.isEnabled)
        amount.setText("1200")
        // Category position 2 is Airtime, as the list row shows at the end.
        spinner.setSelection(2)
        request.performClick()
        idleUntil { (card.visibility == View.VISIBLE).takeIf { it } }
        // Dismissing the success card clears the form, leaving the amount empty.
        view.v<View>(R.id.dismiss).performClick()
        assertEquals("", amount.text.toString())

        amount.setText("80")
        description.setText("Tape")
        // Sending again hides the card at once; it shows again when the second create succeeds.
        request.performClick()
        assertEquals(View.GONE, card.visibility)
        idleUntil { (card.visibility == View.VISIBLE).takeIf { it } }

        activity.onBackPressed()
        // Back on the list after both sends, row 0 is the 1200 Airtime request, its amount written
        // as number, space, currency.
        val list = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().v<RecyclerView>(R.id.recycler_view)
        idleUntil { (list.adapter?.itemCount == 2).takeIf { it } }
        assertEquals("Pending", rowText(list, 0, R.id.txt_request_status))
        assertEquals("Airtime", rowText(list, 0, R.id.txt_request_category))
        assertEquals("1200 " + activity.getString(R.string.ksh), rowText(list, 0, R.id.txt_request_amount))
    }

    @Test
    fun disbursedRequestTakesASpendingWithAnUploadedReceiptThenReturnsTheBalance() {
        signInAsNewEmployee()
        val id = newRequest("1000")
        // Approved and then disbursed with the full 1000, so disbursed and balance both read 1000.
        act(id, 2 to null, 4 to "1000")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The list row opens details with this id; the details activity is then built separately
        // from that id.
        openList(main).v<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(id, shadowOf(main).nextStartedActivity.getIntExtra("resource", 0))

        val (details, view) = openDetails(id)
        // Details amounts are written as number, a space, then the currency.
        val ksh = " " + details.getString(R.string.ksh)
        assertEquals("Disbursed", view.v<TextView>(R.id.txt_request_status).text.toString())
        assertEquals("1000$ksh", view.v<TextView>(R.id.txt_request_disbursed).text.toString())
        assertEquals("1000$ksh", view.v<TextView>(R.id.txt_request_balance).text.toString())
        // On a disbursed request this button opens PettyCashSpend in the same container.
        view.v<View>(R.id.fab_create_request).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val spend = details.supportFragmentManager.findFragmentById(R.id.container) as PettyCashSpend
        spend.requireView().v<View>(R.id.edt_avatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker is a child fragment tagged "single"; its Gallery button asks for content with
        // ACTION_GET_CONTENT.
        val picker = spend.childFragmentManager.findFragmentByTag("single") as BottomSheetImagePicker
        (picker.requireView() as ViewGroup).children.first { (it as? Button)?.text == "Gallery" }.performClick()
        val pick = shadowOf(details).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val gallery = Uri.parse("content://media/external/images/media/7")
        // The content resolver is given three bytes for the picked URI, so the upload has data to
        // read, and the result is then delivered as if the gallery had returned it.
        shadowOf(app.contentResolver).registerInputStream(gallery, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(gallery))
        // The picked image is uploaded at once, and its first URL lies under ApiStandIn.baseUrl.
        val url = ViewModelProviders.of(spend).get(PettyCashViewModel::class.java).observeUploadImage().awaitAnswer()
            .data!!.data!!.urls!![0].hyperLinkUrl!!
        assertTrue(url.startsWith(ApiStandIn.baseUrl))

        spend.requireView().v<EditText>(R.id.edt_amount).setText("400.50")
        spend.requireView().v<EditText>(R.id.edt_description).setText("Fuel")
        spend.requireView().v<View>(R.id.btn_request).performClick()
        // Sending 400.50 asks for confirmation; the positive button saves the spending and returns
        // to the details fragment.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val back = idleUntil { details.shown() as? PettyCashDetailsFragment }
        // The balance becomes 1000 - 400.50 = 599.5 and spent becomes 400.5, both printed without
        // a trailing zero. One spending row holds the uploaded receipt URL.
        idleUntil { (back.view?.v<TextView>(R.id.txt_request_balance)?.text == "599.5$ksh").takeIf { it } }
        assertEquals("400.5$ksh", back.requireView().v<TextView>(R.id.txt_request_spent).text.toString())
        assertEquals(1, back.requireView().v<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        val shown = ViewModelProviders.of(back).get(PettyCashViewModel::class.java).observeViewPettyCashRequest().value!!
        assertEquals(url, shown.data!!.pettyCashRequest!!.spending!![0].receiptImageUrl)

        // Once confirmed, returning the balance sets the status to Returned, moves 599.5 into
        // returned and leaves the balance at 0.
        back.requireView().v<View>(R.id.BTNreturn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { (back.requireView().v<TextView>(R.id.txt_request_status).text == "Returned").takeIf { it } }
        assertEquals("0$ksh", back.requireView().v<TextView>(R.id.txt_request_balance).text.toString())
        assertEquals("599.5$ksh", back.requireView().v<TextView>(R.id.txt_request_returned).text.toString())

        // The list in the first activity reloads by swipe and then shows 400.5 spent on its row.
        val rows = main.shown()!!.requireView()
        rows.v<SwipeRefreshLayout>(R.id.swipe_view).swipe()
        idleUntil { (rowText(rows.v(R.id.recycler_view), 0, R.id.txt_spent_amount) == "400.5$ksh").takeIf { it } }
    }

    @Test
    fun rejectedRequestShowsItsStatusInRedWithTheRejectionDate() {
        signInAsNewEmployee()
        val id = newRequest("50")
        // Action 3 rejects the request: its status turns red, the rejection date row shows and the
        // return button is hidden.
        act(id, 3 to null)
        val (details, view) = openDetails(id)
        val status = view.v<TextView>(R.id.txt_request_status)
        assertEquals("Rejected", status.text.toString())
        assertEquals(details.getColor(R.color.red), status.currentTextColor)
        assertEquals(View.VISIBLE, view.v<View>(R.id.rejected_at_layout).visibility)
        assertEquals(View.GONE, view.v<View>(R.id.BTNreturn).visibility)
    }

    @Test
    fun aRequestWithNumIsSentAsMoneyNotAsARequest() {
        signInAs(Constants.Admin)
        val vm = PettyCashViewModel(app)
        // An admin's payBill request comes back with status code 4 and the mobile number kept,
        // where an employee's plain create comes back with 1.
        vm.createPettyCashRequest(PettyCashRequest.payBill("250", "0711000000", 1, "Airtime top-up", PettyCashCategory().apply { id = 3 }))
        val sent = vm.observeCreatePettyCashRequest().awaitAnswer().data!!.pettyCashRequest!!
        assertEquals(4, sent.statusCode)
        assertEquals("0711000000", sent.mobile)
    }

    @Test
    fun updateIsNotSentWithoutAStoredProfileId() {
        signInAsNewEmployee()
        val id = newRequest("80")
        act(id, 2 to null, 4 to "80")
        // Deleting the stored profile leaves no profile id for the update.
        AppDatabase.getDatabase(app)!!.profileDao().delete()
        val vm = PettyCashViewModel(app)
        // The ids are null, the action is 7 and the amount is the full 80.
        vm.updatePettyCashRequest(PettyCashAction(null, Constants.Employee.name, 7, id, "80", null))
        // An observer is attached so the LiveData stays active while the update runs.
        vm.observeUpdatePettyCashRequest().observeForever { }
        // Twenty-five idles with 20 ms sleeps give background work about half a second; the value
        // is then read directly, without waiting for a new answer.
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals(Status.ERROR, vm.observeUpdatePettyCashRequest().value!!.status)
        // Reloading shows the request still Disbursed, so the refused update changed nothing.
        vm.viewPettyCashRequest(PettyCashRequest.view(id))
        assertEquals("Disbursed", vm.observeViewPettyCashRequest().awaitAnswer().data!!.pettyCashRequest!!.statusName)
    }
}
