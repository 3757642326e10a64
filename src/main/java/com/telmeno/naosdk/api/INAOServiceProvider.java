package com.telmeno.naosdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoContext;
import com.telmeno.naosdk.managers.NaoServiceManager;

/**
 * A service of the SDK for one application key: it starts the NAO service, registers its client with
 * the engine's client registry and runs an engine for it. Listener callbacks are posted on the thread
 * that made the provider (the main thread when it has no looper).
 */
public abstract class INAOServiceProvider<L, C> {
    protected final Context myContext;
    protected final String myApiKey;
    protected final L myExternalListener;
    protected final NAOSensorsListener myISensorRequestListener;
    protected final C client;
    protected TPOWERMODE powerMode = TPOWERMODE.HIGH;
    private final Handler callbackHandler;
    private com.telmeno.naosdk.engine.ServiceEngine engine;

    public INAOServiceProvider(Context callerContext, Class<?> serviceClass, String apiKey, L externalListener,
                               NAOSensorsListener sensorsListener) {
        myContext = callerContext.getApplicationContext();
        myApiKey = apiKey;
        myExternalListener = externalListener;
        myISensorRequestListener = sensorsListener;
        Looper looper = Looper.myLooper();
        callbackHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        client = createClient();
        NaoServiceManager.startService(myContext, serviceClass);
    }

    public abstract com.telmeno.naosdk.engine.ServiceEngine createEngine();

    protected abstract C createClient();

    protected abstract void setPowerMode(TPOWERMODE powerMode);

    protected abstract boolean registerClient();

    public abstract void unregisterClient();

    protected void runOnCallbackThread(Runnable runnable) {
        callbackHandler.post(runnable);
    }

    protected NaoContext.NativeManager getClientRegistry() {
        return NaoServiceManager.getService().getNaoContext().nativeManager;
    }

    /** Registers the client and starts its engine once the NAO service runs; false if it did not start. */
    public synchronized boolean start() {
        if (engine != null) {
            return true;
        }
        if (!NaoUtils.waitForNaoService() || !registerClient()) {
            Log.alwaysError(getClass().getSimpleName(), "start >> " + NAOERRORCODE.GENERIC_ERROR + ", Can't instantiate NaoContext");
            return false;
        }
        setPowerMode(powerMode);
        engine = createEngine();
        engine.start(NaoServiceManager.getService().getNaoContext().getSensorsManager());
        return true;
    }

    public synchronized void stop() {
        if (engine == null) {
            return;
        }
        engine.stop();
        engine = null;
        if (NaoServiceManager.getService() != null) {
            unregisterClient();
        }
    }
}
