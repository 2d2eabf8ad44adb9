/*
 * Stand-in for a support technician's client: it connects at the BrokerStandIn with a device's
 * ID and password and keeps the screen frames that reach it.
 */
package com.dorvelin.remoteviewer.stubs

import com.dorvelin.remoteviewer.ClientSockets
import java.awt.image.BufferedImage
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.Socket
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import javax.imageio.ImageIO

class TechnicianStandIn(brokerPort: Int) : Closeable {
    private val socket = Socket(InetAddress.getLoopbackAddress(), brokerPort)
    private val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))

    /** A "Screens" packet that reached this technician, its fields split and its JPEG decoded. */
    class Frame(val sessionId: String, val width: Int, val height: Int, val image: BufferedImage)

    val frames = LinkedBlockingQueue<Frame>()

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
                    if (fields[0] == "Screens") {
                        val jpeg = Base64.getDecoder().decode(fields[4])
                        frames += Frame(fields[1], fields[2].toInt(), fields[3].toInt(), ImageIO.read(ByteArrayInputStream(jpeg)))
                    }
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
