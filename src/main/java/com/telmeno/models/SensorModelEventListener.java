package com.telmeno.models;

/** Receives the model events of sensors. */
public interface SensorModelEventListener {
    void onSessionState(boolean open);

    void onModelEvent(SensorModelEvent sensorEvent);
}
