package com.telmeno.naosdk.gatt;

import java.util.Set;

/** Results of GattInterface calls; characteristic UUIDs are upper-case strings. */
public interface INAOGattListener {

    void onConnected(String address);

    void onDisconnected(String address);

    void onServicesDiscovered(String address, Set<String> characteristics);

    void onReadAttribute(String address, String characteristicUUID, byte[] value);

    void onWriteAttribute(String address, String characteristicUUID);

    void onGattError(String address, int status);
}
