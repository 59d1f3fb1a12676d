/*
 * Drives PettyCashViewModel directly, with no screen, as a signed-in employee. A created request
 * must come back Pending and then appear in the employee list with status code 1 and its amount.
 * With the network switched off, the admin list load must end in the network message on the same
 * observable.
 */
package com.dev.common.view.pettycash

import android.net.ConnectivityManager
import com.dev.common.R
import com.dev.common.awaitAnswer
import com.dev.common.signInAs
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PettyCashRequestTest {
    @Test
    fun createdRequestIsListedAsPending() {
        signInAs(Constants.Employee)
        val app = RuntimeEnvironment.getApplication()

        val viewModel = PettyCashViewModel(app)
        // The id returned by this create is what the list check matches on, so another request in
        // the list cannot satisfy it.
        viewModel.createPettyCashRequest(PettyCashRequest.create("1500", "Printer ink", PettyCashCategory().apply { id = 2 }))
        val created = viewModel.observeCreatePettyCashRequest().awaitAnswer()
        assertEquals(Status.SUCCESS, created.status)
        assertEquals("Pending", created.data?.pettyCashRequest?.statusName)

        viewModel.getPettyCashRequests()
        val listed = viewModel.observePettyCashRequests().awaitAnswer().data?.PettyCash?.requests
        // The request is matched on id, status code and amount together; the !! fails the test if
        // the list came back null.
        assertTrue(listed!!.any { it.id == created.data?.pettyCashRequest?.id && it.statusCode == 1 && it.requestedAmount == "1500" })

        // offline, the admin list ends in the network error
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // getAdminPettyCash answers on observePettyCashRequests, so its offline error replaces the
        // list loaded just before.
        viewModel.getAdminPettyCash(1)
        assertEquals(app.getString(R.string.network_issue_message), viewModel.observePettyCashRequests().awaitAnswer().message)
    }
}
