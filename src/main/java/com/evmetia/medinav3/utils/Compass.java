package com.evmetia.medinav3.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Combines accelerometer and magnetometer readings into a heading in degrees and passes it to the
 * listener.
 */
public class Compass implements SensorEventListener {

    /**
     * These start at zero, so the first readings are pulled toward zero by the smoothing filter.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotationMatrix = new float[9];
    private final float[] identityMatrix = new float[9];

    private final int accuracyAcceptable = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;

    private final SensorManager sensorManager;
    private final Sensor accSensor;
    private final Sensor magSensor;

    private float azimuth;

    /**
     * Use this number to offset the compass data by a number of degrees
     */
    private float azimuthFix;

    private CompassListener compassListener;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Serialises updates to the shared filter arrays and to azimuth.
        synchronized (this) {
            // Low-pass filter where each new reading contributes 3%. A step from 0 to 10 reaches
            // 0.3 after one event.
            final float alpha = 0.97f;

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
                gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
                gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            }


            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                geomagnetic[0] = alpha * geomagnetic[0] + (1 - alpha) * event.values[0];
                geomagnetic[1] = alpha * geomagnetic[1] + (1 - alpha) * event.values[1];
                geomagnetic[2] = alpha * geomagnetic[2] + (1 - alpha) * event.values[2];
            }

            // Runs on events from either sensor. It returns false while the filtered vectors are
            // still unusable, and then nothing is reported.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, identityMatrix, gravity, geomagnetic);
            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                // toDegrees yields -180..180. Adding the offset and 360, then taking the
                // remainder, maps the value into 0..360. For example, -90 + 0 + 360 = 270.
                azimuth = (azimuth + azimuthFix + 360) % 360;
                if (compassListener != null) {
                    compassListener.onAzimuth(azimuth);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

        // LOW or UNRELIABLE accuracy asks for recalibration before the general accuracy callback
        // is sent.
        if (accuracy < accuracyAcceptable) {

            if (compassListener != null) {
                compassListener.onRecalibrateNeeded(accuracy);
            }
        }

        if (compassListener != null) {
            compassListener.onAccuracyChanged(accuracy);
        }
    }

    public void setListener(CompassListener l) {
        compassListener = l;
    }

    public void start() {
        // Both sensors report at game rate, so onSensorChanged is called often.
        sensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        // Unregisters this listener from every sensor at once.
        sensorManager.unregisterListener(this);
    }

    public interface CompassListener {

        /**
         * @param azimuth -  the possible values for the azimuth (orientation angle of the device) range from 0 to 360 degrees.
         *                   0 indicates the top of the device is pointing toward the North.
         *                   90 indicates the top edge of the device is pointing towards the East.
         *                   180 indicates the top edge of the device is pointing towards the South.
         *                   270 indicates the top of the device is pointing towards the West.
         */
        void onAzimuth(float azimuth);

        /**
         * @param accuracy - could be
         *                 SensorManager.SENSOR_STATUS_ACCURACY_HIGH
         *                 SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
         *                 SensorManager.SENSOR_STATUS_ACCURACY_LOW
         *                 SensorManager.SENSOR_STATUS_UNRELIABLE
         */
        void onRecalibrateNeeded(int accuracy);

        /**
         * @param accuracy - could be
         *                 SensorManager.SENSOR_STATUS_ACCURACY_HIGH
         *                 SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
         *                 SensorManager.SENSOR_STATUS_ACCURACY_LOW
         *                 SensorManager.SENSOR_STATUS_UNRELIABLE
         */
        void onAccuracyChanged(int accuracy);
    }
}
