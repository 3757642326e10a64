package com.brivitra.patientengagement.bluetooth

interface IBluetoothScanDataMonitorListener {

    fun foundScanData(scanData: List<BluetoothScanData>)

    fun didStopBLEScanDataScanning()
}
