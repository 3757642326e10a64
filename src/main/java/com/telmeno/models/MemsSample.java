package com.telmeno.models;

/** One instant of motion-sensor values; timestamp in wall-clock ms. */
public class MemsSample {
    public long timestamp;
    public float[] accelerometer = new float[3];
    public float[] gravity = new float[3];
    public float[] acceleration = new float[3];
    public float[] rotationVector = new float[3];
    public float[] magneticField = new float[3];
    public float[] gyroscope = new float[3];
    public float rotationHeading;
    public float magneticHeading;
    public int magneticAccuracy;

    public MemsSample() {
    }

    public MemsSample(MemsSample other) {
        timestamp = other.timestamp;
        accelerometer = other.accelerometer.clone();
        gravity = other.gravity.clone();
        acceleration = other.acceleration.clone();
        rotationVector = other.rotationVector.clone();
        magneticField = other.magneticField.clone();
        gyroscope = other.gyroscope.clone();
        rotationHeading = other.rotationHeading;
        magneticHeading = other.magneticHeading;
        magneticAccuracy = other.magneticAccuracy;
    }
}
