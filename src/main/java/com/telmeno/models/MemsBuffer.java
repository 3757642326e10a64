package com.telmeno.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Motion samples gathered between two publications, with the kinds of sensor that filled them.
 * getData gives one line a sample: timestamp, accelerometer, gravity, acceleration, rotation vector,
 * magnetic field, gyroscope (x y z each), rotation heading, magnetic heading, magnetic accuracy.
 */
public class MemsBuffer {
    private final List<MemsSample> mSamples = new ArrayList<>();
    private boolean mHasAccelerometer;
    private boolean mHasGravity;
    private boolean mHasRotationVector;
    private boolean mHasMagneticField;
    private boolean mHasGyroscope;

    public void add(MemsSample sample) {
        mSamples.add(sample);
    }

    public List<MemsSample> getSamples() {
        return mSamples;
    }

    public void setHasAccelerometer(boolean value) {
        mHasAccelerometer = value;
    }

    public void setHasGravity(boolean value) {
        mHasGravity = value;
    }

    public void setHasRotationVector(boolean value) {
        mHasRotationVector = value;
    }

    public void setHasMagneticField(boolean value) {
        mHasMagneticField = value;
    }

    public void setHasGyroscope(boolean value) {
        mHasGyroscope = value;
    }

    public String getData() {
        StringBuilder sb = new StringBuilder();
        for (MemsSample s : mSamples) {
            sb.append(s.timestamp);
            append(sb, mHasAccelerometer ? s.accelerometer : null);
            append(sb, mHasGravity ? s.gravity : null);
            append(sb, s.acceleration);
            append(sb, mHasRotationVector ? s.rotationVector : null);
            append(sb, mHasMagneticField ? s.magneticField : null);
            append(sb, mHasGyroscope ? s.gyroscope : null);
            sb.append(String.format(Locale.US, " %f %f %d\n", s.rotationHeading, s.magneticHeading, s.magneticAccuracy));
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, float[] values) {
        for (int i = 0; i < 3; i++) {
            sb.append(' ').append(values != null && i < values.length ? String.format(Locale.US, "%f", values[i]) : "nan");
        }
    }
}
