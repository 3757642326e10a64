/*
 * Coordinates one Bluetooth LE scan shared by the beacon and scan-data managers. Every read and
 * write of the scanning state runs on a one-thread dispatcher through withActorContext, so start,
 * stop, failure and confirmation steps cannot interleave mid-update. startBLEDeviceScan begins or
 * upgrades the scan and then waits for a first result. If no result arrives within the timeout, or
 * the scan fails, forceStopAllScanning tells both managers to stop and then stops the scanner.
 * stopBLEDeviceScan stops only once neither manager still wants scanning, and every result is
 * forwarded to both managers.
 */
package com.brivitra.patientengagement.bluetooth

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object CoreBluetoothManager {
    /**
     * Milliseconds the confirmation handler waits for a first scan result before treating the scan
     * as dead.
     */
    private const val ScanConfirmationTimeout = 5_000L

    // Private storage. Must be used/accessed inside `withActorContext`
    internal var bleScanner : BluetoothLeScanner? = null
    /**
     * Set just before startScan and cleared by stopBLEDeviceScanning; while true, repeat start
     * requests return early.
     */
    internal var isScanning : Boolean = false
    /**
     * While a scan runs, its mode only moves from balanced to low latency, never back.
     */
    internal var isUsingLowLatency : Boolean = false
    /**
     * Completed with true by the first result of the current scan, replaced on each start, and
     * cancelled to release a pending waiter.
     */
    internal var scanStartedSignal: CompletableDeferred<Boolean>? = null

    // Single-threaded dispatcher serializing all access to the scanning state
    internal val actorDispatcher: CoroutineContext = Dispatchers.IO.limitedParallelism(1)
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later callbacks can
     * still post work.
     */
    internal val actorScope = CoroutineScope(SupervisorJob() + actorDispatcher)
    internal val callbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * The private helpers wrap themselves in this again even when called from code already on the
     * actor dispatcher.
     */
    internal suspend inline fun <T> withActorContext(crossinline block: suspend () -> T): T = withContext(actorDispatcher) {
        block()
    }

    internal val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // Completion is posted to the actor dispatcher because scanStartedSignal is swapped
            // there; completing a signal that is already completed or cancelled has no effect.
            actorScope.launch { scanStartedSignal?.complete(true) }

            // processing logic
            result ?: return
            // Both managers receive every non-null result, unfiltered.
            BluetoothBeaconManager.onScanResult(result)
            BluetoothScanDataManager.onScanResult(result)
        }

        override fun onScanFailed(errorCode: Int) {
            actorScope.launch {
                // Any failure code tears down scanning for both managers, not only for the latest
                // request.
                forceStopAllScanning()
            }
        }
    }

    // MONE: Must be used only inside `withActorContext`
    private suspend fun stopBLEDeviceScanning() {
        // With a null context this only returns the cached scanner and never looks one up.
        val scanner = getBLEScanner(null)

        scanner?.stopScan(scanCallback)
        isScanning = false
    }

    // MONE: Must be used only inside `withActorContext`
    private suspend fun shouldWeStillBeScanning(): Boolean {
        // If anything is still triggering scans, we should still be scanning
        return BluetoothBeaconManager.shouldWeStillBeScanning() ||
               BluetoothScanDataManager.shouldWeStillBeScanning()
    }

    internal fun deviceSupportsBLE(context: Context): Boolean {
        val hasBLEFeature = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        // Both the declared LE feature and an adapter that currently exposes an LE scanner are
        // required.
        val hasBLEScanner = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.bluetoothLeScanner != null

        return hasBLEFeature && hasBLEScanner
    }

    internal fun deviceHasBLEPermission(context: Context): Boolean = getPermissions().all {
        ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun getPermissions(): Array<String> = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
        )
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        else -> arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    internal suspend fun startBLEDeviceScan(context: Context, useLowLatency: Boolean) = withActorContext {
        // Example: if the running scan is balanced and low latency is requested, this is true and
        // the scan restarts. If the scan is already low latency and balanced is requested, it is
        // false, the call returns early and the faster mode stays.
        val needsScanningAdjustment = useLowLatency && !isUsingLowLatency
        val shouldRestartScan = isScanning && needsScanningAdjustment

        // necessary early return
        if (isScanning && !shouldRestartScan) {
            return@withActorContext
        }

        // Checked before the permission test, so a missing scanner also resets both managers.
        val scanner = getBLEScanner(context) ?: run {
            // Game over, the `startScanning` was issued when the scanner
            // was not initialized.
            forceStopAllScanning()

            return@withActorContext
        }

        // If any permission is missing, the scan is skipped and the state is left untouched.
        if (!deviceHasBLEPermission(context)) {
            return@withActorContext
        }

        val scanSettings = ScanSettings
            .Builder()
            .setScanMode(if (!useLowLatency) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_LATENCY)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            .build()

        // The running scan is stopped before startScan is called again with the same callback.
        if (shouldRestartScan) {
            scanner.stopScan(scanCallback)
        }

        // State is updated before startScan so that work posted from the callback sees the new
        // scan.
        isScanning = true
        isUsingLowLatency = useLowLatency

        // Cancelling the old signal wakes any earlier confirmation handler with Canceled, so only
        // the newest scan is timed.
        scanStartedSignal?.cancelIfActive()
        scanStartedSignal = CompletableDeferred()

        // No filters used, this should be fine.
        scanner.startScan(listOf(), scanSettings, scanCallback)

        // Starts a coroutine that observes `scanStartedSignal`
        // and ends with one of:
        // - `stopBLEDeviceScan()`
        // - `startScanning(), if another scan comes in`
        // - Timeout, reached if no signal is sent to `scanStartedSignal`
        //      - Timeout initiates a full stop of all scanning
        startConfirmationOfScanningHandler()
    }

    // WARNING: Must be used inside of actor context to termiante
    //     Must be called with context of `startScan`
    private suspend fun startConfirmationOfScanningHandler() = withActorContext {
        // The caller of startBLEDeviceScan stays suspended here until a result, a cancel or the
        // timeout settles the outcome.
        val outcome = withTimeoutOrNull(ScanConfirmationTimeout) {
            try {
                // A null signal means forceStopAllScanning has already cleared it.
                val signal = scanStartedSignal ?: return@withTimeoutOrNull ScanStartSignalOutcome.Failed
                val started = signal.await()
                if (started) ScanStartSignalOutcome.Started else ScanStartSignalOutcome.Failed
            } catch (ce: CancellationException) {
                // On timeout this coroutine is inactive, so the exception is rethrown and
                // withTimeoutOrNull yields null, which becomes TimedOut. Only a cancelled signal
                // with this coroutine still active counts as Canceled.
                if (!currentCoroutineContext().isActive) {
                    throw ce
                }
                ScanStartSignalOutcome.Canceled
            }
        } ?: ScanStartSignalOutcome.TimedOut

        when (outcome) {
            ScanStartSignalOutcome.Started,
            ScanStartSignalOutcome.Canceled -> return@withActorContext
            ScanStartSignalOutcome.TimedOut,
            ScanStartSignalOutcome.Failed -> {
                // Both Failed and TimedOut end every scan request.
                forceStopAllScanning()
            }
        }
    }

    /**
     * Clearing the signal here means a waiting handler ends as Canceled instead of timing out
     * later.
     */
    private suspend fun forceStopAllScanning() = withActorContext {
        scanStartedSignal?.cancelIfActive()
        scanStartedSignal = null

        BluetoothBeaconManager.forceStopAllScanning()
        BluetoothScanDataManager.forceStopAllScanning()
        stopBLEDeviceScanning()
    }

    internal suspend fun stopBLEDeviceScan() = withActorContext {
        // Only stop when nothing else still needs scanning.
        if (!shouldWeStillBeScanning()) {
            // Example: if the beacon manager is done but the scan-data manager is still active,
            // the scan keeps running until both report false.
            stopBLEDeviceScanning()
        }
    }

    // MONE: Must be used only inside `withActorContext`
    private suspend fun getBLEScanner(context: Context?): BluetoothLeScanner? = withActorContext {
        val currentScanner = bleScanner
        if(currentScanner == null){
            // The lookup happens only when a context is given. A null result is stored, but a
            // later call that passes a context tries again.
            val actualBleScanner = (context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.bluetoothLeScanner

            bleScanner = actualBleScanner
            return@withActorContext actualBleScanner
        }
        return@withActorContext currentScanner
    }
}

/**
 * Cancels only a deferred still active; completed or cancelled ones are left unchanged.
 */
internal fun CompletableDeferred<Boolean>.cancelIfActive() {
    if (isActive) {
        cancel()
    }
}
