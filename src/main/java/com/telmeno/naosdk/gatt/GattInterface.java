package com.telmeno.naosdk.gatt;

/**
 * Connections to Bluetooth LE devices by address: connect, discover their services, read and write
 * characteristics (service and characteristic UUIDs as strings), disconnect. Results go to an
 * INAOGattListener.
 */
public abstract class GattInterface {

    public abstract void clearGatt();

    public abstract boolean connect(String address, boolean switchCapable);

    public abstract void disconnect(String address);

    public abstract boolean discoverServices(String address);

    public abstract boolean read(String address, String serviceUUID, String characteristicUUID);

    public abstract boolean write(String address, String serviceUUID, String characteristicUUID, byte[] value);
}
