/*
 * Turns Bluetooth LE scan results into batched device data for listeners that are held weakly.
 * Start and stop requests are launched on CoreBluetoothManager's actorScope and then switch to its
 * actorDispatcher, so changes to the listener list are made there. Each scan result is queued in a
 * coalescing channel, keyed by device address, with a 200 ms coalesce setting. When the channel
 * flushes, it reads the live listeners and hands each of them the snapshot's values on
 * callbackScope.
 */
package com.brivitra.patientengagement.bluetooth

import android.bluetooth.le.ScanResult
import android.content.Context
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BluetoothScanDataManager {

    /**
     * Entries are weak references, so a listener that is garbage-collected without stopping drops
     * out when entries are pruned. Adding the same listener twice creates two entries, and one
     * stop removes both.
     */
    private var scanDataListeners: MutableList<WeakReference<IBluetoothScanDataMonitorListener>> = mutableListOf()
    private val scanDataChannel = CoalescingChannel<String, BluetoothScanData>(intervalMs = 200) { flushScanDataSnapshot(it) }

    internal fun onScanResult(result: ScanResult) {
        // Results that BluetoothScanData.from maps to null are dropped.
        BluetoothScanData.from(result)?.let { scanDataChannel.enqueue(it.address, it) }
    }

    /**
     * Begin scanning for nearby Bluetooth devices, reporting back data on them to the passed listener
     */
    @JvmStatic
    fun startScanDataMonitoring(context: Context, listener: IBluetoothScanDataMonitorListener, useLowLatency: Boolean) = CoreBluetoothManager.actorScope.launch { startBLEScan(context, listener, useLowLatency) }

    /**
     * Stop scanning for nearby bluetooth devices
     * @param listener - The listener object that startScanDataMonitoring(..) has been called with. Only scanning for this listener will stop
     * @param notifyStopListener - If true, the listener passed will be notified of the stop via didStopBLEScanDataScanning
     */
    @JvmStatic
    fun stopScanDataMonitoring(listener: IBluetoothScanDataMonitorListener, notifyStopListener: Boolean = true) = CoreBluetoothManager.actorScope.launch { stopBLEScan(listener, notifyStopListener) }

    private suspend fun startBLEScan(context: Context, scanDataListener: IBluetoothScanDataMonitorListener, useLowLatency: Boolean): Unit = withContext(CoreBluetoothManager.actorDispatcher) {
        scanDataListeners.add(WeakReference(scanDataListener))
        CoreBluetoothManager.startBLEDeviceScan(context, useLowLatency)
    }

    private suspend fun stopBLEScan(scanDataListener: IBluetoothScanDataMonitorListener, notifyStopListener: Boolean = true): Unit = withContext(CoreBluetoothManager.actorDispatcher) {
        // Removes every entry for this listener, along with any collected ones. stopBLEDeviceScan
        // is then called whether or not other listeners remain.
        scanDataListeners.removeAll { it.get() == null || it.get() == scanDataListener }
        if (notifyStopListener) {
            // The stop callback is launched on callbackScope rather than run inline on the actor
            // dispatcher.
            CoreBluetoothManager.callbackScope.launch { scanDataListener.didStopBLEScanDataScanning() }
        }
        CoreBluetoothManager.stopBLEDeviceScan()
    }

    internal suspend fun shouldWeStillBeScanning() = withContext(CoreBluetoothManager.actorDispatcher) {
        // Collected listeners are pruned first, so a list holding only dead references reports
        // false.
        scanDataListeners.removeAll { it.get() == null }
        scanDataListeners.isNotEmpty()
    }

    internal suspend fun forceStopAllScanning() = withContext(CoreBluetoothManager.actorDispatcher) {
        scanDataChannel.cancel()
        // Live listeners are copied to strong references before the list is cleared, so each one
        // still receives didStopBLEScanDataScanning.
        val activeListeners = scanDataListeners.mapNotNull { it.get() }
        scanDataListeners.clear()
        CoreBluetoothManager.callbackScope.launch { activeListeners.forEach { it.didStopBLEScanDataScanning() }}
    }
    fun deviceSupportsBLE(context: Context): Boolean = CoreBluetoothManager.deviceSupportsBLE(context)

    fun deviceHasScanPermission(context: Context): Boolean = CoreBluetoothManager.deviceHasBLEPermission(context)

    private suspend fun flushScanDataSnapshot(snapshot: Map<String, BluetoothScanData>): Unit = withContext(CoreBluetoothManager.actorDispatcher) {
        // If no live listener remains, the snapshot is discarded. Otherwise every listener
        // receives the same list of device values.
        val activeListeners = scanDataListeners.mapNotNull { it.get() }
        if (activeListeners.isEmpty()) return@withContext
        val devices = snapshot.values.toList()
        CoreBluetoothManager.callbackScope.launch { activeListeners.forEach { it.foundScanData(devices) } }
    }
}
