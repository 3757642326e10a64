package com.telmeno.naosdk.api;

/** A sensor as the location engine drives it. */
public interface ISensorProxy {
    void start();

    void stop();

    void pause();

    void resume();

    void reset();

    void setPowerMode(TSENSORPOWERMODE mode);

    boolean isActive();

    boolean isRunning();
}
