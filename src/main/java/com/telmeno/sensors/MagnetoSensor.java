/*
 * Registers the device's magnetic-field sensor on a MemsSensor listener, so magnetometer events
 * reach that listener's onSensorChanged and feed its magnetic heading. This class only adds and
 * removes that registration and tracks state, with 1 for idle and 2 for active. Its constructor
 * starts a thread that prepares a Looper and stores it in looper, and start and stop go through
 * sendAction.
 */
package com.telmeno.sensors;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telmeno.helpers.Log;
import com.telmeno.models.BaseSensor;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;

public class MagnetoSensor extends BaseSensor {
	private MemsSensor sensorListener;
	private Sensor magnetometer;

	public MagnetoSensor(ContextWrapper application, MemsSensor listener) {
		sensorListener = listener;

		SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The thread runs run(), which assigns looper on that thread.
        sensorThread = new Thread(this);
        sensorThread.setName("MS_Magneto_Thread");
        sensorThread.start();

		if (application == null) {
			state = -1;
		} else {
			context = application;
			state = 1;
		}

	}



	@Override
	public boolean activate() {
		if (sensorListener!=null) {
			// registerSensor uses the manager that MemsSensor creates during its own activation,
			// so the MEMS sensor must be activated first. Returns true even without a listener,
			// and then leaves state unchanged.
			sensorListener.registerSensor(magnetometer);
			state = 2;
			stoppedFlag = 0;
		}
		return true;
	}

	public boolean isSensorAvailable() {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sensorManager != null;
	}

	/** Unregisters the magnetometer from the MEMS sensor listener. */
	@Override
	public void deactivate() {
		if (sensorListener!=null) {
			sensorListener.unregisterSensor(magnetometer);
		}
		state = 1;
		stoppedFlag = 1;
	}

	@Override
	protected void finalize() {
		deactivate();
	}

	@Override
	public boolean isActive() {
		// Reports only that a sensor service exists, not whether the magnetometer is registered.
		return isSensorAvailable();
	}

    @Override
    public boolean isRunning() {
        return state == 2;
    }

	@Override
	public void pause() {

	}

    @Override
	public void reset() {
        // Runs a stop (action 1) and then a start (action 0), but only while active and not
        // stopped.
        if (state == 2 && stoppedFlag == 0) {
            sendAction(1, 0);
            sendAction(0, 0);
        }
	}

    @Override
	public void resume() {

	}



	@Override
	public void run() {
    Looper.prepare();
    looper = Looper.myLooper();
    stoppedFlag = 1;
    Looper.loop();
	}



	@Override
	public void setPowerMode(TSENSORPOWERMODE m) {

	}

	@Override
	public void start() {
		Log.alwaysWarn(getClass().getName(), "Starting Mems Magneto sensors from native .....");
		sendAction(0,0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping Mems Magneto sensors from native .....");
		sendAction(1, 0);
	}

}
