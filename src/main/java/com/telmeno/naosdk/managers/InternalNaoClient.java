/*
 * Runs logging commands against a background service from the caller's side. The constructor
 * starts the service and builds a sensor proxy. Each public command is queued on one worker thread
 * that first blocks in NaoUtils.waitForNaoService and then calls into the service's native
 * manager, measure logger or sensors manager. Commands therefore run one at a time, in the order
 * they were submitted. When the wait fails, each command reports GENERIC_ERROR through onError.
 * onError, like translated BLE lists, goes to the listener given to the constructor.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.helpers.NaoUtils;
import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InternalNaoClient extends INAOInternalClient {

    /**
     * One worker thread means a slow wait for the service holds back every later queued call.
     * The thread ends after a minute without work, so a discarded client leaves none behind.
     */
    private ExecutorService executor= new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * These are fixed flags read only by getMonitoredSensors. Nothing in this class changes them,
     * so the reported list is BLE alone.
     */
    private boolean bleEnabled = true;
    private boolean wifiEnabled = false;
    private Handler handler;

    /**
     * onError and onBleListTranslated both call this without a null check, so the listener passed
     * to the constructor must be non-null by the time either is called.
     */
    private LoggerNaoLocationListener loggerListener;
    private InternalSensorProxyFactory sensorProxy;
    private ContextWrapper contextWrapper;


    public InternalNaoClient(Context context, Class<?> loggingServiceClass, LoggerNaoLocationListener listener, Handler handler, NAOSensorsListener naoSensorListener){
        this.handler=handler;
        this.loggerListener=listener;
        // The same wrapper is handed to the sensor proxy, so both work from the caller's context.
        contextWrapper = new ContextWrapper(context);

        // The service is only asked to start here. Every queued command still waits for it before
        // touching its context.
        NaoServiceManager.startService(context, loggingServiceClass);
        // The proxy is not used by this class directly. It is passed to the native manager when
        // registerClient runs.
        this.sensorProxy = new InternalSensorProxyFactory(this.handler, naoSensorListener, contextWrapper);
    }

    /**
     * This is only reached from the worker thread after the service wait succeeded. The key comes
     * from configureLogging's clientKey.
     */
    private void registerClient(String internalKey){
        NaoServiceManager.getService().getNaoContext().nativeManager.registerInternalClient(this, internalKey,sensorProxy);
    }

    private void unregisterClient(){
        NaoServiceManager.getService().getNaoContext().nativeManager.unregisterInternalClient(this);
    }

    public void startService(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    // The native manager is started only when hasServiceClients with an empty key
                    // returns false. Otherwise the wait succeeds and nothing further happens.
                    if (!NaoServiceManager.getService().getNaoContext().nativeManager.hasServiceClients("")) {
                        NaoServiceManager.getService().getNaoContext().nativeManager.start();
                    }
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }
    /**
     * The coordinates are forwarded after the service wait, with the accuracy passed next to the
     * fix rather than inside it.
     */
    public void pushUserLocation(final long time, final double i, final double j, final double k, final int accuracy){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    // LocationFix receives j before i, so its argument order differs from this
                    // method's. After k come two zeros and two true flags.
                    NaoServiceManager.getService().getNaoContext().nativeManager.getMeasureLogger().onNewUserLoc(new LocationFix(time, j, i, k, 0, 0, true, true), accuracy);
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    /**
     * The two flags act independently. With both false, the task still waits for the service but
     * then does nothing.
     */
    public void configureLogging(final LoggerNaoLocationListener listener, final String clientKey, final boolean withListener, final boolean withClient){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    if(withClient) {
                        registerClient(clientKey);
                    }
                    if(withListener) {
                        NaoServiceManager.getService().getNaoContext().registerLoggerListener(listener);
                    }
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }
    public void startMeasurementLogging(final String location, final boolean mems){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    IMeasureLogger logger = NaoServiceManager.getService().getNaoContext().nativeManager.getMeasureLogger();
                    // The MEMS flag is set on the logger before recording starts, so it is already
                    // in place for this recording.
                    logger.setMemsRecording(mems);
                    logger.startLoggingMeasurements(location, false); //We never force this recording
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    /**
     * All four flags are forwarded as given to the service's sensors manager, which decides what
     * each one starts or stops.
     */
    public void setSensorsEnabled(final boolean wifi, final boolean ble, final boolean mems, final boolean loc) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    NaoServiceManager.getService().getNaoContext().getSensorsManager().setLoggingSensors(wifi, ble, mems, loc);
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void stopMeasurementLogging(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    NaoServiceManager.getService().getNaoContext().nativeManager.getMeasureLogger().stopLoggingMeasurements();
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    /**
     * Only this client is unregistered. The native manager started by startService is not stopped
     * here.
     */
    public void stopService(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(NaoUtils.waitForNaoService()) {
                    unregisterClient();
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    /**
     * A new list is built on each call, so callers may modify it. With the default flags it holds
     * only BLE.
     */
    @Override
    public ArrayList<TSENSORTYPE> getMonitoredSensors() {
        ArrayList<TSENSORTYPE> list = new ArrayList<>();
        if(bleEnabled) {
            list.add(TSENSORTYPE.BLE);
        }
        if(wifiEnabled){
            list.add(TSENSORTYPE.WIFI);
        }
        return list;
    }

    @Override
    public void onBleListTranslated(ArrayList<LoggerBeaconData> beaconDatas) {
        loggerListener.onNewNativeBleListArray(beaconDatas);
    }

    @Override
    public void onError(NAOERRORCODE code, String err) {
        loggerListener.onError(code, err);
    }
}
