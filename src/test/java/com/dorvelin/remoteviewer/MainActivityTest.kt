/*
 * Drives MainActivity under Robolectric with BrokerStandIn and PortalStandIn, clicking its views
 * and reading their text. Consent is answered through the activity's shadow. Because Robolectric
 * only records started services, startBroadcasting builds ForegroundService from the recorded
 * Intent so its broadcasts reach the activity. The tests cover tabs, sign-in and sign-out, the
 * login requirement, refused and granted consent, stopping, re-registration on account changes and
 * the ID sync on resume.
 */
package com.dorvelin.remoteviewer

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorvelin.remoteviewer.stubs.BrokerStandIn
import com.dorvelin.remoteviewer.stubs.PortalStandIn
import com.dorvelin.remoteviewer.stubs.ScreenCaptureStandIn
import com.dorvelin.remoteviewer.stubs.TechnicianStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Both are set up before the activity, so every login and connect in a test goes to them.
     */
    private val broker = BrokerStandIn().also { pointAppAt(it) }
    private val portal = PortalStandIn(listOf(ANN)).also { pointAppAt(it) }
    /**
     * setup() takes the activity through create, start and resume, so its receiver is registered
     * from the beginning.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private var service: ServiceController<ForegroundService>? = null

    @After
    fun tearDown() {
        service?.destroy()
        broker.close()
        portal.close()
    }

    private fun view(id: Int): View = activity.requireViewById<View>(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun string(id: Int, vararg args: Any) = activity.getString(id, *args)
    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private fun shown(id: Int) = view(id).visibility == View.VISIBLE

    /**
     * Uses ANN's email with any password; the button label confirms the login is in flight before
     * the helper waits for it to finish.
     */
    private fun signIn(password: String = ANN.password) {
        view(R.id.btnTabLogin).performClick()
        (view(R.id.textbox_login_email) as TextView).text = ANN.email
        (view(R.id.textbox_login_password) as TextView).text = password
        view(R.id.btnLogin).performClick()
        assertEquals(string(R.string.logging_in), text(R.id.btnLogin))
        waitFor("the login result") { text(R.id.btnLogin) == string(R.string.login) }
    }

    private fun answerConsent(resultCode: Int, data: Intent?) {
        view(R.id.btnBroadcast).performClick()
        assertEquals(string(R.string.status_waiting_for_capture_permission), text(R.id.text_status))
        // Feeds the chosen result back for the consent Intent that the click started.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
    }

    /** Signs in, allows capture and runs the service that the activity starts, as Android would. */
    private fun startBroadcasting(): String {
        signIn()
        answerConsent(Activity.RESULT_OK, ScreenCaptureStandIn.consentResult())
        assertEquals(string(R.string.status_requesting_registration), text(R.id.text_status))
        val started = shadowOf(application).nextStartedService
        // The recorded Intent carries the consent extras set in onActivityResult, so the service
        // gets the same input a real start would give it.
        service = Robolectric.buildService(ForegroundService::class.java, started).create().startCommand(0, 1)
        // The ID appears only after the broker's reply has reached the screen through the
        // service's broadcast.
        waitFor("the broker's ID on screen") { text(R.id.textbox_id).isNotEmpty() }
        return text(R.id.textbox_id)
    }

    @Test
    fun tabButtonsSwitchPanels() {
        assertEquals(true to false, shown(R.id.panel_screen) to shown(R.id.panel_account))
        view(R.id.btnTabLogin).performClick()
        assertEquals(false to true, shown(R.id.panel_screen) to shown(R.id.panel_account))
        view(R.id.btnTabScreen).performClick()
        assertEquals(true to false, shown(R.id.panel_screen) to shown(R.id.panel_account))
    }

    @Test
    fun signInShowsTheAccountOrTheError() {
        signIn(password = "wrong")
        // A wrong password leaves the logged-out form visible, showing the portal's message.
        assertEquals("Invalid password.", text(R.id.text_login_error))
        assertEquals(true to false, shown(R.id.account_logged_out_container) to shown(R.id.account_logged_in_container))

        // A second sign-in on the same activity must replace the error state with the account
        // view.
        signIn()
        assertEquals(false to true, shown(R.id.account_logged_out_container) to shown(R.id.account_logged_in_container))
        assertEquals(string(R.string.account_name_label, "Ann Lee"), text(R.id.text_account_name))
        assertEquals(string(R.string.account_email_label, ANN.email), text(R.id.text_account_email))
        assertEquals(string(R.string.account_company_label, ANN.company), text(R.id.text_account_company))
        assertEquals(string(R.string.status_login_success), text(R.id.text_status))
    }

    @Test
    fun signOutBringsBackTheLoggedOutView() {
        signIn()
        view(R.id.btnLogout).performClick()
        assertEquals(true to false, shown(R.id.account_logged_out_container) to shown(R.id.account_logged_in_container))
        assertEquals(string(R.string.status_logged_out), text(R.id.text_status))
        // Sign-out also removes the stored session, not only the view.
        assertEquals(null, RemoteViewerAccountStore.getSession(application))
    }

    @Test
    fun startWithoutAnAccountAsksForLogin() {
        view(R.id.btnBroadcast).performClick()
        assertEquals(string(R.string.status_login_required), text(R.id.text_status))
        assertEquals(true, shown(R.id.panel_account))
        // No consent request is started without a company GUID.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun refusedConsentShowsCancelled() {
        signIn()
        answerConsent(Activity.RESULT_CANCELED, null)
        assertEquals(string(R.string.status_capture_cancelled), text(R.id.text_status))
        // Refused consent starts no service.
        assertEquals(null, shadowOf(application).nextStartedService)
    }

    @Test
    fun grantedConsentShowsTheIdTimerAndTechnicians() {
        val id = startBroadcasting()
        // The Register carries the signed-in account's full name as userName.
        assertEquals("Ann Lee", broker.registers.single()["userName"])
        assertEquals(DeviceIdentityStore.getAssignedCredentials(application), id to text(R.id.textbox_password))
        assertEquals(string(R.string.stop_broadcast), text(R.id.btnBroadcast))
        // Values 0, 0 and 1 give the one-second reading, so the timer ticks while broadcasting.
        waitFor("the timer") { text(R.id.text_time_connected) == string(R.string.timer_text_format, 0, 0, 1) }

        TechnicianStandIn(broker.port).use { technician ->
            assertNotNull(technician.connect(id, text(R.id.textbox_password)))
            waitFor("the technician count") { text(R.id.text_connected_techs) == string(R.string.connected_technicians_format, 1) }
        }
    }

    @Test
    fun stopBroadcastResetsTimerAndCountAndKeepsTheId() {
        val id = startBroadcasting()
        view(R.id.btnBroadcast).performClick()
        // The click only records a stop request; Robolectric does not destroy the service, so the
        // test does it below.
        assertNotNull(shadowOf(application).nextStoppedService)
        assertEquals(string(R.string.status_stopped), text(R.id.text_status))

        service!!.destroy()
        service = null
        // Idling the main looper delivers pending broadcasts before the reset views are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(string(R.string.timer_text_format, 0, 0, 0), text(R.id.text_time_connected))
        assertEquals(string(R.string.connected_technicians_zero), text(R.id.text_connected_techs))
        assertEquals(string(R.string.start_broadcast), text(R.id.btnBroadcast))
        // The ID stays on screen after stopping.
        assertEquals(id, text(R.id.textbox_id))
    }

    @Test
    fun accountChangesWhileBroadcastingRegisterAgain() {
        startBroadcasting()
        view(R.id.btnLogout).performClick()
        waitFor("a Register after sign-out") { broker.registers.size == 2 }
        signIn()
        waitFor("a Register after sign-in") { broker.registers.size == 3 }
        // After sign-out the middle Register falls back to the machine name, which reads
        // "robolectric" here, and sign-in brings back the account name.
        assertEquals(listOf("Ann Lee", "robolectric", "Ann Lee"), broker.registers.map { it["userName"] })
    }

    @Test
    fun resumingShowsTheServicesId() {
        // Paused first so the receiver is unregistered and misses the service's ID broadcast.
        controller.pause()
        service = Robolectric.buildService(
            ForegroundService::class.java,
            Intent().putExtra(EXTRA_PROJECTION_DATA, Intent())
        ).create().startCommand(0, 1)
        waitFor("the broker's Register reply") { DeviceIdentityStore.getAssignedCredentials(application).first.isNotEmpty() }
        // The credentials are stored, but the screen was not updated while the activity was
        // paused.
        assertEquals("", text(R.id.textbox_id))

        // Resuming sends the sync request, after which the ID appears.
        controller.resume()
        waitFor("the ID on screen") { text(R.id.textbox_id).isNotEmpty() }
        assertEquals(DeviceIdentityStore.getAssignedCredentials(application), text(R.id.textbox_id) to text(R.id.textbox_password))
    }
}
