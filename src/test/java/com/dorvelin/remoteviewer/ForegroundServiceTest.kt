/*
 * Runs ForegroundService under Robolectric against BrokerStandIn and checks registration, error
 * reporting, frame streaming to technicians, self-stop and re-registration. Each test builds the
 * service from an Intent with the extras MainActivity would send. It then waits on package
 * broadcasts collected by Broadcasts or on packets recorded by the broker. tearDown destroys the
 * service before closing the broker.
 */
package com.dorvelin.remoteviewer

import android.app.Activity
import android.content.Intent
import com.dorvelin.remoteviewer.stubs.BrokerStandIn
import com.dorvelin.remoteviewer.stubs.ScreenCaptureStandIn
import com.dorvelin.remoteviewer.stubs.TechnicianStandIn
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    /**
     * Created per test and passed to pointAppAt before any service exists, so the service connects
     * to this broker.
     */
    private val broker = BrokerStandIn().also { pointAppAt(it) }
    private val broadcasts = Broadcasts(ACTION_UPDATE_ID, ACTION_UPDATE_STATUS, ACTION_UPDATE_TECH_COUNT)
    /**
     * Null until a test starts the service; tearDown destroys it only when set.
     */
    private var service: ServiceController<ForegroundService>? = null

    @After
    fun tearDown() {
        service?.destroy()
        broker.close()
    }

    /**
     * The default Intent carries projection data but no result code, which is all the
     * registration-only tests use.
     */
    private fun startService(intent: Intent = Intent().putExtra(EXTRA_PROJECTION_DATA, Intent())) {
        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1)
    }

    private fun startCapture(projection: ScreenCaptureStandIn.Projection = ScreenCaptureStandIn.Projection()) = startService(
        Intent()
            .putExtra(EXTRA_PROJECTION_RESULT_CODE, Activity.RESULT_OK)
            .putExtra(EXTRA_PROJECTION_DATA, ScreenCaptureStandIn.consentResult(projection))
    )

    /**
     * Skips ID updates whose ID is empty or missing, so only a broker-assigned ID is returned.
     */
    private fun awaitRegisteredId(): Intent = broadcasts.await(ACTION_UPDATE_ID) { !it.getStringExtra(EXTRA_ID).isNullOrEmpty() }

    @Test
    fun registersAtTheBrokerAndShowsTheAssignedIdAndPassword() {
        startService()

        val update = awaitRegisteredId()
        broadcasts.awaitStatus("Device registered successfully.")
        assertEquals(
            update.getStringExtra(EXTRA_ID) to update.getStringExtra(EXTRA_PASSWORD),
            DeviceIdentityStore.getAssignedCredentials(application)
        )
        // Exactly one Register reaches the broker, and its deviceType is "Android".
        assertEquals("Android", broker.registers.single()["deviceType"])
    }

    @Test
    fun reportsABrokerThatCannotBeReached() {
        // The port from closedPort() makes the connect fail, and the failure must arrive as an
        // error status carrying the register-packet prefix.
        System.setProperty(ClientSockets.PROPERTY_BROKER_PORT, closedPort().toString())
        startService()

        val status = broadcasts.await(ACTION_UPDATE_STATUS) { it.getBooleanExtra(EXTRA_IS_ERROR, false) }
        assertTrue(status.getStringExtra(EXTRA_STATUS)!!.startsWith("Failed to send register packet: "))
    }

    @Test
    fun streamsTheScreenToAConnectedTechnicianUntilItLeaves() {
        startCapture()
        broadcasts.awaitStatus("Screen capture started. Waiting for broker registration...")
        assertTrue(ForegroundService.isBroadcasting)
        val update = awaitRegisteredId()

        TechnicianStandIn(broker.port).use { technician ->
            val session = technician.connect(update.getStringExtra(EXTRA_ID)!!, update.getStringExtra(EXTRA_PASSWORD)!!)
            // A count of 1 shows that the service heard of the technician joining.
            broadcasts.await(ACTION_UPDATE_TECH_COUNT) { it.getIntExtra(EXTRA_COUNT, -1) == 1 }

            val frame = technician.frames.poll(10, TimeUnit.SECONDS)!!
            val metrics = application.resources.displayMetrics
            assertEquals(session, frame.sessionId)
            // The frame matches the display size both in its header and in the decoded image.
            assertEquals(metrics.widthPixels to metrics.heightPixels, frame.width to frame.height)
            assertEquals(frame.width to frame.height, frame.image.width to frame.image.height)
            // Cleared so the later wait for a count of 0 cannot match an update received earlier.
            broadcasts.received.clear()
        }
        broadcasts.await(ACTION_UPDATE_TECH_COUNT) { it.getIntExtra(EXTRA_COUNT, -1) == 0 }
        // After the technician leaves, the packet counter is sampled and then checked again 500 ms
        // later; equal values mean nothing more went to technicians.
        Thread.sleep(200)
        val sent = broker.packetsForTechnicians.get()
        Thread.sleep(500)
        assertEquals(sent, broker.packetsForTechnicians.get())
    }

    @Test
    fun sendsTheLastFrameOfAStaticScreenToATechnicianWhoComesBack() {
        val projection = ScreenCaptureStandIn.Projection()
        startCapture(projection)
        val update = awaitRegisteredId()
        val id = update.getStringExtra(EXTRA_ID)!!
        val password = update.getStringExtra(EXTRA_PASSWORD)!!

        TechnicianStandIn(broker.port).use { technician ->
            technician.connect(id, password)
            technician.frames.poll(10, TimeUnit.SECONDS)!!
            // Stops screen changes while a technician is still connected, so the last frame sent
            // is the final screen.
            projection.changing = false
            Thread.sleep(200)
        }
        broadcasts.await(ACTION_UPDATE_TECH_COUNT) { it.getIntExtra(EXTRA_COUNT, -1) == 0 }

        TechnicianStandIn(broker.port).use { technician ->
            val session = technician.connect(id, password)
            // Receiving a frame within 5 seconds, although the screen no longer changes, shows the
            // last frame is sent to a new session.
            assertEquals(session, technician.frames.poll(5, TimeUnit.SECONDS)?.sessionId)
        }
    }

    @Test
    fun stopsWhenTheProjectionStops() {
        val projection = ScreenCaptureStandIn.Projection()
        startCapture(projection)
        broadcasts.awaitStatus("Screen capture started. Waiting for broker registration...")

        // Ending the projection must make the service stop itself, which the shadow records.
        projection.stop()
        waitFor("the service to stop itself") { shadowOf(service!!.get()).isStoppedBySelf }
    }

    @Test
    fun registersAgainOnRequestAndKeepsItsId() {
        startCapture()
        val id = awaitRegisteredId().getStringExtra(EXTRA_ID)
        // Cleared so awaitRegisteredId waits for the update that follows the second Register.
        broadcasts.received.clear()

        application.sendBroadcast(Intent(ACTION_REQUEST_BROKER_REREGISTER))
        waitFor("a second Register") { broker.registers.size == 2 }
        // The second Register carries the first ID as clientId, and the screen update shows the
        // same ID again.
        assertEquals(id, broker.registers[1]["clientId"])
        assertEquals(id, awaitRegisteredId().getStringExtra(EXTRA_ID))
    }
}
