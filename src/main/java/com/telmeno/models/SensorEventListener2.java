package com.telmeno.models;

/** Receives the model events of sensors. */
public interface SensorEventListener2 {
    void onSessionState(boolean open);

    void onModelEvent(SensorEvent2 sensorEvent);
}
