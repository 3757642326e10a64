/*
 * Base class for a BLE scanning sensor that collects beacon measurements and hands them in batches
 * to a processor and an observer. The constructor starts "BL_Thread", whose run() builds the
 * static BleHandler. The public control calls (requestStart, pause, resume, reset, stopAndWait,
 * release) only post numbered messages to it, so the real work runs one message at a time on that
 * thread. Subclasses supply checkAvailable, stopScan and setScanUuids, and feed results through
 * addMeasurement. flushMeasurements drains the shared dataBuffer under its lock, but only while
 * the state is 2 (started).
 */
package com.telmeno.sensors;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.telmeno.helpers.BluetoothUtils;
import com.telmeno.helpers.Log;
import com.telmeno.models.BleBeaconsCount;
import com.telmeno.models.BleMeasurement;
import com.telmeno.models.MeasurementProcessor;
import com.telmeno.models.SensorBase;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BleSensor extends SensorBase {
    private final static int GET_HARDWARE_RESULT_MAX_RETRIES = 3;
    private final static int GET_HARDWARE_RESULT_PAUSE_BETWEEN_RETRIES = 100;
    /**
     * Static, so all instances share the handler created by the latest run(). It stays null until
     * BL_Thread has reached run(), which is why every posting method checks it first.
     */
    protected static BleHandler handler;
    /**
     * Also serves as the lock for every add, read and clear of buffered measurements, shared
     * between the scan callbacks and the looper thread.
     */
    protected final BleBeaconsCount dataBuffer;
    protected PendingIntent pendingIntent;
    protected Handler scanHandler;
    protected boolean bluetoothEnabled = false;
    protected BluetoothAdapter bluetoothAdapter;
    protected MeasurementProcessor processor;
    protected UuidMap uuidMap;
    protected long lastSampleTime;
    protected long lastResetTime = 0;
    protected long resetIntervalMs = 6000; // minimum delay between two scan resets on Android N and higher
    protected long measurementIntervalMs = 1100; // 1.1 second
    /**
     * isIntervalElapsed compares against this with a strict greater-than, so a sample exactly 1100
     * ms after lastSampleTime does not yet count as elapsed.
     */
    protected double minIntervalMs = 1100; // 1.1 s
    protected long scanStartTime;
    protected PowerLevel powerLevel = PowerLevel.HIGH;
    protected boolean scanEnabled = true;
    /**
     * Filled by addScanFilter, one entry per UUID. It only ever grows here, so calling setUuidMap
     * twice adds the filters again.
     */
    final List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
    protected HandlerThread scanThread;
    protected boolean started = false;

    public enum PowerLevel {
        VERY_LOW,
        LOW,
        HIGH
    }

    // Sensor states: -1 not supported, 0 unknown, 1 idle/stopped, 2 started, 3 stopping.
    // Run states: -1 unknown, 0 running, 1 stopped.
    public BleSensor(ContextWrapper context, ISensorObserver observer) {
        super();
        this.observer = observer;

        // Both threads start before context and adapter are set, so the handler can exist before
        // construction finishes. scanHandler posts to its own HandlerThread, separate from the
        // BL_Thread looper.
        thread = new Thread(this);
        thread.setName("BL_Thread");
        thread.start();

        scanThread = new HandlerThread("Scan result thread");
        scanThread.start();
        scanHandler = new Handler(scanThread.getLooper());

        setState(0);

        // A null context leaves the state at -1 (not supported). initAdapter still runs, and the
        // exception it meets is caught and logged there.
        if (context == null) {
            setState(-1);
        } else {
            this.context = context;
            setState(1);
        }

        initAdapter();

        dataBuffer = new BleBeaconsCount();
    }

    private void initAdapter() {
        try {
            // From API 18 the adapter comes from BluetoothManager, and earlier from
            // getDefaultAdapter. bluetoothEnabled records the enabled state only once, at
            // construction.
            BluetoothManager bluetoothManager = (BluetoothManager) this.context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (Build.VERSION.SDK_INT >= 18) {
                bluetoothAdapter = bluetoothManager.getAdapter();
            } else
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null)
                bluetoothEnabled = bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            Log.alwaysWarn(getClass().getName(), "Cannot get bluetoothManager !");
        }
    }

    
    /**
     * Below API 21 nothing is added. The uuid must be 32 hex digits, because arraycopy reads 16
     * bytes from hexToBytes' output; a shorter string makes it throw. The last five bytes are
     * masked out like the first two, so only the UUID bytes are matched.
     */
    private void addScanFilter(String uuid) {

        // Matches the 16 uuid bytes placed after the first 2 bytes of the manufacturer data

        if (Build.VERSION.SDK_INT >= 21) {
            final byte[] manufacturerData = new byte[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            };

            // 16 bytes
            byte[] uuidbytes = hexToBytes(uuid);
            System.arraycopy(uuidbytes, 0, manufacturerData, 2, 16);

            byte[] manufacturerDataMask = new byte[]{
                    0, 0,  /*this block will be ignored*/
                    (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                    (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
                    0, 0, 0, 0, 0
            };
            // Filter on manufacturer id 76 (Apple)

            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setManufacturerData(76, manufacturerData, manufacturerDataMask)
                    .build();
            scanFilters.add(scanFilter);
        }
    }

    /**
     * Unlike isBleSupported, this also requires the adapter to be enabled, and it reads the
     * default adapter rather than the instance's bluetoothAdapter.
     */
    public static boolean isBluetoothAvailable(ContextWrapper context) {
        boolean hasHardware, isEnabled;

        hasHardware = context.getSystemService(Context.BLUETOOTH_SERVICE) != null &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        isEnabled = defaultAdapter != null && defaultAdapter.isEnabled();

        return hasHardware && isEnabled;
    }

    /**
     * Each pair of hex digits becomes one byte, high digit shifted left by four, so "1aff" gives
     * {0x1a, (byte) 0xff}. An odd length throws on the final charAt(i + 1).
     */
    public static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Calls BluetoothUtils.startHardware up to 3 times, sleeping 100 ms after each failure and
     * stopping at the first success. The outcome is not returned, so startSensor carries on
     * either way. The sleeps block the calling thread, which is the BL_Thread looper when reached
     * through message 2.
     */
    private void startWithRetries() {
        boolean gotHardwareResult = false;
        for (int i = 0; ((gotHardwareResult == false)
                && (i < GET_HARDWARE_RESULT_MAX_RETRIES)); i++) {
            gotHardwareResult = startHardware();
            if (!gotHardwareResult) {
                Log.alwaysWarn(getClass().getName(),
                        "startSensor(): didnt suceed in start hardware, new try...");
                try {
                    Thread.sleep(GET_HARDWARE_RESULT_PAUSE_BETWEEN_RETRIES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isReady() {
        return BluetoothUtils.isReady(context);
    }

    private boolean startHardware() {
        return BluetoothUtils.startHardware(context);
    }

    public void setProcessor(MeasurementProcessor processor) {
        this.processor = processor;
    }


    public void setUuidMap(UuidMap uuidMap) {
        this.uuidMap = uuidMap;

        // In mode 1 the map is stored but no filters are built. An empty UUID set also adds none,
        // so the scan is not narrowed by UUID.
        if (mode == 1)
            return;

        if (uuidMap.getUuids().keySet().isEmpty())
            return; // use all uuids
        else {
            for (String uuid : uuidMap.getUuids().keySet()) {
                Log.writeToLog(getClass().getName(), "uuid : " + uuid);
                addScanFilter(uuid);
            }
        }
    }

    protected void addMeasurement(String address, int rssi, long timestamp, byte[] data) {
        synchronized (dataBuffer) {
            // Measurements that arrive while the state is anything but 2 are dropped.
            if (state == 2) {
                final BleMeasurement meas = new BleMeasurement(timestamp, address, data, rssi);
                dataBuffer.add(meas);
            }
        }
    }

    public abstract void setScanFilters(List<String> list);

    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }

    @Override
    public synchronized boolean requestStart() {

        // Returns false only while handler is still null. Message 2 is never queued twice, so
        // repeated calls before it runs lead to a single startSensor.
        if (handler != null) {
            if (!handler.hasMessages(2))
                handler.sendEmptyMessage(2);
            return true;
        }
        return false;
    }

    protected boolean isIntervalElapsed(long timestamp) {
        boolean isElapsed = (timestamp - lastSampleTime) > minIntervalMs;

        return (isElapsed);
    }

    public boolean isStarted() {
        return started;
    }

    protected abstract boolean checkAvailable();

    /**
     * Returns true at once if already started; otherwise checkAvailable decides. True sets
     * runState to 0 (running), and false marks the sensor -1 (not supported). With autoRestart,
     * the hardware start retries run before the state is even checked, including when the sensor
     * is already started.
     */
    public boolean startSensor() {

        if (autoRestart)
            startWithRetries();

        if (state == 2)
            return true;
        setState(1);

        if (bluetoothAdapter != null && bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            Log.writeToLog(getClass().getName(), "BLE hardware: " + bluetoothAdapter.getState());
        }

        if (state != 1) {
            Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: previous state = " + state);
            return false;
        }

        if (checkAvailable()) {
            runState = 0;
            return true;
        } else {
            setState(-1);

            Log.alwaysWarn(getClass().getName(), "Cannot start BLE sensor: not available = " + state);
            return false;
        }
    }

    @Override
    public synchronized void stopAndWait() {
        if (handler != null && !handler.hasMessages(5))
            handler.sendEmptyMessage(5);
        try {
            for (int i = 0; i < 10 && (state == 2 || state == 3); i++) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
        }
    }

    public boolean isBleSupported() {
        boolean hasHardware;
        hasHardware = context!=null && (context.getSystemService(Context.BLUETOOTH_SERVICE) != null &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE));

        return hasHardware;
    }

    @Override
    public void release() {
        if (handler != null && !handler.hasMessages(9)) {
            handler.sendEmptyMessage(9);
        }
    }

    @Override
    protected void finalize() {
        setState(0);
        context = null;
    }

    protected abstract void stopScan();

    /**
     * The processor runs on the buffer first, and the observer then receives dataBuffer.getData()
     * from that same buffer. lastSampleTime takes the last buffered timestamp, which
     * isIntervalElapsed measures from, and the buffer is cleared only after both have seen it.
     */
    protected void flushMeasurements() {
        synchronized (dataBuffer) {
            if (state == 2) {
                if (processor != null)
                    processor.process(dataBuffer);
                if (observer != null) {
                    Log.restricted(getClass().getName(), "*************** bleMeas : " + dataBuffer.size());
                    observer.notifyOfNewData(TSENSORTYPE.BLE, dataBuffer.getData());
                }

                lastSampleTime = dataBuffer.getLastTimestamp();
                dataBuffer.clear();
            }
        }
    }

    public void quitLooper() {
        if (looper != null) {
            Log.alwaysWarn(getClass().getName(), "BLE Sensor Looper quit");
            looper.quit();
        }
    }

    @Override
    public boolean isActive() {

        boolean enabled = false;
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!OsLocSensor.isLocationEnabled(context))
                return false;

        }
        if (isBleSupported() && bluetoothAdapter != null) {
            enabled = bluetoothAdapter.isEnabled();
        }

        return enabled;
    }

    public void stop() {

        // Pending flush, pause, resume, reset and stop messages are removed first, so no queued
        // work follows a stop.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(6);
            handler.removeMessages(5);
        }

        // If the sensor is neither started nor stopping, only a warning is logged. Otherwise the
        // scan stops, runState becomes 1 and the state becomes 1. In mode 1,
        // BluetoothUtils.isReady is called on both paths.
        if (state != 2 && state != 3) {
            Log.alwaysWarn(getClass().getName(), "Cannot stop BLE sensor: previous state = " + state);
            if (mode == 1) {
                isReady();
            }
            return;
        }
        stopScan();
        if (mode == 1) {
            isReady();
        }
        runState = 1;
        setState(1);
    }

    public void restartScan() {
        // Acts only while started or stopping and running. On API 24 and up, except at VERY_LOW, a
        // full stop plus startSensor happens at most once per resetIntervalMs. With 6000 ms, a
        // reset 4000 ms after the last one is ignored. lastResetTime starts at 0, so the first
        // reset passes once elapsedRealtime reaches 6000. In every other case, only autoRestart
        // with a disabled adapter triggers the hardware start retries.
        if ((state == 2 || state == 3) && runState == 0 ) {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N && powerLevel != PowerLevel.VERY_LOW){
                long interval = SystemClock.elapsedRealtime() - lastResetTime;
                if ( interval >= resetIntervalMs) {
                    stop();
                    startSensor();
                    lastResetTime = SystemClock.elapsedRealtime();
                } else {
                    Log.alwaysWarn(getClass().getSimpleName(), "Reset BLE ignored to prevent reset scan too frequently on Android N ");
                }
            } else{
                if (autoRestart && bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                    startWithRetries();
                }
            }
        }
    }

    public void pauseScan() {
        stopScan();
    }

    public void resumeScan() {
        // Resuming is handed to checkAvailable, and its result is ignored here.
        checkAvailable();
    }

    @Override
    public void pause() {
        Log.alwaysWarn(getClass().getName(), "Pause Ble sensors .....");
        if (handler != null) {
            // Removing before sending keeps at most one pause queued; reset and resume follow the
            // same pattern below.
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    public void reset() {
        Log.alwaysWarn(getClass().getName(), "Reset Ble sensors from native .....");
        if (handler != null) {
            handler.removeMessages(6);
            handler.sendEmptyMessage(6);
        }
    }

    @Override
    public void resume() {
        Log.alwaysWarn(getClass().getName(), "Resume Ble sensors .....");
        if (handler != null) {
            handler.removeMessages(4);
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void run() {
        // Runs on BL_Thread. It prepares the looper, stores it in looper for quitLooper, and
        // creates the shared handler bound to it. Looper.loop then blocks until quitLooper runs
        // through message 9.
        Looper.prepare();
        looper = Looper.myLooper();
        Log.restricted(getClass().getName(), "BLE Looper.prepare() ");
        handler = new BleHandler(this);
        runState = -1;
        Looper.loop();
    }

    /************ special classes **************/

    // Messages: 1 flush, 2 start, 3 pause, 4 resume, 5 stop, 6 reset, 7 is ready, 8 start hardware, 9 quit looper
    protected static class BleHandler extends Handler {

        /**
         * The weak reference means a queued message does not keep a discarded sensor alive.
         * Messages that arrive after the sensor is collected are dropped.
         */
        protected WeakReference<BleSensor> sensorRef;

        public BleHandler(BleSensor sensor) {
            sensorRef = new WeakReference<BleSensor>(sensor);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null)
                return;
            final BleSensor sensor = sensorRef.get();
            if (sensor == null)
                return;

            switch (msg.what) {
                case 2:
                    sensor.startSensor();
                    break;
                case 1:
                    // Checking the size under the lock skips empty batches, so message 1 never
                    // produces an empty notification.
                    synchronized (sensor.dataBuffer) {
                        if (sensor.dataBuffer.size() > 0)
                            sensor.flushMeasurements();
                    }
                    break;
                case 3:
                    sensor.pauseScan();
                    break;
                case 4:
                    sensor.resumeScan();
                    break;
                case 5:
                    sensor.stop();
                    break;
                case 7:
                    sensor.isReady();
                    break;
                case 6:
                    sensor.restartScan();
                    break;
                case 8:
                    sensor.startHardware();
                    break;
                case 9:
                    sensor.quitLooper();
                    break;
                default:
                    // Unknown message codes are logged and otherwise ignored.
                    Log.alwaysError(getClass().getName(), "Unexpected message!");
                    break;
            }

        }
    }
}
