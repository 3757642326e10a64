/*
 * Turns BLE scan results into beacon region callbacks. Each parseable result becomes a
 * BluetoothBeacon keyed by uuid, major and minor and is enqueued into a CoalescingChannel. Each
 * flushed snapshot is matched against the registered searches and sent to the weakly held
 * listeners. The search and listener lists are only touched inside actorScope or on the actor
 * dispatcher, and listener callbacks are launched separately on callbackScope. Nothing is
 * delivered until startMonitoring has added a search and a listener has been added.
 */
package com.brivitra.patientengagement.bluetooth

import android.bluetooth.le.ScanResult
import android.content.Context
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BluetoothBeaconManager {

    /**
     * Weak references let a listener that is never removed still be collected; the dead entries
     * are pruned in stopBLEScan, shouldWeStillBeScanning and when a flush reads the list.
     */
    private val beaconListeners = mutableListOf<WeakReference<IBluetoothBeaconMonitorListener>>()
    private val bluetoothBeaconSearches = mutableListOf<BluetoothBeaconSearch>()

    /**
     * Keying by BeaconKey means a snapshot holds at most one beacon per uuid, major and minor, so
     * repeated sightings of one beacon reach flushBeaconSnapshot as a single entry.
     */
    private val beaconChannel = CoalescingChannel<BeaconKey, BluetoothBeacon>(200L) { snapshot ->
        flushBeaconSnapshot(snapshot)
    }

    internal fun onScanResult(result: ScanResult) {
        // Records that fromScanData does not accept, including a null scan record, yield null and
        // are dropped here.
        BluetoothBeacon.fromScanData(result.scanRecord?.bytes)?.also {
            it.applyScanData(result)
            val key = BeaconKey(it.uuid, it.major, it.minor)
            beaconChannel.enqueue(key, it)
        }
    }

    @JvmStatic
    fun startMonitoring(context: Context, beaconSearch: BluetoothBeaconSearch, useLowLatency: Boolean) =
        CoreBluetoothManager.actorScope.launch {
            startBLEScan(context, beaconSearch, useLowLatency)
        }

    @JvmStatic
    fun stopMonitoring(beaconSearch: BluetoothBeaconSearch) =
        CoreBluetoothManager.actorScope.launch {
            stopBLEScan(beaconSearch)
        }

    @JvmStatic
    fun addBeaconListener(listener: IBluetoothBeaconMonitorListener) =
        CoreBluetoothManager.actorScope.launch {
            // Identity comparison stops the same listener being registered twice and so getting
            // every callback twice.
            val alreadyExists = beaconListeners.any { it.get() === listener }
            if (alreadyExists) return@launch
            beaconListeners.add(WeakReference(listener))
        }

    @JvmStatic
    fun removeBeaconListener(listener: IBluetoothBeaconMonitorListener, notifyListener: Boolean = true) =
        CoreBluetoothManager.actorScope.launch {
            beaconListeners.removeAll { it.get() === listener }

            if (notifyListener) {
                // The stop callback is sent even if the listener was never registered.
                CoreBluetoothManager.callbackScope.launch {
                    listener.didStopBLEBeaconScanning()
                }
            }
        }

    @JvmStatic
    fun removeAllBeaconListeners() =
        CoreBluetoothManager.actorScope.launch {
            // Live listeners are collected before the clear, so the stop callbacks still reach
            // them after the list is emptied.
            val listeners = beaconListeners.mapNotNull { it.get() }
            beaconListeners.clear()
            CoreBluetoothManager.callbackScope.launch {
                listeners.forEach { it.didStopBLEBeaconScanning() }
            }
        }

    private suspend fun startBLEScan(context: Context, beaconSearch: BluetoothBeaconSearch, useLowLatency: Boolean): Unit =
        withContext(CoreBluetoothManager.actorDispatcher) {
            bluetoothBeaconSearches.add(beaconSearch)
            CoreBluetoothManager.startBLEDeviceScan(context, useLowLatency)
        }

    internal suspend fun forceStopAllScanning() =
        withContext(CoreBluetoothManager.actorDispatcher) {
            // Drop any beacon data still waiting to be flushed.
            beaconChannel.cancel()

            val listeners = beaconListeners.mapNotNull { it.get() }
            beaconListeners.clear()
            bluetoothBeaconSearches.clear()
            CoreBluetoothManager.callbackScope.launch {
                listeners.forEach { it.didStopBLEBeaconScanning() }
            }
        }

    private suspend fun stopBLEScan(beaconSearch: BluetoothBeaconSearch): Unit =
        withContext(CoreBluetoothManager.actorDispatcher) {
            // Every search that matches is removed, so a search added several times by repeated
            // startMonitoring calls is fully dropped.
            bluetoothBeaconSearches.removeAll { it.matches(beaconSearch) }

            beaconListeners.removeAll { it.get() == null }
            CoreBluetoothManager.stopBLEDeviceScan()
        }

    internal suspend fun shouldWeStillBeScanning() =
        withContext(CoreBluetoothManager.actorDispatcher) {
            // Remove listeners that have been garbage collected
            beaconListeners.removeAll { it.get() == null }
            // Scanning should continue while any search remains, whatever the listener count.
            bluetoothBeaconSearches.isNotEmpty()
        }

    suspend fun deviceSupportsBLE(context: Context) = CoreBluetoothManager.deviceSupportsBLE(context)

    fun deviceHasBeaconPermission(context: Context) = CoreBluetoothManager.deviceHasBLEPermission(context)

    private suspend fun flushBeaconSnapshot(snapshot: Map<BeaconKey, BluetoothBeacon>): Unit =
        withContext(CoreBluetoothManager.actorDispatcher) {
            // If there are no beacons, no listeners, or no beacon searches we can stop processing
            if (snapshot.isEmpty()) return@withContext

            // Grouping by lowercased uuid makes the uuid match case-insensitive and gives each
            // beacon a single lookup for its candidate searches.
            val searchesByUuid = bluetoothBeaconSearches
                .groupBy { it.uuid.lowercase() }

            val listeners = beaconListeners.mapNotNull { it.get() }
            if (searchesByUuid.isEmpty() || listeners.isEmpty()) return@withContext

            // Example: if beacon B shares a uuid with searches S1 and S2 but only S1.matches(B),
            // the pair (S1, B) is kept; pairs are then grouped so each search maps to all of its
            // beacons.
            val searchToBeaconMap = snapshot.values
                .mapNotNull { beacon -> searchesByUuid[beacon.uuid.lowercase()]?.let { beacon to it } }
                .flatMap { (beacon, searches) ->
                    searches.filter { it.matches(beacon) }.map { search -> search to beacon }
                }
                .groupBy({ (search, _) -> search }, { (_, beacon) -> beacon })

            if (searchToBeaconMap.isEmpty()) return@withContext

            // Every listener is told about every matched search, not only the searches it asked
            // for; the captured lists mean later changes do not affect this delivery.
            CoreBluetoothManager.callbackScope.launch {
                searchToBeaconMap.forEach { (search, beacons) ->
                    listeners.forEach { listener -> listener.didEnterBLEBeaconRegion(search, beacons) }
                }
            }
        }
}
