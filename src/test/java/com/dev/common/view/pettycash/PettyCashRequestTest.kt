package com.dev.common.view.pettycash

import com.dev.common.awaitAnswer
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.view.auth.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class PettyCashRequestTest {
    @Test
    fun createdRequestIsListedAsPending() {
        ApiStandIn.start()
        val app = RuntimeEnvironment.getApplication()
        val auth = AuthViewModel(app)
        auth.signIn(Oauth(Profile().apply { mobile = "254700000002"; password = "employee123"; role = Constants.Employee.name }))
        auth.saveProfile(auth.observeSignIn().awaitAnswer().data!!)

        val viewModel = PettyCashViewModel(app)
        viewModel.createPettyCashRequest(PettyCashRequest.create("1500", "Printer ink", PettyCashCategory().apply { id = 2 }))
        val created = viewModel.observeCreatePettyCashRequest().awaitAnswer()
        assertEquals(Status.SUCCESS, created.status)
        assertEquals("Pending", created.data?.pettyCashRequest?.statusName)

        viewModel.getPettyCashRequests()
        val listed = viewModel.observePettyCashRequests().awaitAnswer().data?.PettyCash?.requests
        assertTrue(listed!!.any { it.id == created.data?.pettyCashRequest?.id && it.statusCode == 1 && it.requestedAmount == "1500" })
    }
}
