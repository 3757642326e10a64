package com.telmeno.models;

/**
 * A sensor whose subclass starts its own looper thread ({@code thread}). States: -1 not supported,
 * 0 unknown, 1 idle/stopped, 2 started, 3 stopping; run states: -1 unknown, 0 running, 1 stopped.
 * Action 0 starts sensing, action 1 stops it and leaves the sensor idle.
 */
public abstract class SensorBase extends BaseSensor {
    protected Thread thread;
    protected volatile int runState = -1;
    protected int mode;
    protected boolean autoRestart;
    /** Started and stopped by its owner: the engine's start and stop are ignored. */
    protected boolean externallyManaged;
    /** Set while the engine asks for the sensor (between its start and stop). */
    protected boolean startRequested;
    protected long lastDataTime;
    protected boolean foregroundScan;
    protected long restartDelay = 10000;

    protected void setState(int state) {
        this.state = state;
    }

    public void setResetEnabled(boolean enable) {
        autoRestart = enable;
    }

    /** The background wake-up scan stays on when sensing stops while the engine still asks for the sensor. */
    protected boolean keepBackgroundScan() {
        return startRequested;
    }

    public abstract boolean requestStart();

    public abstract void stopAndWait();

    public abstract void release();

    protected abstract boolean startSensing();

    protected abstract void stopSensing();

    @Override
    public boolean activate() {
        return startSensing();
    }

    @Override
    public void deactivate() {
        stopSensing();
        runState = 1;
        setState(1);
    }
}
