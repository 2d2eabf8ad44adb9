/*
 * Stand-in for the broker server, which is not rebuilt here: it lets the app's ClientSockets and
 * a TechnicianStandIn meet on loopback. It speaks the app's protocol, one line a packet, a type
 * and fields joined with ClientSockets.FIELD_SEPARATOR.
 */
package com.dorvelin.remoteviewer.stubs

import com.dorvelin.remoteviewer.ClientSockets
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class BrokerStandIn : Closeable {
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val random = SecureRandom()
    private val sessionNumbers = AtomicInteger()
    private val devices = mutableListOf<Device>()

    val port: Int get() = server.localPort

    /** How many packets devices sent for their technicians. */
    val packetsForTechnicians = AtomicInteger()

    /** What each Register carried, by field name, in the order they came. */
    val registers = CopyOnWriteArrayList<Map<String, String>>()

    internal class Peer(val socket: Socket) {
        private val out = OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8)

        fun send(vararg fields: Any) = sendLine(fields.joinToString(ClientSockets.FIELD_SEPARATOR))

        fun sendLine(line: String) {
            try {
                synchronized(out) {
                    out.write(line + "\n")
                    out.flush()
                }
            } catch (_: IOException) {
                // The peer is gone; its own reader cleans up.
            }
        }
    }

    private class Device(val id: String, val password: String, val deviceKey: String, var peer: Peer?) {
        val technicians = LinkedHashMap<String, Peer>()
    }

    init {
        Thread {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (_: IOException) { break }
                Thread { serve(socket) }.apply { isDaemon = true; start() }
            }
        }.apply {
            name = "BrokerStandIn"
            isDaemon = true
            start()
        }
    }

    override fun close() {
        server.close()
        synchronized(devices) {
            devices.forEach { device ->
                device.peer?.socket?.close()
                device.technicians.values.forEach { it.socket.close() }
            }
        }
    }

    private fun serve(socket: Socket) {
        val peer = Peer(socket)
        var device: Device? = null
        var techSession: Pair<Device, String>? = null
        try {
            BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8)).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    val fields = line.split(ClientSockets.FIELD_SEPARATOR)
                    when (fields[0]) {
                        "Register" -> device = register(peer, fields)
                        "Connect" -> techSession = connectTechnician(peer, fields) ?: return
                        // Anything else from a device is data for one of its technicians.
                        else -> device?.let {
                            packetsForTechnicians.incrementAndGet()
                            synchronized(devices) { it.technicians[fields.getOrElse(1) { "" }] }?.sendLine(line)
                        }
                    }
                    line = reader.readLine()
                }
            }
        } catch (_: IOException) {
            // Connection lost: handled as a departure below.
        } finally {
            techSession?.let { (owner, sessionId) -> technicianLeft(owner, sessionId) }
            device?.let { deviceLeft(it, peer) }
            socket.close()
        }
    }

    private fun register(peer: Peer, fields: List<String>): Device {
        val carried = REGISTER_FIELDS.withIndex().associate { (i, name) -> name to fields.getOrElse(i + 1) { "" } }
        registers += carried
        println("BrokerStandIn: Register $carried")

        val storedId = digitsOf(carried.getValue("clientId"))
        val storedPassword = carried.getValue("clientPassword")
        val deviceKey = carried.getValue("deviceKeyHash")
        val device = synchronized(devices) {
            val known = devices.firstOrNull { digitsOf(it.id) == storedId && it.password == storedPassword }
                ?: devices.firstOrNull { deviceKey.isNotEmpty() && it.deviceKey == deviceKey }
            (known ?: Device(newId(), digits(6), deviceKey, null).also { devices += it }).also { it.peer = peer }
        }
        peer.send("Registered", device.id, device.password)
        return device
    }

    private fun connectTechnician(peer: Peer, fields: List<String>): Pair<Device, String>? {
        val id = digitsOf(fields.getOrElse(1) { "" })
        val password = fields.getOrElse(2) { "" }
        val device = synchronized(devices) {
            devices.firstOrNull { digitsOf(it.id) == id && it.password == password && it.peer != null }
        }
        if (device == null) {
            peer.send("Refused", "Wrong ID or password, or the device is offline.")
            return null
        }
        val sessionId = "S" + sessionNumbers.incrementAndGet()
        val count = synchronized(devices) {
            device.technicians[sessionId] = peer
            device.technicians.size
        }
        peer.send("Connected", sessionId)
        device.peer?.send("TechCount", count)
        device.peer?.send("TechStart", sessionId)
        return device to sessionId
    }

    private fun technicianLeft(device: Device, sessionId: String) {
        val count = synchronized(devices) {
            device.technicians.remove(sessionId)
            device.technicians.size
        }
        device.peer?.send("TechStop", sessionId)
        device.peer?.send("TechCount", count)
    }

    /** A device that went away ends its technicians' sessions, unless it came back already. */
    private fun deviceLeft(device: Device, peer: Peer) {
        val technicians = synchronized(devices) {
            if (device.peer !== peer) return
            device.peer = null
            device.technicians.values.toList()
        }
        technicians.forEach { it.socket.close() }
    }

    private fun newId(): String {
        val digits = digits(9)
        return "${digits.substring(0, 3)}-${digits.substring(3, 6)}-${digits.substring(6)}"
    }

    private fun digits(count: Int) = (1..count).joinToString("") { random.nextInt(10).toString() }

    private fun digitsOf(value: String) = value.filter { it.isDigit() }

    companion object {
        val REGISTER_FIELDS = listOf(
            "deviceType", "machineName", "userName", "companyGuid", "deviceKeyHash", "clientId", "clientPassword"
        )
    }
}
