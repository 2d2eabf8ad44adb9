/*
 * Checks RemoteViewerAccountStore's login against PortalStandIn. A good login stores the session
 * and its company, and a company GUID captured before logout survives it. Each failure returns its
 * own message and stores nothing.
 */
package com.dorvelin.remoteviewer

import com.dorvelin.remoteviewer.RemoteViewerAccountStore.LoginResult
import com.dorvelin.remoteviewer.stubs.PortalStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteViewerAccountStoreTest {
    /**
     * Its login is expected to end with "Login failed." in the failure test.
     */
    private val noGuid = PortalStandIn.Account("bo@example.com", "pw", "Bo", "Ng", "Acme Support", "")
    private val portal = PortalStandIn(listOf(ANN, noGuid)).also { pointAppAt(it) }

    @After
    fun tearDown() = portal.close()

    private fun login(email: String, password: String): LoginResult {
        var result: LoginResult? = null
        // The callback sets result, and waitFor polls until it has run.
        RemoteViewerAccountStore.login(application, email, password) { result = it }
        waitFor("the login result") { result != null }
        return result!!
    }

    @Test
    fun keepsTheSessionOfAGoodLoginAndTheCompanyAfterLogout() {
        // The padded email still logs in, so the store trims it.
        assertTrue(login(" ann@example.com ", "s3cret") is LoginResult.Success)

        assertEquals(ANN.companyGuid, RemoteViewerAccountStore.currentCompanyGuid(application))
        assertEquals("Ann Lee", RemoteViewerAccountStore.currentRegisteredUserName(application, "Pixel"))
        val identity = DeviceIdentityStore.getRegistrationIdentity(application)
        assertEquals("Ann Lee" to ANN.companyGuid, identity.userName to identity.companyGuid)

        // Captured before logout, which is why hasResolvedCompanyGuid stays true after the session
        // is gone.
        DeviceIdentityStore.captureCurrentCompanyGuid(application)
        RemoteViewerAccountStore.logout(application)
        assertTrue(DeviceIdentityStore.hasResolvedCompanyGuid(application))
        val afterLogout = DeviceIdentityStore.getRegistrationIdentity(application)
        // Without a session, the registered user name falls back to the machine name.
        assertEquals(afterLogout.machineName, afterLogout.userName)
    }

    @Test
    fun reportsEachFailedLoginAndStoresNothing() {
        assertEquals(LoginResult.Error("Invalid password."), login("ann@example.com", "wrong"))
        assertEquals(LoginResult.Error("Enter your email and password."), login("ann@example.com", " "))
        // Two logins produced only one portal request: the blank password is rejected before any
        // request is sent.
        assertEquals(1, portal.requests.get())
        assertEquals(LoginResult.Error("Login failed."), login("bo@example.com", "pw"))

        // An unreachable portal gives its own message rather than an exception.
        System.setProperty(RemoteViewerAccountStore.PROPERTY_PORTAL_AUTH_URL, "http://127.0.0.1:${closedPort()}/Portal/auth.php")
        assertEquals(LoginResult.Error("Unable to login right now."), login("ann@example.com", "s3cret"))

        // No failed login left a session or a company GUID behind.
        assertNull(RemoteViewerAccountStore.getSession(application))
        assertTrue(!DeviceIdentityStore.hasResolvedCompanyGuid(application))
    }
}
