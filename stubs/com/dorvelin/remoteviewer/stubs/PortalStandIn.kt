/*
 * Stand-in for the company portal's sign-in service, which is not rebuilt here: an HTTP endpoint
 * on loopback at /Portal/auth.php that checks the posted email and password against the accounts
 * it is given and answers as RemoteViewerAccountStore.login reads it.
 */
package com.dorvelin.remoteviewer.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

class PortalStandIn(private val accounts: List<Account>) : Closeable {
    data class Account(
        val email: String,
        val password: String,
        val firstName: String,
        val surname: String,
        val company: String,
        val companyGuid: String,
        val verified: Boolean = true
    )

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** How many sign-in requests reached the portal. */
    val requests = AtomicInteger()

    val authUrl: String get() = "http://127.0.0.1:${server.address.port}/Portal/auth.php"

    init {
        server.createContext("/Portal/auth.php", ::answer)
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        requests.incrementAndGet()
        val request = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val email = request.optString("email").trim()
        val password = request.optString("password")
        val account = accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }
        val (status, error) = when {
            email.isEmpty() || password.isEmpty() -> 400 to "missing_credentials"
            account == null -> 401 to "invalid_email"
            account.password != password -> 401 to "invalid_password"
            !account.verified -> 403 to "email_not_verified"
            else -> 200 to null
        }
        val body = JSONObject().put("success", error == null)
        if (error != null) {
            body.put("error", error)
        } else {
            body.put("user", JSONObject()
                .put("firstname", account!!.firstName)
                .put("surname", account.surname)
                .put("email", account.email)
                .put("company", account.company)
                .put("company_guid", account.companyGuid))
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
