/*
 * Builds the debug-ID headers that requests carry for server-side monitoring. One shared instance
 * lives in the companion and starts with empty strings, so both header getters return null until
 * an initialize overload replaces it. Initialization pulls the device identifier and app name from
 * the application component API and filters every value down to an allowed character set. The
 * device name is kept as a function and is evaluated again each time a header is built.
 */
package com.brivitra.patientengagement.core.utilities.serverdebug

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import kotlin.jvm.JvmStatic

/**
 * Provides information for server-side monitoring in the general sense. Whenever possible, you should
 * use the header methods to access these pre-formatted values rather than the constituent parts themselves.
 */
class ServerDebugProvider private constructor (uniqueID: String, appName: String, platformName: String, deviceNameProvider: () -> String) {

    companion object {
        @JvmStatic
        var shared: ServerDebugProvider = ServerDebugProvider("", "", "") { "" }
            /**
             * Private so that only the initialize overloads can swap in a new instance.
             */
            private set

        /**
         * Characters outside this set are dropped, not escaped; for example "Café 1" becomes "Caf
         * 1".
         */
        private const val allowedHeaderChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_ :;.,\\/\"'?!(){}[]@<>=-+*#\$&`~^%"
        private fun sanitizeForHeader(header: String): String {
            return header.filter { allowedHeaderChars.contains(it) }
        }

        internal fun apiDeviceName(): String {
            return (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.deviceName
                ?: "") // this could return null if componentAPI not found
        }

        /**
         * Sets up the provider with official values. Must be called in Application.onCreate() to allow access from other modules.
         */
        @JvmStatic
        fun initialize(context: Context) {
            val appsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // Internal builds read the device name from the component API each time a header is
            // built; other builds always report "Android".
            val deviceName = if (appsComponentAPI?.isInternalBuild() == true) ::apiDeviceName else { { "Android" } }
            initialize(appsComponentAPI?.deviceUId ?: "", appsComponentAPI?.getAppDisplayName(context) ?: "", "Android", deviceName)
        }

        /**
         * Sets up the provider with the specified non-public values. Not meant to be used by other apps.
         */
        internal fun initialize(identifier: String, app: String, platform: String, device: () -> String) {
            shared = ServerDebugProvider(identifier, app, platform, device)
        }
    }

    /**
     * Only the identifier is trimmed, and only after filtering, so a blank ID ends up empty and
     * disables both headers.
     */
    private val identifier: String = sanitizeForHeader(uniqueID).trim()

    private val app: String = sanitizeForHeader(appName)

    private val platform: String = sanitizeForHeader(platformName)

    /**
     * Recomputed on every read by calling the provider, so a changed device name shows up in the
     * next header.
     */
    private val device: String
        get() = sanitizeForHeader(deviceName())

    private var deviceName = deviceNameProvider

    /**
     * Formatted value for the web service debug ID header to support common monitoring needs
     */
    val webServiceHeader: ServerDebugHeader?
        get() {
            if (identifier.isEmpty()) { return null }

            // Short IDs are padded with '-' to 20 characters and repeated after the device field;
            // for "abc" the value is "abc" plus 17 dashes, then "||app|Android|dev|abc|".
            return if (identifier.length < 20) {
                ServerDebugHeader("Epic-Debug-ID", "${identifier.padEnd(20, '-')}||$app|$platform|$device|$identifier|")
            } else {
                ServerDebugHeader("Epic-Debug-ID", "$identifier||$app|$platform|$device|")
            }
        }

    /**
     * Formatted value for the web page debug device ID header to support common monitoring needs
     */
    val webPageHeader: ServerDebugHeader?
        get() = if (identifier.isEmpty()) {
            null
        } else {
            ServerDebugHeader("Epic-Debug-Device-ID", identifier)
        }
}
