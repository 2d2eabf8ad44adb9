package com.dorvelin.remoteviewer

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.dorvelin.remoteviewer.stubs.BrokerStandIn
import com.dorvelin.remoteviewer.stubs.PortalStandIn
import java.net.ServerSocket
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val application: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until [done] holds, for work that other threads post to it. */
fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Broadcasts and posts from other threads wait on the main looper, so it is idled before
        // each check.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The deadline is checked after done(), so a condition that holds on the last round still
        // passes. At 20 ms a round, 10 s allows about 500 rounds.
        if (System.currentTimeMillis() > deadline) fail("Timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** A loopback port that nothing listens on. */
fun closedPort(): Int = ServerSocket(0).use { it.localPort }

fun pointAppAt(broker: BrokerStandIn) {
    System.setProperty(ClientSockets.PROPERTY_BROKER_HOST, "127.0.0.1")
    System.setProperty(ClientSockets.PROPERTY_BROKER_PORT, broker.port.toString())
}

fun pointAppAt(portal: PortalStandIn) {
    System.setProperty(RemoteViewerAccountStore.PROPERTY_PORTAL_AUTH_URL, portal.authUrl)
}

val ANN = PortalStandIn.Account("ann@example.com", "s3cret", "Ann", "Lee", "Acme Support", "7c9e6679-7425-40de-944b-e07fc1f90ae7")

/** Keeps the app's broadcasts of the given actions, as a receiver in the app would get them. */
class Broadcasts(vararg actions: String) {
    val received = mutableListOf<Intent>()

    init {
        val filter = IntentFilter()
        actions.forEach(filter::addAction)
        application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Runs on the main looper, so the list only grows while waitFor idles it.
                received += intent
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    fun await(action: String, match: (Intent) -> Boolean = { true }): Intent {
        var found: Intent? = null
        waitFor(action) {
            // Intents received before await() was called also count, and the same intent can
            // satisfy several calls.
            found = received.firstOrNull { it.action == action && match(it) }
            found != null
        }
        // waitFor returns only after found was set, and otherwise fails by throwing.
        return found!!
    }

    fun awaitStatus(status: String): Intent = await(ACTION_UPDATE_STATUS) { it.getStringExtra(EXTRA_STATUS) == status }
}
