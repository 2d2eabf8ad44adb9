/*
 * Builds and persists the identity this app reports when registering a device. All state lives in
 * one private SharedPreferences file: a cached device key hash, an install GUID, the last seen
 * company GUID, and an assigned client ID and password. getRegistrationIdentity gathers these
 * together with a machine name from Build and a user name from RemoteViewerAccountStore. Values
 * are created lazily on first read and then reused, so the device key hash stays the same across
 * launches once it has been stored.
 */
package com.dorvelin.remoteviewer

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID

object DeviceIdentityStore {
    private const val PREFS_NAME = "remoteviewer_connection"
    private const val KEY_DEVICE_KEY_HASH = "device_key_hash"
    private const val KEY_INSTALL_GUID = "install_guid"
    private const val KEY_COMPANY_GUID = "company_guid"
    private const val KEY_CLIENT_ID = "client_id"
    private const val KEY_CLIENT_PASSWORD = "client_password"

    /**
     * Snapshot passed to registration; an empty companyGuid or empty legacy credentials mean
     * nothing was resolved or stored yet.
     */
    data class RegistrationIdentity(
        val deviceType: String,
        val machineName: String,
        val userName: String,
        val companyGuid: String,
        val deviceKeyHash: String,
        val legacyClientId: String,
        val legacyClientPassword: String
    )

    /**
     * Reading the identity can write preferences: it may cache the company GUID and create the
     * install GUID and device key hash.
     */
    fun getRegistrationIdentity(context: Context): RegistrationIdentity {
        val appContext = context.applicationContext
        val machineName = getMachineName()
        val userName = RemoteViewerAccountStore.currentRegisteredUserName(appContext, machineName)
        val normalizedCompanyGuid = resolveCompanyGuid(appContext)
        val assignedCredentials = getAssignedCredentials(appContext)

        return RegistrationIdentity(
            deviceType = "Android",
            machineName = machineName,
            userName = userName,
            companyGuid = normalizedCompanyGuid,
            deviceKeyHash = getOrCreateDeviceKeyHash(appContext),
            legacyClientId = assignedCredentials.first,
            legacyClientPassword = assignedCredentials.second
        )
    }

    fun hasResolvedCompanyGuid(context: Context): Boolean {
        val appContext = context.applicationContext
        return resolveCompanyGuid(appContext).isNotBlank()
    }

    /**
     * Called only for its side effect: resolveCompanyGuid caches a non-blank live GUID so it can
     * be used later if the live value disappears.
     */
    fun captureCurrentCompanyGuid(context: Context) {
        val appContext = context.applicationContext
        resolveCompanyGuid(appContext)
    }

    /**
     * Stored values are normalized again on read, so a malformed stored pair comes back as empty
     * strings rather than raw text.
     */
    fun getAssignedCredentials(context: Context): Pair<String, String> {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return Pair(
            normalizeClientId(prefs.getString(KEY_CLIENT_ID, "").orEmpty()),
            normalizePassword(prefs.getString(KEY_CLIENT_PASSWORD, "").orEmpty())
        )
    }

    /**
     * An invalid ID or password is dropped without saving anything, and any previously saved pair
     * is left in place.
     */
    fun saveAssignedCredentials(context: Context, clientId: String, clientPassword: String) {
        val normalizedClientId = normalizeClientId(clientId)
        val normalizedClientPassword = normalizePassword(clientPassword)
        if (normalizedClientId.isBlank() || normalizedClientPassword.isBlank()) {
            return
        }

        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CLIENT_ID, normalizedClientId)
            .putString(KEY_CLIENT_PASSWORD, normalizedClientPassword)
            .apply()
    }

    private fun getOrCreateDeviceKeyHash(context: Context): String {
        val appContext = context.applicationContext
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A stored hash is reused only if it is a well-formed 64-character lowercase hex digest.
        val existing = prefs.getString(KEY_DEVICE_KEY_HASH, "").orEmpty().trim().lowercase(Locale.ROOT)
        if (existing.length == 64 && existing.all { it.isDigit() || it in 'a'..'f' }) {
            return existing
        }

        // The install GUID is created and persisted even when ANDROID_ID is available, because it
        // is fetched before that check.
        val installGuid = getOrCreateInstallGuid(prefs)
        // Any failure reading ANDROID_ID becomes an empty string, which selects the install GUID
        // instead.
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull().orEmpty().trim()

        // The seed joins a fixed prefix, the package name, the device ID and several Build fields
        // with '|'. Missing Build values become empty segments, so the number of separators stays
        // the same.
        val seed = buildString {
            append("rv-android-v1|")
            append(context.packageName)
            append('|')
            append(if (androidId.isNotBlank()) androidId else installGuid)
            append('|')
            append(Build.BRAND.orEmpty().trim())
            append('|')
            append(Build.MANUFACTURER.orEmpty().trim())
            append('|')
            append(Build.MODEL.orEmpty().trim())
            append('|')
            append(Build.DEVICE.orEmpty().trim())
            append('|')
            append(Build.PRODUCT.orEmpty().trim())
            append('|')
            append(Build.BOARD.orEmpty().trim())
            append('|')
            append(Build.HARDWARE.orEmpty().trim())
        }

        val hash = sha256Hex(seed)
        prefs.edit().putString(KEY_DEVICE_KEY_HASH, hash).apply()
        return hash
    }

    /**
     * The live GUID from the account store wins and overwrites the cached copy. Only when it is
     * blank is the last cached value returned, which may also be empty.
     */
    private fun resolveCompanyGuid(context: Context): String {
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val liveCompanyGuid = RemoteViewerAccountStore.currentCompanyGuid(context).trim()
        if (liveCompanyGuid.isNotBlank()) {
            prefs.edit().putString(KEY_COMPANY_GUID, liveCompanyGuid).apply()
            return liveCompanyGuid
        }

        return prefs.getString(KEY_COMPANY_GUID, "").orEmpty().trim()
    }

    private fun getOrCreateInstallGuid(prefs: SharedPreferences): String {
        val existing = prefs.getString(KEY_INSTALL_GUID, "").orEmpty().trim()
        if (existing.isNotBlank()) {
            return existing
        }

        val created = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_INSTALL_GUID, created).apply()
        return created
    }

    /**
     * Example: manufacturer "Google" and model "Pixel 7" give "Google Pixel 7". Manufacturer
     * "samsung" with model "Samsung SM-X" gives just "Samsung SM-X" because the model already
     * starts with the brand.
     */
    private fun getMachineName(): String {
        val manufacturer = Build.MANUFACTURER.orEmpty().trim()
        val model = Build.MODEL.orEmpty().trim()
        val combined = when {
            manufacturer.isBlank() && model.isBlank() -> "Android"
            manufacturer.isBlank() -> model
            model.isBlank() -> manufacturer
            model.startsWith(manufacturer, ignoreCase = true) -> model
            else -> "$manufacturer $model"
        }
        return combined.trim().ifBlank { "Android" }
    }

    /**
     * Only the digit count matters. Example: "123 456 789" gives "123-456-789", while "12345678"
     * (eight digits) gives "".
     */
    private fun normalizeClientId(clientId: String): String {
        val digits = clientId.filter { it.isDigit() }
        return if (digits.length == 9) {
            "${digits.substring(0, 3)}-${digits.substring(3, 6)}-${digits.substring(6, 9)}"
        } else {
            ""
        }
    }

    /**
     * Separators are stripped, so "12-34-56" gives "123456". Any count other than six digits gives
     * "".
     */
    private fun normalizePassword(password: String): String {
        val digits = password.filter { it.isDigit() }
        return if (digits.length == 6) digits else ""
    }

    /**
     * Each of the 32 digest bytes is formatted as two lowercase hex characters, producing the
     * 64-character form that getOrCreateDeviceKeyHash accepts from storage.
     */
    private fun sha256Hex(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }
    }
}
