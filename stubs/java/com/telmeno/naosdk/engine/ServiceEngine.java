// Stand-in for the native indoor-location engine (not served): it runs the sensors it is given and computes nothing.
package com.telmeno.naosdk.engine;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.util.ArrayList;
import java.util.List;

public abstract class ServiceEngine implements ISensorObserver {
    private final List<ISensorProxy> mSensors = new ArrayList<>();

    public void start(ISensorProxyFactory factory) {
        for (TSENSORTYPE type : new TSENSORTYPE[]{TSENSORTYPE.BLE, TSENSORTYPE.MEMS, TSENSORTYPE.LOCOS}) {
            ISensorProxy sensor = factory.create(type, this);
            if (sensor != null) {
                mSensors.add(sensor);
                sensor.start();
            }
        }
    }

    public void stop() {
        for (ISensorProxy sensor : mSensors) {
            sensor.stop();
        }
        mSensors.clear();
    }

    @Override
    public void notifyOfNewData(TSENSORTYPE type, String data) {
    }
}
