package com.evmetia.lib.visioglobe.Blocks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Compass of the device: on a "compassRequest" broadcast it starts or stops listening to the
 * rotation sensor, answers with "compassSignal" (extra "enabled") and sends each reading as
 * "compassData" (extra "euler": heading, roll, pitch in degrees).
 */
public class VgMyCompassDataSource implements SensorEventListener {
    private Activity mActivity;
    private SensorManager mSensorManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private boolean mEnabled = false;

    private final BroadcastReceiver mRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setEnabled(intent.getBooleanExtra("enable", false));
        }
    };

    public VgMyCompassDataSource(Activity activity) {
        mActivity = activity;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mLocalBroadcastManager.registerReceiver(mRequestReceiver, new IntentFilter("compassRequest"));
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    private void setEnabled(boolean enable) {
        if (mSensorManager == null) {
            enable = false;
        } else if (enable && !mEnabled) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            enable = sensor != null && mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else if (!enable && mEnabled) {
            mSensorManager.unregisterListener(this);
        }
        mEnabled = enable;
        mLocalBroadcastManager.sendBroadcast(new Intent("compassSignal").putExtra("enabled", mEnabled));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        float[] euler = new float[]{
                (float) Math.toDegrees(orientation[0]),
                (float) Math.toDegrees(orientation[2]),
                (float) Math.toDegrees(orientation[1])};
        mLocalBroadcastManager.sendBroadcast(new Intent("compassData").putExtra("euler", euler));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void release() {
        if (mSensorManager != null && mEnabled) {
            mSensorManager.unregisterListener(this);
        }
        mEnabled = false;
        mLocalBroadcastManager.unregisterReceiver(mRequestReceiver);
        mSensorManager = null;
        mActivity = null;
    }
}
