/*
 * Keeps a portal login session in private SharedPreferences and performs the login itself over
 * HTTP. login checks the input, posts the credentials as JSON on a background thread, parses the
 * JSON reply, saves a session only when it has an email and a company GUID, and delivers the
 * result on the main thread. getSession reads the stored fields back and clears storage when
 * either required field is blank. currentCompanyGuid and currentRegisteredUserName build on
 * getSession, and logout and the incomplete-session case both go through clearSession.
 */
package com.dorvelin.remoteviewer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object RemoteViewerAccountStore {
    private const val PREFS_NAME = "remoteviewer_prefs"
    private const val KEY_ACCOUNT_LOGGED_IN = "account.loggedIn"
    private const val KEY_ACCOUNT_FIRST_NAME = "account.firstName"
    private const val KEY_ACCOUNT_SURNAME = "account.surname"
    private const val KEY_ACCOUNT_EMAIL = "account.email"
    private const val KEY_ACCOUNT_COMPANY = "account.company"
    private const val KEY_ACCOUNT_COMPANY_GUID = "account.companyGuid"

    private const val PORTAL_AUTH_URL = "https://portal.example/Portal/auth.php"
    /**
     * Name of a system property that login reads on every attempt; when it is set, its value
     * replaces PORTAL_AUTH_URL as the endpoint.
     */
    const val PROPERTY_PORTAL_AUTH_URL = "remoteviewer.portal.authUrl"

    data class AccountSession(
        val firstName: String,
        val surname: String,
        val email: String,
        val company: String,
        val companyGuid: String
    ) {
        /**
         * Joins first name and surname with a space and trims, falling back to email when both
         * names are empty or blank; e.g. "" and "Lee" gives "Lee".
         */
        val fullName: String
            get() = "$firstName $surname".trim().ifEmpty { email }
    }

    /**
     * The only value handed to the login callback; Error carries a message meant for display.
     */
    sealed class LoginResult {
        data class Success(val session: AccountSession): LoginResult()
        data class Error(val message: String): LoginResult()
    }

    fun getSession(context: Context): AccountSession? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing flag counts as logged out, the same as false.
        if (!prefs.getBoolean(KEY_ACCOUNT_LOGGED_IN, false)) return null

        val firstName = prefs.getString(KEY_ACCOUNT_FIRST_NAME, "") ?: ""
        val surname = prefs.getString(KEY_ACCOUNT_SURNAME, "") ?: ""
        val email = prefs.getString(KEY_ACCOUNT_EMAIL, "") ?: ""
        val company = prefs.getString(KEY_ACCOUNT_COMPANY, "") ?: ""
        val companyGuid = prefs.getString(KEY_ACCOUNT_COMPANY_GUID, "") ?: ""

        // An incomplete stored session is discarded
        if (email.isBlank() || companyGuid.isBlank()) {
            // Clearing here sets the flag to false, so later calls return null at the flag check
            // without reading the fields again.
            clearSession(context)
            return null
        }

        return AccountSession(
            firstName = firstName,
            surname = surname,
            email = email,
            company = company,
            companyGuid = companyGuid
        )
    }

    /**
     * Returns an empty string rather than null when there is no valid session.
     */
    fun currentCompanyGuid(context: Context): String {
        return getSession(context)?.companyGuid ?: ""
    }

    /**
     * Returns the stored session's display name when a session exists, otherwise the supplied
     * machineName.
     */
    fun currentRegisteredUserName(context: Context, machineName: String): String {
        val session = getSession(context)
        return when {
            session != null && session.fullName.isNotBlank() -> session.fullName
            session != null && session.email.isNotBlank() -> session.email
            else -> machineName
        }
    }

    fun logout(context: Context) {
        clearSession(context)
    }

    fun login(
        context: Context,
        email: String,
        password: String,
        callback: (LoginResult) -> Unit
    ) {
        // Only the email is trimmed; the password is sent exactly as entered.
        val trimmedEmail = email.trim()

        if (trimmedEmail.isBlank() || password.isBlank()) {
            // Even the validation error is posted, so the callback always runs later on the main
            // thread and never inside this call.
            Handler(Looper.getMainLooper()).post {
                callback(LoginResult.Error("Enter your email and password."))
            }
            return
        }

        // The background thread holds the application context rather than the caller's context.
        val appContext = context.applicationContext

        Thread {
            var connection: HttpURLConnection? = null
            val result = try {
                // A malformed URL throws here and ends up in the generic error below.
                val url = URL(System.getProperty(PROPERTY_PORTAL_AUTH_URL, PORTAL_AUTH_URL))
                connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 20000
                    readTimeout = 20000
                    doInput = true
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                }

                val payload = JSONObject().apply {
                    put("email", trimmedEmail)
                    put("password", password)
                }.toString()

                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                    writer.write(payload)
                    writer.flush()
                }

                val responseCode = connection.responseCode
                // For non-2xx codes the error body is read, falling back to inputStream when
                // errorStream is null; that fallback can throw, which the catch turns into the
                // generic error.
                val stream = if (responseCode in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream ?: connection.inputStream
                }

                // Lines are concatenated without separators, which leaves a JSON body parseable.
                val responseText = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                    buildString {
                        var line = reader.readLine()
                        while (line != null) {
                            append(line)
                            line = reader.readLine()
                        }
                    }
                }

                connection.disconnect()

                // A body that is not a JSON object throws JSONException, which is reported as
                // "Unable to login right now.".
                val root = JSONObject(responseText)
                val success = root.optBoolean("success", false)
                val error = root.optString("error", "")
                val user = root.optJSONObject("user")

                // All three conditions must hold; a 2xx reply with success false is still mapped
                // through its error code.
                if (responseCode in 200..299 && success && user != null) {
                    val session = AccountSession(
                        firstName = user.optString("firstname", ""),
                        surname = user.optString("surname", ""),
                        email = user.optString("email", ""),
                        company = user.optString("company", ""),
                        companyGuid = user.optString("company_guid", "")
                    )

                    // This is the same completeness rule getSession applies, so a saved session is
                    // never discarded on its next read.
                    if (session.email.isBlank() || session.companyGuid.isBlank()) {
                        LoginResult.Error("Login failed.")
                    } else {
                        // apply() writes to disk asynchronously, but the in-memory preferences
                        // update at once, so getSession in this process sees the session.
                        saveSession(appContext, session)
                        LoginResult.Success(session)
                    }
                } else {
                    LoginResult.Error(mapLoginError(error))
                }
            } catch (_: Throwable) {
                connection?.disconnect()
                LoginResult.Error("Unable to login right now.")
            }

            Handler(Looper.getMainLooper()).post {
                callback(result)
            }
        }.start()
    }

    private fun saveSession(context: Context, session: AccountSession) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACCOUNT_LOGGED_IN, true)
            .putString(KEY_ACCOUNT_FIRST_NAME, session.firstName)
            .putString(KEY_ACCOUNT_SURNAME, session.surname)
            .putString(KEY_ACCOUNT_EMAIL, session.email)
            .putString(KEY_ACCOUNT_COMPANY, session.company)
            .putString(KEY_ACCOUNT_COMPANY_GUID, session.companyGuid)
            .apply()
    }

    /**
     * The flag is set to false instead of being removed; getSession treats both the same.
     */
    private fun clearSession(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_ACCOUNT_LOGGED_IN, false)
            .remove(KEY_ACCOUNT_FIRST_NAME)
            .remove(KEY_ACCOUNT_SURNAME)
            .remove(KEY_ACCOUNT_EMAIL)
            .remove(KEY_ACCOUNT_COMPANY)
            .remove(KEY_ACCOUNT_COMPANY_GUID)
            .apply()
    }

    /**
     * Null and whitespace-only codes become empty and, like any unknown code, map to "Login
     * failed.".
     */
    private fun mapLoginError(code: String?): String {
        return when ((code ?: "").trim()) {
            "missing_credentials" -> "Email or password missing."
            "invalid_password" -> "Invalid password."
            "invalid_email" -> "Invalid email."
            "https_required" -> "Secure login is required."
            "email_not_verified" -> "Your email address has not been verified yet."
            else -> "Login failed."
        }
    }
}
