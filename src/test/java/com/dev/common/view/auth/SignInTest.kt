/*
 * Signs in through AuthViewModel with the fixed admin and employee accounts against the backend
 * that ApiStandIn starts before every test. It checks the Resource each attempt ends in: its
 * status, its message and the error parsed from the body.
 */
package com.dev.common.view.auth

import com.dev.common.awaitAnswer
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun startBackend() {
        ApiStandIn.start()
    }

    /**
     * Each call builds a new AuthViewModel, so no answer from an earlier attempt is left on
     * observeSignIn. It then waits until the answer is SUCCESS or ERROR.
     */
    private fun signIn(mobile: String, password: String, role: Constants): Resource<Oauth> {
        val viewModel = AuthViewModel(RuntimeEnvironment.getApplication())
        viewModel.signIn(Oauth(Profile().apply { this.mobile = mobile; this.password = password; this.role = role.name }))
        return viewModel.observeSignIn().awaitAnswer()
    }

    @Test
    fun adminSignInIsAcceptedWithAToken() {
        val answer = signIn("254700000001", "admin123", Constants.Admin)
        assertEquals(Status.SUCCESS, answer.status)
        // The admin account answers with the superadmin access level and a non-null token.
        assertEquals("superadmin", answer.data?.profile?.access_level)
        assertNotNull(answer.data?.profile?.token)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheMessageOfTheErrorBody() {
        val answer = signIn("254700000002", "not-the-password", Constants.Employee)
        assertEquals(Status.ERROR, answer.status)
        // The Resource's own message is "Failed", while the body's message becomes
        // exception.errorMessage and also the single entry of errors.
        assertEquals("Failed", answer.message)
        assertEquals("Wrong phone number or password", answer.exception?.errorMessage)
        assertEquals(listOf("Wrong phone number or password"), answer.exception?.errors)
    }

    @Test
    fun employeeCredentialsAreRefusedAtTheAdminSignIn() {
        // Valid employee credentials sent with the Admin role are refused, so the role selects the
        // admin sign-in.
        val answer = signIn("254700000002", "employee123", Constants.Admin)
        assertEquals(Status.ERROR, answer.status)
        assertEquals("No admin account uses this phone number", answer.exception?.errorMessage)
    }
}
