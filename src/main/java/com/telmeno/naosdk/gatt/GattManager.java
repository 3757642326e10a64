/*
 * Manages Bluetooth LE GATT connections to several devices, keyed by device address, and tracks
 * each one through a pending map, a connected map and a per-device table from characteristic UUID
 * to service UUID. connect hands a device to the inner GattConnector. On API levels below 23 with
 * auto-connect, GattConnector tries to build and connect a BluetoothGatt through reflection on
 * non-public platform members, and otherwise uses the public connectGatt; the returned gatt then
 * waits in pendingGatts. The shared mGattCallback moves it to connectedGatts on a successful
 * connection, fills characteristicServices after service discovery, and closes and drops it on
 * disconnection or on the listed error statuses. Callers connect, wait for onConnected, call
 * discoverServices and wait for onServicesDiscovered before read or write, whose results arrive
 * through the callback. Every listener notification runs on a newly started thread, and most of
 * them disconnect the device if the listener throws.
 */
package com.telmeno.naosdk.gatt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("NewApi")
public class GattManager extends GattInterface {

    private final static String TAG = "GattManager";

    /**
     * Set once by initBluetoothAdapter; connect uses it to list devices the system already holds
     * in the GATT connected state.
     */
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private Context context;

    // Handles
    private ConcurrentHashMap<String, BluetoothGatt> connectedGatts, pendingGatts;
    /**
     * Device address to a map from characteristic UUID to the UUID of the service that holds it.
     * onServicesDiscovered fills it, and read and write depend on it to find the service.
     */
    private ConcurrentHashMap<String, HashMap<UUID, UUID>> characteristicServices;
    /**
     * Created after initBluetoothAdapter in the constructor; it opens the BluetoothGatt objects
     * that connect stores as pending.
     */
    private GattConnector connector;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // Listener
    private INAOGattListener listener;

    /**
     * The maps must exist before anything else, because a callback can touch them as soon as a
     * connection starts. mGattCallback is a field initializer, so Java has already built it before
     * this body runs and it is ready for the connector.
     */
    @SuppressLint("NewApi")
    public GattManager(Context context, INAOGattListener listener) {
        this.context = context;
        this.listener = listener;

        this.connectedGatts = new ConcurrentHashMap<>();
        this.pendingGatts = new ConcurrentHashMap<>();
        this.characteristicServices = new ConcurrentHashMap<>();

        initBluetoothAdapter();

        connector = new GattConnector(context);
    }

    /**
     * Closes the connected gatt and then forgets it; an address with no connected entry is
     * ignored.
     */
    private void closeGatt(String address) {
        if (connectedGatts.containsKey(address)) {
            connectedGatts.get(address).close();
            connectedGatts.remove(address);
        }
    }

    /**
     * Drops an address from the pending connections, closing its gatt if one is stored. It is
     * called both when a connection attempt fails and before any disconnect, so a half-open
     * attempt is never left behind.
     */
    public void checkPendingGattConnection(String address) {
        if (pendingGatts.containsKey(address)) {
            if (pendingGatts.get(address) != null) {
                pendingGatts.get(address).close();
            }
            Log.d(TAG, "Remove Device " + address + " from pending connections!");
            pendingGatts.remove(address);
        }
    }

    /**
     * The maps are ConcurrentHashMaps, whose iterators are weakly consistent, so closeGatt and
     * checkPendingGattConnection can remove entries during these loops without a
     * ConcurrentModificationException. The clear() calls afterwards drop anything added meanwhile.
     */
    @Override
    public void clearGatt() {
        // Closing existing connections
        for (BluetoothGatt g : connectedGatts.values()) {
            closeGatt(g.getDevice().getAddress());
        }
        connectedGatts.clear();

        // Check all connections are closed and remove from pending connections
        for (BluetoothGatt g : pendingGatts.values()) {
            checkPendingGattConnection(g.getDevice().getAddress());
        }
        pendingGatts.clear();
    }

    /**
     * Returns true only when a new connection attempt was started and stored as pending; the
     * connected state itself is reported later through onConnectionStateChange. Refusals cover an
     * address already connected here, already pending with a gatt, or already connected at system
     * level.
     */
    @Override
    public boolean connect(String address, boolean switchCapable) {
        Log.i(this.getClass().getSimpleName(), "call connect on: " + address);
        boolean canConnect = true;

        // Already connected to the device
        if (connectedGatts.containsKey(address) && connectedGatts.get(address) != null) {
            Log.e(this.getClass().getSimpleName(), address + " already connected !");
            canConnect = false;
        }
        // Already in pending gatt
        else if (pendingGatts.containsKey(address)) {
            // Discard only if gatt not null
            if (pendingGatts.get(address) != null) {
                Log.d(this.getClass().getSimpleName(), address + " already pending connection!");
                canConnect = false;
            } else {
                Log.e(this.getClass().getSimpleName(), address + " removing gatt from pending connections !");
                pendingGatts.remove(address);
            }
        }

        // The system can report a device as GATT-connected even when neither map holds it; such a
        // device is refused because this class has no BluetoothGatt for it.
        if (canConnect) {
            List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices( BluetoothProfile.GATT );
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(address)) {
                    Log.e(this.getClass().getSimpleName(), address + " already connected but can't be used !");
                    canConnect = false;
                    break;
                }
            }
        }

        if (canConnect) {
            BluetoothDevice nrfBoard = adapter.getRemoteDevice(address);
            // switchCapable is passed as the auto-connect flag, and it decides whether
            // GattConnector tries its reflection path. A null result means no attempt exists, so
            // nothing is stored and false is returned.
            BluetoothGatt result = connector.connectGatt(nrfBoard, switchCapable, mGattCallback);
            if (result != null) {
                pendingGatts.put(address, result);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Only starts the disconnection. The connected entry is removed and closed later, when
     * onConnectionStateChange reports the new state; a pending attempt, though, is closed and
     * dropped at once.
     */
    @Override
    public void disconnect(String address) {
        Log.i(this.getClass().getSimpleName(), "call disconnect on: " + address);

        // Check pending connections
        checkPendingGattConnection(address);

        // Not connected
        if (!connectedGatts.containsKey(address)) {
            Log.e(this.getClass().getSimpleName(), address + " already disconnected !");
            return;
        }

        // Disconnexion
        connectedGatts.get(address).disconnect();
    }

    /**
     * Only connected gatts qualify, so a pending one returns false. A true result means the
     * discovery request was accepted; the services arrive in onServicesDiscovered.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean discoverServices(final String address) {
        BluetoothGatt gatt = connectedGatts.get(address);
        if (gatt == null) {
            Log.e(TAG, "discoverServices Gatt null");
            return false;
        }
        boolean discovery = connectedGatts.get(address).discoverServices();
        Log.d(getClass().getSimpleName(), "discover services: " + discovery);
        return discovery;
    }

    /**
     * The BluetoothManager is fetched only while still null, so later calls only replace the
     * adapter. If the system service is missing, the method returns early and the adapter stays as
     * it was, which is null on the first call.
     */
    public void initBluetoothAdapter() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(getClass().getSimpleName(), "Unable to initialize BluetoothManager.");
                return;
            }
        }

        Log.d(getClass().getSimpleName(), "Setting a new BluetoothAdapter.");
        // API level 18 and above take the adapter from BluetoothManager; older levels use the
        // process-wide default adapter.
        if (Build.VERSION.SDK_INT >= 18) {
            adapter = bluetoothManager.getAdapter();
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (adapter == null) {
            Log.e(getClass().getSimpleName(), "Unable to obtain a BluetoothAdapter.");
        }
    }

    /**
     * Returns false when the address is not connected; otherwise the result is whether the
     * platform accepted the read request. The value itself comes back in onCharacteristicRead.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean read(String address, String serviceUUID, String characteristicUUID) {
        Log.d(getClass().getSimpleName(), "on device: " + address + " read on characteristic: " + characteristicUUID);
        BluetoothGatt gatt = connectedGatts.get(address);
        if (gatt == null) return false;

        UUID c = UUID.fromString(characteristicUUID);
        // The service comes from the table built by onServicesDiscovered for this address, using
        // the characteristic UUID as the key, so discovery must have completed for this device
        // first.
        BluetoothGattService service = gatt.getService(characteristicServices.get(address).get(c));
        BluetoothGattCharacteristic charact = service.getCharacteristic(c);

        return gatt.readCharacteristic(charact);
    }

    /**
     * Same lookup as read: the service is found from the characteristic UUID through
     * characteristicServices. The result only says whether the write request was queued, and
     * completion arrives in onCharacteristicWrite.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean write(String address, String serviceUUID, String characteristicUUID, byte[] value) {
        Log.d(getClass().getSimpleName(), "on device: " + address + " write on characteristic:" + characteristicUUID);
        BluetoothGatt gatt = connectedGatts.get(address);
        if (gatt == null) return false;
        BluetoothGattService service = gatt.getService(characteristicServices.get(address).get(UUID.fromString(characteristicUUID)));
        BluetoothGattCharacteristic charact = service
                .getCharacteristic(UUID.fromString(characteristicUUID));

        // The value is set on the shared characteristic object before writeCharacteristic, which
        // sends whatever value the characteristic holds at that moment.
        charact.setValue(value);
        return gatt.writeCharacteristic(charact);
    }

    /**
     * Opens a BluetoothGatt for a device, choosing between the public connectGatt and a reflection
     * path that builds the gatt by hand.
     */
    private class GattConnector {
        private final Context context;

        public GattConnector(Context context) {
            this.context = context;
        }

        /**
         * From API level 23 the overload with TRANSPORT_LE forces a low-energy connection; older
         * levels use the three-argument form.
         */
        @SuppressLint("NewApi")
        private BluetoothGatt connectWithoutReflection(final BluetoothGattCallback bluetoothGattCallback, final BluetoothDevice device, final boolean autoConnect) {
            Log.v(this.getClass().getSimpleName(), "Connecting without reflection");
            if (Build.VERSION.SDK_INT >= 23) {
                return device.connectGatt(context, autoConnect, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                return device.connectGatt(context, autoConnect, bluetoothGattCallback);
            }
        }

        /**
         * Builds a BluetoothGatt around the service object from getIBluetoothGatt without
         * connecting it; connectWithReflection does the connecting afterwards.
         */
        private BluetoothGatt createBluetoothGatt(final Object iBluetoothGatt, final BluetoothDevice device)
                throws IllegalAccessException, InvocationTargetException, InstantiationException {
            final Constructor<?>[] constructors = BluetoothGatt.class.getDeclaredConstructors();
            // Only the first declared constructor is tried. Four parameters selects the form that
            // also takes the LE transport; any other count gets the three-argument form. An
            // argument mismatch throws IllegalArgumentException, which connectGatt catches and
            // answers with the plain path.
            final Constructor<?> constructor = constructors[0];
            // setAccessible lets newInstance call a constructor that is not public.
            constructor.setAccessible(true);
            Log.v(this.getClass().getSimpleName(), "Found constructor with args count = " + constructor.getParameterTypes().length);
            if (constructor.getParameterTypes().length == 4) {
                return (BluetoothGatt) constructor.newInstance(context, iBluetoothGatt, device, BluetoothDevice.TRANSPORT_LE);
            } else {
                return (BluetoothGatt) constructor.newInstance(context, iBluetoothGatt, device);
            }
        }

        /**
         * Reaches the manager object through a no-argument method declared directly on the default
         * adapter's runtime class. A missing adapter yields null, which getIBluetoothGatt passes
         * on so that connectGatt falls back.
         */
        private Object getIBluetoothManager() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return null;
            }
            Class<?> adapterClass = adapter.getClass();
            Method getBluetoothManagerMethod = findDeclaredMethod(adapterClass, "getBluetoothManager");
            return getBluetoothManagerMethod.invoke(adapter);
        }

        /**
         * A null manager gives null at once; otherwise the no-argument getBluetoothGatt method is
         * called reflectively on the manager's runtime class.
         */
        private Object getIBluetoothGatt(final Object iBluetoothManager) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            if (iBluetoothManager == null) {
                return null;
            }
            Class<?> bluetoothManagerClass = iBluetoothManager.getClass();
            final Method getBluetoothGattMethod = findDeclaredMethod(bluetoothManagerClass, "getBluetoothGatt");
            return getBluetoothGattMethod.invoke(iBluetoothManager);
        }

        /**
         * getDeclaredMethod with no parameter types matches only a zero-argument method declared
         * on this exact class, not one that is inherited; NoSuchMethodException otherwise reaches
         * the catch in connectGatt.
         */
        private Method findDeclaredMethod(final Class<?> clazz, final String name) throws NoSuchMethodException {
            final Method method = clazz.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        }

        /**
         * Writes the private mAutoConnect field directly, because the reflective connect call does
         * not take this flag. A missing field throws NoSuchFieldException, which connectGatt turns
         * into a fallback.
         */
        private void setAutoConnect(final BluetoothGatt bluetoothGatt, final boolean autoConnect)
                throws NoSuchFieldException, IllegalAccessException {
            final Field field = bluetoothGatt.getClass().getDeclaredField("mAutoConnect");
            field.setAccessible(true);
            field.setBoolean(bluetoothGatt, autoConnect);
        }

        private boolean connectWithReflection(final BluetoothGatt bluetoothGatt, final BluetoothGattCallback bluetoothGattCallback, final boolean autoConnect)
                throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
            Log.v(this.getClass().getSimpleName(), "Connecting using reflection");
            setAutoConnect(bluetoothGatt, autoConnect);
            // The lookup uses boxed Boolean.class, so it matches only a declared method with a
            // Boolean object parameter. If there is none, NoSuchMethodException sends connectGatt to
            // its fallback.
            final Method connectMethod = bluetoothGatt.getClass().getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
            connectMethod.setAccessible(true);
            // true is passed as the boolean argument and is auto-boxed to match the Boolean
            // parameter; the returned Boolean is unboxed as the result.
            return (Boolean) connectMethod.invoke(bluetoothGatt, true, bluetoothGattCallback);
        }

        /**
         * A null device gives null, so connect returns false. In the reflection branch every
         * fallback passes true, because that branch runs only when autoConnect is true.
         */
        public BluetoothGatt connectGatt(final BluetoothDevice device, final boolean autoConnect, final BluetoothGattCallback bluetoothGattCallback) {

            if (device == null) {
                return null;
            }

            // Example: SDK 21 with autoConnect true takes the reflection branch; SDK 21 with
            // false, or SDK 26 with either flag, goes straight to connectWithoutReflection.
            if (Build.VERSION.SDK_INT < 23 && autoConnect) {
                try {
                    Log.v(this.getClass().getSimpleName(), "Trying to connectGatt using reflection.");
                    final Object iBluetoothManager = getIBluetoothManager();
                    final Object iBluetoothGatt = getIBluetoothGatt(iBluetoothManager);

                    // A null here also covers a missing default adapter, because
                    // getIBluetoothManager then returned null.
                    if (iBluetoothGatt == null) {
                        Log.w(this.getClass().getSimpleName(), "Couldn't get iBluetoothGatt object");
                        return connectWithoutReflection(bluetoothGattCallback, device, true);
                    }
                    final BluetoothGatt bluetoothGatt = createBluetoothGatt(iBluetoothGatt, device);
                    if (bluetoothGatt == null) {
                        Log.w(this.getClass().getSimpleName(), "Couldn't create BluetoothGatt object");
                        return connectWithoutReflection(bluetoothGattCallback, device, true);
                    }

                    final boolean connected = connectWithReflection(bluetoothGatt, bluetoothGattCallback, true);
                    // A failed hidden connect closes the gatt and returns null, so connect()
                    // stores nothing as pending.
                    if (!connected) {
                        Log.w(this.getClass().getSimpleName(), "Connection using reflection failed, closing gatt");
                        bluetoothGatt.close();
                        return null;
                    }
                    return bluetoothGatt;
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
                    Log.w(this.getClass().getSimpleName(), "Error during reflection" + e);
                    return connectWithoutReflection(bluetoothGattCallback, device, true);
                }
            } else { // autoConnect false or api level >= 23
                return connectWithoutReflection(bluetoothGattCallback, device, autoConnect);
            }
        }
    }

    //Callback communication with the gatt
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Notifications are only passed to the base class; the listener is not called for them.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }

        // A successful read with a non-null value goes to onReadAttribute. Any other status, or a
        // null value, goes to onGattError with the status; a listener exception in either path
        // disconnects the device.
        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Log.d(TAG, "onCharacteristicRead: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null) {
                // The bytes are cloned here, before the thread starts, so the listener gets a
                // snapshot even if a later operation changes the characteristic's value first.
                final byte[] readValue = characteristic.getValue().clone();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The UUID is upper-cased so that it matches the strings reported by
                            // onServicesDiscovered.
                            listener.onReadAttribute(gatt.getDevice().getAddress(),characteristic.getUuid().toString().toUpperCase(), readValue);
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onGattError(gatt.getDevice().getAddress(), status);
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();
            }
        }

        // GATT_SUCCESS reports the upper-cased characteristic UUID to onWriteAttribute; any other
        // status goes to onGattError. No value is passed back.
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            Log.d(TAG, "on device: " + gatt.getDevice().getAddress() + " onCharacteristicWrite: " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteAttribute(gatt.getDevice().getAddress(),characteristic.getUuid().toString().toUpperCase());
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onGattError(gatt.getDevice().getAddress(), status);
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();
            }
        }

        // Status is checked before newState. Statuses 133 and 8, and separately 19, 128 and 257,
        // are handled first and end with a return. Only then does newState pick among connected
        // with success, disconnected, connecting, and a catch-all error branch.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, int newState) {
            Log.i(TAG, "OnConnectionStateChange: " + gatt.getDevice().getAddress() + " newState: " + newState
                    + " Status: " + status);
            // For a connected device, the listener gets onGattError and the stored gatt is closed
            // and dropped. For any other device, the pending entry is dropped and the callback's
            // gatt is closed.
            if (status == 133 || status == 8) {
                if (connectedGatts.containsKey(gatt.getDevice().getAddress())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onGattError(gatt.getDevice().getAddress(), status);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }).start();
                    closeGatt(gatt.getDevice().getAddress());
                } else {
                    checkPendingGattConnection(gatt.getDevice().getAddress());
                    if (gatt != null) {
                        Log.e(TAG, gatt.getDevice().getAddress() + " BluetoothGatt connection not in myGattConnections but closing gatt anyway");
                        gatt.close();
                    }
                }
                // Returning here keeps the newState branches below from also running for these
                // statuses, even when newState is STATE_DISCONNECTED.
                return;
            } else if (status == 19 || status == 128 || status == 257) {
                // A connected device gets onDisconnected, then the stored gatt is disconnected
                // before closeGatt closes and drops it. A device that is not connected is handled
                // like the branch above.
                if (connectedGatts.containsKey(gatt.getDevice().getAddress())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onDisconnected(gatt.getDevice().getAddress());
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }).start();
                    if (connectedGatts.get(gatt.getDevice().getAddress()) != null) {
                        connectedGatts.get(gatt.getDevice().getAddress()).disconnect();
                    }
                    closeGatt(gatt.getDevice().getAddress());
                } else {
                    checkPendingGattConnection(gatt.getDevice().getAddress());
                    if (gatt != null) {
                        Log.e(TAG, gatt.getDevice().getAddress() + " BluetoothGatt connection not in myGattConnections but closing gatt anyway");
                        gatt.close();
                    }
                }
                return;
            }

            // Both conditions are needed. STATE_CONNECTED with any other status, for example 6,
            // misses this test and the disconnected and connecting tests, so it ends in the error
            // branch at the bottom.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {

                // Add to list of connected services & remove from pending ones
                Log.d(TAG, "Device " + gatt.getDevice().getAddress() + " connected!");
                // Storing under the device address makes discoverServices, read and write accept
                // this device. Removing the pending entry without closing it keeps the same gatt
                // usable.
                connectedGatts.put(gatt.getDevice().getAddress(), gatt);
                if (pendingGatts.containsKey(gatt.getDevice().getAddress())) {
                    pendingGatts.remove(gatt.getDevice().getAddress());
                }

                // Request high priority
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Requested for API level 21 and above, where requestConnectionPriority
                    // exists.
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                }
                Log.d(TAG, "Connection size: " + connectedGatts.size());

                // Informations sending to know the state of the connection
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If onConnected throws, the device is disconnected at once through
                            // the normal disconnect path.
                            listener.onConnected(gatt.getDevice().getAddress());
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // onDisconnected is sent even for a device that never reached connectedGatts, such
                // as a pending attempt that dropped.
                Log.d(TAG, "Disconnected: " + gatt.getDevice().getAddress());

// Broadcast disconnection
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onDisconnected(gatt.getDevice().getAddress());
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }).start();

                // Pending is cleared first, then the connected entry is closed and dropped. The
                // callback's own gatt is closed as well, which covers a gatt that was in neither
                // map.
                checkPendingGattConnection(gatt.getDevice().getAddress());

                closeGatt(gatt.getDevice().getAddress());

                if (gatt == null) {
                    return;
                }
                Log.e(TAG, gatt.getDevice().getAddress() + " BluetoothGatt connection should be closed - closing gatt");
                gatt.close();

            } else if (newState == BluetoothProfile.STATE_CONNECTING) {
                Log.d(TAG, "Connecting: " + gatt.getDevice().getAddress());
                // Not used

            } else {

                // Reached for STATE_DISCONNECTING or for STATE_CONNECTED without GATT_SUCCESS and
                // outside the listed statuses. onGattError is sent only for a connected device,
                // but the pending entry and the callback's gatt are closed in every case.
                if (connectedGatts.containsKey(gatt.getDevice().getAddress())) {
                    Log.e(TAG, "onGattError");
                    // Broadcast error
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onGattError(gatt.getDevice().getAddress(), status);
                            } catch (Exception e) {
                                disconnect(gatt.getDevice().getAddress());
                                Log.e(TAG, e.getMessage());
                            }
                        }
                    }).start();
                    closeGatt(gatt.getDevice().getAddress());
                }
                checkPendingGattConnection(gatt.getDevice().getAddress());

                if (gatt == null) {
                    return;
                }

                Log.e(TAG, gatt.getDevice().getAddress() + " BluetoothGatt connection should be closed - closing gatt");
                gatt.close();
            }
        }

        // The descriptor, MTU, RSSI and reliable-write callbacks only defer to the base class and
        // never reach the listener.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        // On success, the characteristic table and the set of upper-cased characteristic UUIDs are
        // built before the listener thread starts. On failure, the status goes to onGattError and
        // the existing table for the device is left as it was.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            Log.d(TAG, "onService discovered status: " + status);
            Thread thread;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, gatt.getServices().size() + " services discovered");

                final HashSet<String> characteristics = new HashSet<String>();
                final HashMap<UUID, UUID> characServices = new HashMap<UUID, UUID>();

                for (BluetoothGattService svc : gatt.getServices()) {
                    for (BluetoothGattCharacteristic c : svc.getCharacteristics()) {
                        // If two services share a characteristic UUID, the service listed later in
                        // getServices wins, because put overwrites. The set below holds each UUID
                        // only once.
                        characServices.put(c.getUuid(), svc.getUuid());
                        characteristics.add(c.getUuid().toString().toUpperCase());
                    }
                }
                // Stored before the listener is notified, so a read or write issued from
                // onServicesDiscovered finds its service.
                characteristicServices.put(gatt.getDevice().getAddress(), characServices);
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onServicesDiscovered(gatt.getDevice().getAddress(), characteristics);
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);

                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onGattError(gatt.getDevice().getAddress(), status);
                        } catch (Exception e) {
                            disconnect(gatt.getDevice().getAddress());
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
            // Both branches only prepare the thread, so a single start here launches whichever
            // notification was chosen.
            thread.start();
        }
    };

}
