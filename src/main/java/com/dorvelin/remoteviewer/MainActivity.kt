/*
 * Drives the broadcast and account screens from one activity. Starting a broadcast first checks
 * that a company GUID is resolved, then asks for screen-capture consent and hands the result to
 * ForegroundService; stopping only stops that service. The service's package broadcasts carry the
 * ID and password, status, elapsed time and technician count, and serviceReceiver turns them into
 * view updates only between onResume and onPause, which is why onResume requests an ID sync.
 * Signing in or out goes through RemoteViewerAccountStore and then asks the service to register at
 * the broker again, so the broker sees the new identity.
 */
package com.dorvelin.remoteviewer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

/**
 * The main screen: a Screen tab that starts and stops the broadcast and shows the ID, password
 * and connection state from ForegroundService, and an Account tab to sign in and out.
 */
class MainActivity : Activity() {

    private lateinit var btnTabScreen: Button
    private lateinit var btnTabLogin: Button
    private lateinit var panelScreen: View
    private lateinit var panelAccount: View

    private lateinit var textboxId: EditText
    private lateinit var textboxPassword: EditText
    private lateinit var textStatus: TextView
    private lateinit var textTimeConnected: TextView
    private lateinit var textConnectedTechs: TextView
    private lateinit var btnBroadcast: Button
    /**
     * The status view's original colors, kept so that showStatus can restore them after an error
     * has turned the text red.
     */
    private lateinit var statusColors: ColorStateList

    /**
     * showAccount makes exactly one of these two containers visible, depending on whether a
     * session exists.
     */
    private lateinit var accountLoggedOutContainer: View
    private lateinit var accountLoggedInContainer: View
    private lateinit var textboxLoginEmail: EditText
    private lateinit var textboxLoginPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var textLoginError: TextView
    private lateinit var textAccountName: TextView
    private lateinit var textAccountEmail: TextView
    private lateinit var textAccountCompany: TextView
    private lateinit var btnLogout: Button

    /**
     * Registered only while the activity is resumed, so broadcasts sent while it is paused are
     * lost, and the screen catches up in onResume.
     */
    private val serviceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Missing extras become empty strings, zero or false rather than null.
                ACTION_UPDATE_ID -> showCredentials(
                    intent.getStringExtra(EXTRA_ID).orEmpty(),
                    intent.getStringExtra(EXTRA_PASSWORD).orEmpty()
                )
                ACTION_UPDATE_STATUS -> showStatus(
                    intent.getStringExtra(EXTRA_STATUS).orEmpty(),
                    intent.getBooleanExtra(EXTRA_IS_ERROR, false)
                )
                ACTION_UPDATE_TIMER -> showTimeConnected(intent.getLongExtra(EXTRA_SECONDS, 0L))
                ACTION_UPDATE_TECH_COUNT -> showTechnicianCount(intent.getIntExtra(EXTRA_COUNT, 0))
            }
            // Runs on every received broadcast, so the button label follows
            // ForegroundService.isBroadcasting as the service reports progress.
            updateBroadcastButton()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // requireViewById throws when an id is missing from the layout, rather than leaving a
        // lateinit field unset.
        btnTabScreen = requireViewById<Button>(R.id.btnTabScreen)
        btnTabLogin = requireViewById<Button>(R.id.btnTabLogin)
        panelScreen = requireViewById<View>(R.id.panel_screen)
        panelAccount = requireViewById<View>(R.id.panel_account)
        textboxId = requireViewById<EditText>(R.id.textbox_id)
        textboxPassword = requireViewById<EditText>(R.id.textbox_password)
        textStatus = requireViewById<TextView>(R.id.text_status)
        textTimeConnected = requireViewById<TextView>(R.id.text_time_connected)
        textConnectedTechs = requireViewById<TextView>(R.id.text_connected_techs)
        btnBroadcast = requireViewById<Button>(R.id.btnBroadcast)
        accountLoggedOutContainer = requireViewById<View>(R.id.account_logged_out_container)
        accountLoggedInContainer = requireViewById<View>(R.id.account_logged_in_container)
        textboxLoginEmail = requireViewById<EditText>(R.id.textbox_login_email)
        textboxLoginPassword = requireViewById<EditText>(R.id.textbox_login_password)
        btnLogin = requireViewById<Button>(R.id.btnLogin)
        textLoginError = requireViewById<TextView>(R.id.text_login_error)
        textAccountName = requireViewById<TextView>(R.id.text_account_name)
        textAccountEmail = requireViewById<TextView>(R.id.text_account_email)
        textAccountCompany = requireViewById<TextView>(R.id.text_account_company)
        btnLogout = requireViewById<Button>(R.id.btnLogout)
        // Captured before any showStatus call, so the default colors are saved rather than the red
        // error color.
        statusColors = textStatus.textColors

        btnTabScreen.setOnClickListener { showTab(screen = true) }
        btnTabLogin.setOnClickListener { showTab(screen = false) }
        btnBroadcast.setOnClickListener {
            // A single button both starts and stops, choosing by the service's flag at click time
            // rather than by its label.
            if (ForegroundService.isBroadcasting) stopBroadcast() else startBroadcast()
        }
        btnLogin.setOnClickListener { login() }
        btnLogout.setOnClickListener { logout() }

        // Shows the ID and password kept from an earlier registration until the service reports
        // new ones.
        val (savedId, savedPassword) = DeviceIdentityStore.getAssignedCredentials(this)
        showCredentials(savedId, savedPassword)
        showStatus(getString(R.string.status_idle), false)
        textTimeConnected.setText(R.string.timer_text_default)
        showTechnicianCount(0)
        showAccount()
        showTab(screen = true)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter().apply {
            addAction(ACTION_UPDATE_ID)
            addAction(ACTION_UPDATE_STATUS)
            addAction(ACTION_UPDATE_TIMER)
            addAction(ACTION_UPDATE_TECH_COUNT)
        }
        // The flag argument exists from TIRAMISU on, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts out; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(serviceReceiver, filter)
        }
        // isBroadcasting may have changed while the activity was paused, when no updates were
        // delivered.
        updateBroadcastButton()
        // Restricted to this package; asks the running service for its current ID, which the tests
        // expect to appear on screen after resuming.
        sendBroadcast(Intent(ACTION_REQUEST_ID_SYNC).setPackage(packageName))
    }

    override fun onPause() {
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so the two calls must stay balanced.
        unregisterReceiver(serviceReceiver)
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes go to the superclass untouched.
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // A refused consent or missing data ends here, and no service is started.
        if (resultCode != RESULT_OK || data == null) {
            showStatus(getString(R.string.status_capture_cancelled), true)
            return
        }
        showStatus(getString(R.string.status_requesting_registration), false)
        // Both extras are forwarded because a media projection is obtained from the pair of result
        // code and data Intent.
        startForegroundService(
            Intent(this, ForegroundService::class.java)
                .putExtra(EXTRA_PROJECTION_RESULT_CODE, resultCode)
                .putExtra(EXTRA_PROJECTION_DATA, data)
        )
    }

    private fun showTab(screen: Boolean) {
        panelScreen.visibility = if (screen) View.VISIBLE else View.GONE
        panelAccount.visibility = if (screen) View.GONE else View.VISIBLE
        // The shown tab's button is disabled, which also marks it as the current one.
        btnTabScreen.isEnabled = !screen
        btnTabLogin.isEnabled = screen
    }

    private fun startBroadcast() {
        // Without a resolved company GUID, the user is sent to the Account tab and no consent is
        // requested.
        if (!DeviceIdentityStore.hasResolvedCompanyGuid(this)) {
            showStatus(getString(R.string.status_login_required), true)
            showTab(screen = false)
            return
        }
        showStatus(getString(R.string.status_waiting_for_capture_permission), false)
        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The result comes back through onActivityResult under REQUEST_SCREEN_CAPTURE.
        @Suppress("DEPRECATION")
        startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE)
    }

    private fun stopBroadcast() {
        // The status changes at once, while the timer, count and button label change only through
        // later broadcasts or onResume.
        stopService(Intent(this, ForegroundService::class.java))
        showStatus(getString(R.string.status_stopped), false)
    }

    private fun login() {
        textLoginError.text = ""
        // The button stays disabled until the callback runs, which blocks a second login while one
        // is in flight.
        btnLogin.isEnabled = false
        btnLogin.setText(R.string.logging_in)
        showStatus(getString(R.string.status_logging_in), false)

        // The fields are passed unchanged; trimming and blank checks are left to the store, as its
        // tests with a padded email and a blank password show.
        RemoteViewerAccountStore.login(
            this,
            textboxLoginEmail.text.toString(),
            textboxLoginPassword.text.toString()
        ) { result ->
            btnLogin.isEnabled = true
            btnLogin.setText(R.string.login)
            when (result) {
                is RemoteViewerAccountStore.LoginResult.Success -> {
                    // The GUID is captured before re-registering, so startBroadcast's check passes
                    // afterwards and the broker receives the new identity.
                    DeviceIdentityStore.captureCurrentCompanyGuid(this)
                    showAccount()
                    showStatus(getString(R.string.status_login_success), false)
                    requestBrokerReregister()
                }
                is RemoteViewerAccountStore.LoginResult.Error -> {
                    // The same message goes to the login form and, in red, to the status line.
                    textLoginError.text = result.message
                    showStatus(result.message, true)
                }
            }
        }
    }

    private fun logout() {
        // A captured company GUID survives logout, as the store's tests show, so a broadcast can
        // still be started.
        RemoteViewerAccountStore.logout(this)
        showAccount()
        showStatus(getString(R.string.status_logged_out), false)
        // Lets a running service register again without the account, so the broker receives the
        // fallback user name.
        requestBrokerReregister()
    }

    private fun requestBrokerReregister() {
        // Limited to this package, so only this app's receivers get the request.
        sendBroadcast(Intent(ACTION_REQUEST_BROKER_REREGISTER).setPackage(packageName))
    }

    private fun showAccount() {
        val session = RemoteViewerAccountStore.getSession(this)
        // A null session means signed out; the account labels keep their old text and are only
        // hidden.
        accountLoggedInContainer.visibility = if (session != null) View.VISIBLE else View.GONE
        accountLoggedOutContainer.visibility = if (session != null) View.GONE else View.VISIBLE
        if (session != null) {
            textAccountName.text = getString(R.string.account_name_label, session.fullName)
            textAccountEmail.text = getString(R.string.account_email_label, session.email)
            textAccountCompany.text = getString(R.string.account_company_label, session.company)
        }
    }

    private fun showCredentials(id: String, password: String) {
        textboxId.setText(id)
        textboxPassword.setText(password)
    }

    private fun showStatus(message: String, isError: Boolean) {
        textStatus.text = message
        if (isError) {
            // holo_red_dark marks errors, and non-errors restore statusColors rather than a fixed
            // color.
            textStatus.setTextColor(getColor(android.R.color.holo_red_dark))
        } else {
            textStatus.setTextColor(statusColors)
        }
    }

    private fun showTimeConnected(seconds: Long) {
        // Splits the seconds into hours, minutes and seconds, so 3725 gives 1, 2 and 5; hours do
        // not wrap at 24.
        textTimeConnected.text = getString(
            R.string.timer_text_format,
            seconds / 3600,
            seconds / 60 % 60,
            seconds % 60
        )
    }

    private fun showTechnicianCount(count: Int) {
        // Zero, or any negative count, uses the separate zero text.
        textConnectedTechs.text = if (count > 0) {
            getString(R.string.connected_technicians_format, count)
        } else {
            getString(R.string.connected_technicians_zero)
        }
    }

    private fun updateBroadcastButton() {
        // Reads the service's shared flag rather than any state of the activity.
        btnBroadcast.setText(if (ForegroundService.isBroadcasting) R.string.stop_broadcast else R.string.start_broadcast)
    }

    companion object {
        /**
         * Used only to match the consent result in onActivityResult.
         */
        private const val REQUEST_SCREEN_CAPTURE = 1001
    }
}
