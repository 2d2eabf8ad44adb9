/*
 * Keeps one broker connection that is shared by registration, outgoing technician data and a
 * reader thread for incoming packets. start() or sendRegister() opens it through connection(),
 * which publishes the socket and writer under lock and starts the reader. The reader splits each
 * received line into fields, and handlePacket dispatches them to the constructor callbacks while
 * tracking the current technician session. stop() closes the socket and raises a counter, so a
 * connect that is still in progress discards its own socket instead of reviving the connection.
 * When the reader ends, it clears the shared state only if that socket is still current, so a
 * later start() or sendRegister() connects again.
 */
package com.dorvelin.remoteviewer

import android.content.Context
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.Writer
import java.net.InetSocketAddress
import java.net.Socket

/**
 * The app's client for the broker: one TCP connection that carries packets of one line each,
 * a type and its fields joined with [FIELD_SEPARATOR].
 *
 * The broker's host and port come from the system properties [PROPERTY_BROKER_HOST] and
 * [PROPERTY_BROKER_PORT]. Callbacks run on the reader thread.
 */
class ClientSockets(
    context: Context,
    private val onRegistered: (String, String) -> Unit,
    private val onTechCount: (Int) -> Unit,
    private val onTechStart: () -> Unit,
    private val onTechStop: () -> Unit,
    private val onStatus: (String, Boolean) -> Unit
) {
    /**
     * Kept as the application context so the client holds no reference to a shorter-lived
     * component.
     */
    private val appContext = context.applicationContext
    /**
     * Guards socket, writer and stops, and is never held during a connect or while a packet is
     * written.
     */
    private val lock = Any()

    /**
     * Both are null when not connected; connection() sets them together, and stop() or the reader
     * thread clears them together.
     */
    private var socket: Socket? = null
    private var writer: Writer? = null
    /**
     * Counts stop() calls so connection() can compare it before and after connecting: if it reads
     * 3 and stop() raises it to 4 during the connect, the new socket is closed.
     */
    private var stops = 0

    /**
     * Written by the reader thread and by stop(), and read from other threads by
     * getTechSessionId(), hence volatile; empty means no session.
     */
    @Volatile
    private var techSessionId = ""

    /**
     * Connects in the background; [sendRegister] waits for the same connection.
     */
    fun start() {
        // Connects off the caller's thread; a failure is only logged, so start() never reports it.
        Thread {
            try {
                connection()
            } catch (e: IOException) {
                Log.d(TAG, "Broker not reachable", e)
            }
        }.apply {
            name = "RV-BrokerConnect"
            isDaemon = true
            start()
        }
    }

    fun stop() {
        synchronized(lock) {
            try { socket?.close() } catch (_: IOException) {}
            socket = null
            writer = null
            stops++
        }
        techSessionId = ""
    }

    /**
     * Throws when the broker can't be reached.
     */
    fun sendRegister() {
        // Blocks on connection(), so it reuses an open connection or connects on the calling
        // thread, and any IOException reaches the caller.
        val identity = DeviceIdentityStore.getRegistrationIdentity(appContext)
        send(
            connection(),
            "Register",
            identity.deviceType,
            identity.machineName,
            identity.userName,
            identity.companyGuid,
            identity.deviceKeyHash,
            identity.legacyClientId,
            identity.legacyClientPassword
        )
    }

    fun getTechSessionId(): String = techSessionId

    fun sendDataToTechnician(type: String, payload: String) {
        // Never connects: without a live writer it fails at once, and the writer is taken under
        // lock but written to outside it.
        val out = synchronized(lock) { writer } ?: throw IOException("Not connected to the broker")
        send(out, type, payload)
    }

    /**
     * Connects outside the lock, so that [stop] never waits for a slow connect; a connection
     * that [stop] overtook is dropped.
     */
    private fun connection(): Writer {
        val attempt = synchronized(lock) {
            // The return leaves connection() itself, so an open connection is reused without
            // creating a socket.
            writer?.let { return it }
            stops
        }

        val host = System.getProperty(PROPERTY_BROKER_HOST, DEFAULT_BROKER_HOST)
        // A missing or non-numeric port property falls back to the default port.
        val port = System.getProperty(PROPERTY_BROKER_PORT)?.toIntOrNull() ?: DEFAULT_BROKER_PORT
        val connected = Socket()
        try {
            connected.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
        } catch (e: IOException) {
            // The unconnected socket is closed so a failed attempt leaks nothing before the error
            // reaches the caller.
            connected.close()
            throw e
        }

        synchronized(lock) {
            val current = writer
            // Either another caller connected first, and its writer is returned, or stop() ran
            // meanwhile, and the caller gets an IOException.
            if (current != null || attempt != stops) {
                connected.close()
                return current ?: throw IOException("Broker connection stopped")
            }
            val out = OutputStreamWriter(connected.getOutputStream(), Charsets.UTF_8)
            socket = connected
            writer = out
            // Started inside the lock after socket is set, so the reader's finally block can
            // compare against it.
            startReader(connected)
            return out
        }
    }

    private fun send(out: Writer, type: String, vararg fields: String) {
        val line = (listOf(type) + fields).joinToString(FIELD_SEPARATOR) + "\n"
        // Locks on the writer so packets from the registration and technician paths never
        // interleave within a line; flush sends each packet immediately.
        synchronized(out) {
            out.write(line)
            out.flush()
        }
    }

    private fun startReader(connected: Socket) {
        Thread {
            try {
                // Closing the reader at the end of use also closes the socket.
                BufferedReader(InputStreamReader(connected.getInputStream(), Charsets.UTF_8)).use { reader ->
                    var line = reader.readLine()
                    while (line != null) {
                        handlePacket(line.split(FIELD_SEPARATOR))
                        line = reader.readLine()
                    }
                }
            } catch (e: IOException) {
                Log.d(TAG, "Broker connection closed", e)
            } finally {
                // Clears only state that still belongs to this socket, so a reader that outlives a
                // replaced connection leaves the newer one alone.
                synchronized(lock) {
                    if (socket === connected) {
                        socket = null
                        writer = null
                    }
                }
            }
        }.apply {
            name = "RV-BrokerReader"
            isDaemon = true
            start()
        }
    }

    private fun handlePacket(fields: List<String>) {
        // Missing fields read as empty: a bare "Registered" line gives two empty strings, while
        // fields[0] always exists because split returns at least one element.
        val value = fields.getOrElse(1) { "" }
        when (fields[0]) {
            "Registered" -> onRegistered(value, fields.getOrElse(2) { "" })
            "TechCount" -> onTechCount(value.toIntOrNull() ?: 0)
            "TechStart" -> {
                techSessionId = value
                onTechStart()
            }
            "TechStop" -> if (value == techSessionId) {
                // A stop that names another session is ignored, so onTechStop fires only for the
                // session that TechStart set.
                techSessionId = ""
                onTechStop()
            }
            "Error" -> onStatus(value, true)
            else -> Log.d(TAG, "Unknown broker packet ${fields[0]}")
        }
    }

    companion object {
        private const val TAG = "ClientSockets"
        /**
         * Ten seconds, and it applies to the TCP connect only; reads have no timeout here.
         */
        private const val CONNECT_TIMEOUT_MS = 10000

        /**
         * Read at each connect, so changing a property affects only the next connection.
         */
        const val PROPERTY_BROKER_HOST = "remoteviewer.broker.host"
        const val PROPERTY_BROKER_PORT = "remoteviewer.broker.port"
        const val DEFAULT_BROKER_HOST = "broker.example"
        const val DEFAULT_BROKER_PORT = 7070

        /** Joins a packet's type and fields; no field holds it. */
        const val FIELD_SEPARATOR = "\u001F"
    }
}
