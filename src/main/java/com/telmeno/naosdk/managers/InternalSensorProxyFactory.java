package com.telmeno.naosdk.managers;

import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.external.NAOSensorsListener;

/** The sensor factory of an internal (logging) client, with the handler and sensors listener of that client. */
public class InternalSensorProxyFactory extends SensorProxyFactory {
    private final Handler handler;
    private final NAOSensorsListener sensorsListener;

    public InternalSensorProxyFactory(Handler handler, NAOSensorsListener sensorsListener, ContextWrapper contextWrapper) {
        super(contextWrapper);
        this.handler = handler;
        this.sensorsListener = sensorsListener;
    }
}
