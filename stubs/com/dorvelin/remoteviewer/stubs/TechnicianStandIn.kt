/*
 * Stand-in for a support technician's client: it connects at the BrokerStandIn with a device's
 * ID and password and keeps the screen frames that reach it.
 */
package com.dorvelin.remoteviewer.stubs

import com.dorvelin.remoteviewer.ClientSockets
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

class TechnicianStandIn(brokerPort: Int) : Closeable {
    private val socket = Socket(InetAddress.getLoopbackAddress(), brokerPort)
    private val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))

    /** The "Screens" packets that reached this technician, their fields split again. */
    val frames = LinkedBlockingQueue<List<String>>()

    /** Returns the session id the broker gave, or null when it refused the ID or password. */
    fun connect(id: String, password: String): String? {
        OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8).apply {
            write(listOf("Connect", id, password).joinToString(ClientSockets.FIELD_SEPARATOR) + "\n")
            flush()
        }
        val reply = reader.readLine()?.split(ClientSockets.FIELD_SEPARATOR)
        if (reply == null || reply[0] != "Connected") {
            close()
            return null
        }
        Thread {
            try {
                var line = reader.readLine()
                while (line != null) {
                    val fields = line.split(ClientSockets.FIELD_SEPARATOR)
                    if (fields[0] == "Screens") frames += fields.drop(1)
                    line = reader.readLine()
                }
            } catch (_: IOException) {
                // Closed by this technician leaving.
            }
        }.apply { isDaemon = true; start() }
        return reply[1]
    }

    /** Leaves the session. */
    override fun close() = socket.close()
}
