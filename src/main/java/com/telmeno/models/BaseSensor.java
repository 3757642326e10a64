package com.telmeno.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

/**
 * A sensor with its own looper thread (run). State: -1 unavailable, 1 ready, 2 running.
 * Actions are queued on that thread: 0 starts (activate) in the given start mode, 1 stops (deactivate).
 * Model events (counts of what a scan saw) go to the model listener.
 */
public abstract class BaseSensor implements ISensorProxy, Runnable {
    protected Thread sensorThread;
    protected volatile Looper looper;
    protected volatile int state;
    protected volatile int stoppedFlag;
    protected int startMode;
    protected Context context;
    protected ISensorObserver observer;
    protected SensorModelEventListener modelListener;

    public void setObserver(ISensorObserver observer) {
        this.observer = observer;
    }

    public void setModelListener(SensorModelEventListener listener) {
        this.modelListener = listener;
    }

    public abstract boolean activate();

    public abstract void deactivate();

    protected void sendAction(final int action, final int mode) {
        long end = System.currentTimeMillis() + 1000;
        while (looper == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        if (looper == null) {
            return;
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (action == 0) {
                    startMode = mode;
                    activate();
                } else if (action == 1) {
                    deactivate();
                }
            }
        });
    }

    /** Command 0 starts the sensor, 1 stops it; the argument is the start mode. */
    public void sendCommand(int command, int argument) {
        sendAction(command, argument);
    }

    /** Stops the sensor, then ends its thread once the queued actions have run. */
    public void quit() {
        sendAction(1, 0);
        if (looper != null) {
            looper.quitSafely();
        }
    }

    @Override
    public boolean isRunning() {
        return state == 2;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void reset() {
        if (state == 2 && stoppedFlag == 0) {
            sendAction(1, 0);
            sendAction(0, 0);
        }
    }

    @Override
    public void setPowerMode(TSENSORPOWERMODE m) {
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        stoppedFlag = 1;
        Looper.loop();
    }
}
