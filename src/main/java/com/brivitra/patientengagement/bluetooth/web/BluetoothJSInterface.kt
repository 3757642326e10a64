/*
 * Bridges a web page in a WebView to the BLE beacon and scan-data managers. Page script calls the
 * @JavascriptInterface methods, and each one launches a coroutine on a main-thread scope and
 * checks the client id, which may suspend. It then queries, starts or stops a manager and answers
 * by evaluating a named global function in the page. Manager listeners send detections back
 * through foundBeacons and foundScanData, which serialize them with Gson into page callbacks. The
 * host must call onPauseLifecycle and onResumeLifecycle in pairs and onDestroy last; after
 * onDestroy the scope is cancelled and no further callbacks reach the page.
 */
package com.brivitra.patientengagement.bluetooth.web

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.brivitra.patientengagement.bluetooth.BluetoothBeacon
import com.brivitra.patientengagement.bluetooth.BluetoothBeaconManager
import com.brivitra.patientengagement.bluetooth.BluetoothBeaconSearch
import com.brivitra.patientengagement.bluetooth.BluetoothScanData
import com.brivitra.patientengagement.bluetooth.BluetoothScanDataManager
import com.brivitra.patientengagement.bluetooth.IBluetoothBeaconMonitorListener
import com.brivitra.patientengagement.bluetooth.IBluetoothScanDataMonitorListener
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * JavaScript interface for handling BLE web calls and managing BLE data collection.
 *
 * @property webView The WebView instance to evaluate JavaScript on
 * @property requestBleBeaconPermission Callback to request BLE beacon monitoring permission
 * @property requestBleScanDataPermission Callback to request BLE scan data collection permission
 */
class BluetoothJSInterface(
    private val webView: WebView,
    private val requestBleBeaconPermission: () -> Unit,
    private val requestBleScanDataPermission: () -> Unit,
    private val requestToValidateClientId: suspend (String) -> Boolean
) {
    companion object {
        const val ApiName = "blewayfinding"
        /**
         * Sent to the page inside single quotes by getMyChartBLEVersion, so it must not contain a
         * quote character.
         */
        const val ApiVersion = "1.0"

        // JavaScript interface
        private const val InterfaceName = "MyChartBLE"

        // Callbacks (native --> web)
        private const val CheckMyChartBLEBeaconDeviceSupportedCallback = "checkMyChartBLEBeaconDeviceSupportedCallback"
        private const val CheckMyChartBLEScanDataDeviceSupportedCallback = "checkMyChartBLEScanDataDeviceSupportedCallback"
        private const val CheckMyChartBLEBeaconPermissionCallback = "checkMyChartBLEBeaconPermissionCallback"
        private const val CheckMyChartBLEScanDataPermissionCallback = "checkMyChartBLEScanDataPermissionCallback"
        private const val RequestMyChartBLEBeaconPermissionCallback = "requestMyChartBLEBeaconPermissionCallback"
        private const val RequestMyChartBLEScanDataPermissionCallback = "requestMyChartBLEScanDataPermissionCallback"
        /**
         * The page function receives a JSON array of beacon objects as its only argument, built in
         * foundBeacons.
         */
        private const val FoundMyChartBLEBeacon = "foundMyChartBLEBeacons"
        /**
         * The page function receives a JSON array of scan objects whose data field is a lowercase
         * hex string, built in foundScanData.
         */
        private const val FoundMyChartBLEScanData = "foundMyChartBLEScanData"
        private const val DidStopMyChartBLEBeaconSearch = "didStopMyChartBLEBeaconSearch"
        private const val DidStopMyChartBLEScanDataSearch = "didStopMyChartBLEScanDataSearch"
        private const val GetMyChartBLEVersionCallback = "getMyChartBLEVersionCallback"
        /**
         * Called with no arguments whenever validateClientId rejects an id; the callback the page
         * asked for is then never sent.
         */
        private const val InvalidClientIdCallback = "invalidClientIdCallback"

        /**
         * One shared instance both parses page requests and serializes detections.
         */
        private val gson = Gson()
    }

    // State
    private var isSearchingForScanData = false
    /**
     * The searches the page asked for. Pause and destroy stop each entry, resume restarts them,
     * and foundBeacons drops detections that match none of them. Starting the same filter twice
     * adds two entries, and stopping it removes both.
     */
    internal val monitoringBeacons = mutableListOf<BluetoothBeaconSearch>()
    /**
     * Ids are cached in one of these two sets once requestToValidateClientId has answered, so each
     * id is asked about at most once for the life of this object.
     */
    private val allowedClientIds = mutableSetOf<String>()
    private val disallowedClientIds = mutableSetOf<String>()

    // region Coroutines

    /**
     * Structured scope for all BLE work.
     *
     * `SupervisorJob` ensures a failure in one launched child does NOT cancel siblings.
     */
    private val bleExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Cancellation is normal when the scope is paused or destroyed, so only other failures are
        // logged.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            if (exception !is CancellationException) {
                Log.e("MyChart BluetoothJSInterface", "Exception in BLE coroutine", exception)
            }
        }
    }

    /**
     * cancelChildren on pause leaves this job usable for later launches, while bleScope.cancel on
     * destroy ends it, so later runOnMain calls start nothing.
     */
    private val bleParentJob = SupervisorJob()
    /**
     * Android calls JavascriptInterface methods on a WebView background thread, so work launched
     * from them is dispatched to the main thread. Work launched from code already on main starts
     * at once without a re-dispatch.
     */
    private val bleScope = CoroutineScope(
        bleParentJob + Dispatchers.Main.immediate + bleExceptionHandler
    )

    /**
     * Launches a child coroutine on [bleScope].
     *
     * Uncaught exceptions other than [CancellationException] are logged by [bleExceptionHandler].
     */
    private fun runOnMain(block: suspend CoroutineScope.() -> Unit): Job {
        // The returned Job is never kept by callers here, so work can only be stopped through
        // bleParentJob or bleScope.
        return bleScope.launch { block() }
    }

    // endregion

    // region Listeners

    private val beaconListener = object : IBluetoothBeaconMonitorListener {
        // Forwarded unfiltered; foundBeacons checks whether the search is still wanted.
        override fun didEnterBLEBeaconRegion(beaconSearch: BluetoothBeaconSearch, beacons: List<BluetoothBeacon>) {
            foundBeacons(beaconSearch, beacons)
        }

        // Clearing the list on main keeps a later onResumeLifecycle from restarting searches the
        // manager has already ended.
        override fun didStopBLEBeaconScanning() {
            runOnMain {
                // Clear out locally stored list
                monitoringBeacons.clear()

                evaluateJavascript("$DidStopMyChartBLEBeaconSearch()")
            }
        }
    }

    private val scanDataListener = object : IBluetoothScanDataMonitorListener {
        override fun foundScanData(scanData: List<BluetoothScanData>) {
            this@BluetoothJSInterface.foundScanData(scanData)
        }

        override fun didStopBLEScanDataScanning() {
            // The flag is cleared before notifying, so repeated stop signals send the page at most
            // one didStop call per active search.
            if (isSearchingForScanData) {
                isSearchingForScanData = false

                runOnMain {
                    evaluateJavascript("$DidStopMyChartBLEScanDataSearch()")
                }
            }
        }
    }

    // endregion

    init {
        // Exposes this object to page script as MyChartBLE. It runs after every property
        // initializer above, so listeners and state exist before the page can call in. The object
        // is visible only after the next page load.
        webView.addJavascriptInterface(this, InterfaceName)
    }

    // region Lifecycle

    /**
     * Pauses all BLE operations
     */
    fun onPauseLifecycle() {
        // Cancel all in-flight coroutines before tearing down managers
        bleParentJob.cancelChildren()

        // Stops each search but keeps the list, so onResumeLifecycle can restart the same
        // searches.
        monitoringBeacons.forEach {
            BluetoothBeaconManager.stopMonitoring(it)
        }
        BluetoothBeaconManager.removeBeaconListener(beaconListener, notifyListener = false)

        // isSearchingForScanData is left unchanged here, so resume knows whether to restart the
        // scan.
        BluetoothScanDataManager.stopScanDataMonitoring(scanDataListener, notifyStopListener = false)
    }

    /**
     * Resumes all BLE operations
     */
    fun onResumeLifecycle() {
        // The listener is registered before any search starts, so the manager has somewhere to
        // report detections from the first moment.
        BluetoothBeaconManager.addBeaconListener(beaconListener)
        monitoringBeacons.forEach {
            BluetoothBeaconManager.startMonitoring(webView.context, it, useLowLatency = true)
        }

        if (isSearchingForScanData) {
            BluetoothScanDataManager.startScanDataMonitoring(webView.context, scanDataListener, useLowLatency = true)
        }
    }

    /**
     * Cleans up all BLE resources and cancels the coroutine scope
     */
    fun onDestroy() {
        // Unlike pause, the listeners are removed here with the default listener flag, and the
        // scope is cancelled afterwards, so late detections launch no JavaScript.
        monitoringBeacons.forEach {
            BluetoothBeaconManager.stopMonitoring(it)
        }
        BluetoothBeaconManager.removeBeaconListener(beaconListener)

        BluetoothScanDataManager.stopScanDataMonitoring(scanDataListener)

        // Cancel the entire coroutine scope tree
        bleScope.cancel()
    }

    // endregion

    // region JavaScript Interface Methods

    @JavascriptInterface
    fun getMyChartBLEVersion() {
        runOnMain {
            // Passed as a quoted JavaScript string literal, for example
            // getMyChartBLEVersionCallback('1.0').
            evaluateJavascript("$GetMyChartBLEVersionCallback('$ApiVersion')")
        }
    }

    @JavascriptInterface
    fun checkMyChartBLEBeaconDeviceSupported(clientId: String) {
        runOnMain {
            // Validation may suspend while an unknown id is checked. On failure it has already
            // sent invalidClientIdCallback, so this returns silently.
            if (!validateClientId(clientId)) return@runOnMain

            val deviceSupportsBLE = BluetoothBeaconManager.deviceSupportsBLE(webView.context)
            // The Boolean is inserted as the JavaScript literal true or false.
            evaluateJavascript("$CheckMyChartBLEBeaconDeviceSupportedCallback($deviceSupportsBLE)")
        }
    }

    @JavascriptInterface
    fun checkMyChartBLEScanDataDeviceSupported(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            val deviceSupportsBLE = BluetoothScanDataManager.deviceSupportsBLE(webView.context)
            evaluateJavascript("$CheckMyChartBLEScanDataDeviceSupportedCallback($deviceSupportsBLE)")
        }
    }

    @JavascriptInterface
    fun checkMyChartBLEBeaconPermission(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            val hasPermission = BluetoothBeaconManager.deviceHasBeaconPermission(webView.context)
            // The page only ever sees the two strings granted or denied, never a third state.
            val status = if (hasPermission) "granted" else "denied"
            evaluateJavascript("$CheckMyChartBLEBeaconPermissionCallback('$status')")
        }
    }

    @JavascriptInterface
    fun checkMyChartBLEScanDataPermission(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            val hasPermission = BluetoothScanDataManager.deviceHasScanPermission(webView.context)
            val status = if (hasPermission) "granted" else "denied"
            evaluateJavascript("$CheckMyChartBLEScanDataPermissionCallback('$status')")
        }
    }

    @JavascriptInterface
    fun requestMyChartBLEBeaconPermission(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            val hasPermission = BluetoothBeaconManager.deviceHasBeaconPermission(webView.context)
            if (!hasPermission) {
                // No page callback is sent yet. The host must call onPermissionBeaconResult after
                // the system prompt, and that sends the answer through the same callback name.
                requestBleBeaconPermission()
            } else {
                val status = "granted"
                evaluateJavascript("$RequestMyChartBLEBeaconPermissionCallback('$status')")
            }
        }
    }

    /**
     * Not exposed to JavaScript and not gated by a client id. It re-reads the permission, so the
     * reply reflects the actual current state.
     */
    fun onPermissionBeaconResult() {
        runOnMain {
            val hasPermission = BluetoothBeaconManager.deviceHasBeaconPermission(webView.context)
            val status = if (hasPermission) "granted" else "denied"
            evaluateJavascript("$RequestMyChartBLEBeaconPermissionCallback('$status')")
        }
    }

    @JavascriptInterface
    fun requestMyChartBLEScanDataPermission(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            val hasPermission = BluetoothScanDataManager.deviceHasScanPermission(webView.context)
            if (!hasPermission) {
                // As with beacons, the answer is sent later from onPermissionScanDataResult.
                requestBleScanDataPermission()
            } else {
                val status = "granted"

                evaluateJavascript("$RequestMyChartBLEScanDataPermissionCallback('$status')")
            }
        }
    }

    /**
     * Host-only counterpart of onPermissionBeaconResult for scan-data permission.
     */
    fun onPermissionScanDataResult() {
        runOnMain {
            val hasPermission = BluetoothScanDataManager.deviceHasScanPermission(webView.context)
            val status = if (hasPermission) "granted" else "denied"
            evaluateJavascript("$RequestMyChartBLEScanDataPermissionCallback('$status')")
        }
    }

    @JavascriptInterface
    fun startMyChartBLEBeaconMonitoring(clientId: String, monitorRequestJson: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            BluetoothBeaconManager.addBeaconListener(beaconListener)

            // If the JSON is malformed, Gson throws. That ends only this coroutine and is logged
            // by bleExceptionHandler, after the listener was already added.
            val monitorRequest = gson.fromJson(monitorRequestJson, MonitorBLERequest::class.java)
            for (beaconFilter in monitorRequest.beaconFilters) {
                // Each filter becomes its own search, started at once in foreground mode.
                val bluetoothBeaconSearch = BluetoothBeaconSearch(
                    "",
                    uuid = beaconFilter.uuid,
                    major = beaconFilter.major,
                    minor = beaconFilter.minor
                )
                monitoringBeacons.add(bluetoothBeaconSearch)
                BluetoothBeaconManager.startMonitoring(
                    webView.context,
                    bluetoothBeaconSearch,
                    useLowLatency = true
                )
            }
        }
    }

    @JavascriptInterface
    fun stopMyChartBLEBeaconMonitoring(clientId: String, monitorRequestJson: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            val monitorRequest = gson.fromJson(monitorRequestJson, MonitorBLERequest::class.java)
            for (beaconFilter in monitorRequest.beaconFilters) {
                val bluetoothBeaconSearch = BluetoothBeaconSearch(
                    "",
                    uuid = beaconFilter.uuid,
                    major = beaconFilter.major,
                    minor = beaconFilter.minor
                )
                // Every stored entry matching the filter is removed, including duplicates. A
                // freshly built search, not a stored one, is then passed to stopMonitoring.
                monitoringBeacons.removeAll {
                    it.matches(bluetoothBeaconSearch)
                }
                BluetoothBeaconManager.stopMonitoring(bluetoothBeaconSearch)
            }
        }
    }

    @JavascriptInterface
    fun startMyChartBLEScanDataMonitoring(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain
            // Makes repeated start calls do nothing while a scan is active, so the listener is
            // registered only once.
            if (isSearchingForScanData) return@runOnMain // already monitoring

            BluetoothScanDataManager.startScanDataMonitoring(
                webView.context,
                scanDataListener,
                useLowLatency = true
            )
            // Set only after the start call returns, so an exception thrown while starting leaves
            // the flag false.
            isSearchingForScanData = true
        }
    }

    @JavascriptInterface
    fun stopMyChartBLEScanDataMonitoring(clientId: String) {
        runOnMain {
            if (!validateClientId(clientId)) return@runOnMain

            // There is no active-scan check, so a stop while idle still reaches the manager.
            BluetoothScanDataManager.stopScanDataMonitoring(scanDataListener)
            @Suppress("AssignedValueIsNeverRead") // Access from listeners
            isSearchingForScanData = false
        }
    }

    // endregion

    // region Data Handlers

    /**
     * Handles beacon detection by serializing beacon data to JSON and sending it to JavaScript
     */
    private fun foundBeacons(matchingSearch: BluetoothBeaconSearch, beacons: List<BluetoothBeacon>) {
        // No valid search monitoring this
        if (monitoringBeacons.none { it.matches(matchingSearch) }) return
        // Empty detection lists are dropped, so the page never receives an empty array.
        if (beacons.isEmpty()) return

        // The map copies only these fields and renames timestampMillis to timestamp in the JSON
        // sent to the page.
        val beaconsWithRssi = beacons.map {
            BLEBeacon(
                uuid = it.uuid,
                major = it.major,
                minor = it.minor,
                rssi = it.rssi,
                timestamp = it.timestampMillis
            )
        }
        // Serialization runs on the listener's thread, and only the evaluate step moves to main.
        val beaconJson = gson.toJson(beaconsWithRssi)
        runOnMain {
            evaluateJavascript("$FoundMyChartBLEBeacon($beaconJson)")
        }
    }

    /**
     * Handles scan data detection by converting byte arrays to hex strings and sending to JavaScript
     */
    private fun foundScanData(scanData: List<BluetoothScanData>) {
        if (scanData.isEmpty()) return

        // Masking with 0xFF stops sign extension. For example, byte -1 becomes 255 and then "ff"
        // rather than "ffffffff", so bytes 0x0A and 0xFF give "0aff".
        val scanDataWithHex = scanData.map { scan ->
            val hexString = scan.data.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
            BLEScanData(
                data = hexString,
                rssi = scan.rssi,
                timestamp = scan.timestampMillis
            )
        }
        val scanDataJson = gson.toJson(scanDataWithHex)
        runOnMain {
            evaluateJavascript("$FoundMyChartBLEScanData($scanDataJson)")
        }
    }

    // endregion

    // region Utilities

    /**
     * Evaluates JavaScript on the main thread.
     * This is a suspend function so callers integrate with structured concurrency —
     * if the launching coroutine is cancelled, the withContext will also be cancelled.
     */
    internal suspend fun evaluateJavascript(js: String) {
        // When the caller is already on main this runs at once. The null callback means the
        // script's result is ignored.
        withContext(Dispatchers.Main.immediate) {
            webView.evaluateJavascript(js, null)
        }
    }

    /**
     * Validates the client ID against allowed/disallowed lists.
     * Suspends while [requestToValidateClientId] validates an unknown client ID.
     */
    private suspend fun validateClientId(clientId: String): Boolean {
        // Cached ids return before the blank check and without calling the validator.
        if (allowedClientIds.contains(clientId)) return true

        // Blank ids are rejected without asking the validator and are not added to either set, so
        // each blank call is rejected again the same way.
        if (clientId.isBlank() || disallowedClientIds.contains(clientId)) {
            evaluateJavascript("$InvalidClientIdCallback()")
            return false
        }

        // Suspends for validation
        if (requestToValidateClientId(clientId)) {
            // Two overlapping calls with the same unknown id both reach the validator, because the
            // id is cached only after the answer returns.
            allowedClientIds.add(clientId)
            return true
        } else {
            // Once disallowed, the id is rejected immediately on every later call for the life of
            // this object.
            disallowedClientIds.add(clientId)

            evaluateJavascript("$InvalidClientIdCallback()")
            return false
        }
    }

    // endregion
}
