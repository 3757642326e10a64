package com.brivitra.patientengagement.bluetooth

interface IBluetoothBeaconMonitorListener {

    fun didEnterBLEBeaconRegion(beaconSearch: BluetoothBeaconSearch, beacons: List<BluetoothBeacon>)

    fun didStopBLEBeaconScanning()
}
