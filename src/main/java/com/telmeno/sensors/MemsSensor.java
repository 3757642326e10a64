/*
 * Collects accelerometer, gravity, linear-acceleration and rotation-vector readings, adds
 * gyroscope readings in start mode 1, and takes magnetometer readings registered from outside
 * through registerSensor. Each event is remapped to the display rotation, scaled and written into
 * the current sample cs. Later events copy cs into the buffer sb, and once more than one second of
 * event time has passed the buffer goes to the listener and the observer and is replaced. activate
 * must run before registerSensor or unregisterSensor, because it creates the manager, buffers and
 * work arrays.
 */
package com.telmeno.sensors;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import com.telmeno.helpers.Log;
import com.telmeno.models.BaseSensor;
import com.telmeno.models.MemsBuffer;
import com.telmeno.models.MemsDataListener;
import com.telmeno.models.MemsSample;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.util.List;

public class MemsSensor extends BaseSensor implements SensorEventListener {
	private static String[] TAGS = { "ST" };

	private SensorManager mgr;
	private List<Sensor> sl;
	private MemsDataListener l;
	/**
	 * Set when registerSensors runs with startMode 1 and never cleared here, so later
	 * registrations keep the gyroscope.
	 */
	private boolean gyroEnabled = false;

	private long startTime;
	private long lastClear;
	private long timestampstart;
	/**
	 * Makes onSensorChanged capture the base times from the next event; registerSensors sets it
	 * again.
	 */
	private boolean firstevent;

	private MemsBuffer sb;
	private MemsSample cs;

	private long firstX;

	private float[] values;
	private float[] gravityValues;
	private float[] orientationValues;
	private float[] r;
	/**
	 * r receives the rotation matrix, and R is the inclination matrix passed to getRotationMatrix.
	 */
	private float[] R;
	/**
	 * Display rotation constant from 0 to 3; multiplied by 90, it adds 0, 90, 180 or 270 degrees
	 * to the headings.
	 */
	private int lastRotationOnMap;

	public MemsSensor(ContextWrapper application, ISensorObserver observer) {
		super();
		setObserver(observer);
		sensorThread = new Thread(this);
        sensorThread.setName("MS_Thread");
        sensorThread.start();
		if (application == null) {
			state = -1;
		} else {
			context = application;
			state = 1;
		}
	}

	private synchronized void unregisterAll() {
		if (mgr != null)
			mgr.unregisterListener(this);

	}

	private synchronized void processSensorEvent(SensorEvent event) {
		// Events that arrive before registerSensors has created the sample and buffer are dropped.
		if (cs == null || sb == null) return;

		// Timestamps are in nanoseconds, so an event more than 1 ns after the last one first
		// copies the sample built so far into sb; the first event only records lastClear.
		// Gyroscope values are zeroed after each copy.
		if (event.timestamp - lastClear > 1) {
			if (lastClear > 0) {
				MemsSample ns = new MemsSample(cs);
				sb.add(ns);
				cs.gyroscope[0] = 0;
				cs.gyroscope[1] = 0;
				cs.gyroscope[2] = 0;
			}
			lastClear = event.timestamp;
		}
		// Converts event time to wall-clock milliseconds from the base captured on the first
		// event; for example, 2 500 000 000 ns after it gives startTime + 2500.
		long t = startTime + ((event.timestamp - firstX) / 1000000);
		cs.timestamp = t;
		if (state == 2) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            lastRotationOnMap = windowManager.getDefaultDisplay().getRotation();

			values = event.values.clone();
			float tempX = 0;
			float tempY = 0;
			// Remaps x and y to the display rotation: with x 1 and y 2, ROTATION_270 gives (2,
			// -1), ROTATION_90 gives (-2, 1) and ROTATION_180 gives (-1, -2).
			if (lastRotationOnMap==Surface.ROTATION_270){
                tempX = values[0];
                tempY = values[1];
                values[0] = tempY;
                values[1] = -tempX;
			}else if (lastRotationOnMap==Surface.ROTATION_90){
                values[0] = -event.values[1];
                values[1] = event.values[0];
			}else if (lastRotationOnMap==Surface.ROTATION_180){
                values[0] = -values[0];
                values[1] = -values[1];
			}

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER 
					|| event.sensor.getType() == Sensor.TYPE_GRAVITY 
					|| event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
				// Divides by standard gravity, so a reading of 9.80665 m/s² becomes -1.0.
				for (int i = 0; i < 3; i++) {
					// want ACCELERATION = -VALUES
					values[i] = -values[i] / SensorManager.GRAVITY_EARTH;
				}
			}

			switch (event.sensor.getType()) {
	
			case Sensor.TYPE_ACCELEROMETER:
				cs.accelerometer = values.clone();
				sb.setHasAccelerometer(true);
	
				// The accelerometer reading also fills gravity and acceleration; later gravity or
				// linear-acceleration events overwrite them.
				cs.gravity = values.clone();
				sb.setHasGravity(true);
				cs.acceleration = values.clone();
				// The unscaled, unrotated values are kept for getRotationMatrix in the
				// magnetic-field case.
				gravityValues = event.values.clone();
				break;
	
			case Sensor.TYPE_GRAVITY:
				gravityValues = event.values.clone();
				cs.gravity = values.clone();
				sb.setHasGravity(true);
				cs.acceleration = values.clone();
				break;
	
			case Sensor.TYPE_LINEAR_ACCELERATION:
				cs.acceleration = values.clone();
				break;

			case Sensor.TYPE_ROTATION_VECTOR:
				cs.rotationVector = values.clone();
				sb.setHasRotationVector(true);
				SensorManager.getRotationMatrixFromVector(r, event.values);
				SensorManager.getOrientation(r, orientationValues);
				// Azimuth in degrees plus the display rotation offset; for example, azimuth 30 on
				// ROTATION_90 gives 120.
				cs.rotationHeading = (float) Math.toDegrees(orientationValues[0]) + lastRotationOnMap * 90;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				// Handle rotation matrix to calculate the heading
				SensorManager.getRotationMatrix(r, R, gravityValues, event.values);
				SensorManager.getOrientation(r, orientationValues);
				// Convert the heading from radians to degrees
				float myHeading = (float) Math.toDegrees(orientationValues[0]);
				float absHeading = myHeading + 90 * lastRotationOnMap;
				cs.magneticHeading = absHeading;
				cs.magneticAccuracy = event.accuracy;
				cs.magneticField = values.clone();
				sb.setHasMagneticField(true);
				break;
	
			case Sensor.TYPE_GYROSCOPE:
				cs.gyroscope = values.clone();
				sb.setHasGyroscope(true);
				break;
			}
		}
	}

    private void publishBuffer() {
        if (state == 2) {
            if (l != null && sb != null) l.onMemsData(sb);
            if (observer != null) observer.notifyOfNewData(TSENSORTYPE.MEMS, sb.getData());
            // A fresh buffer starts the next batch, so nothing is added to the data just
            // published.
            sb = new MemsBuffer();
        }
    }


	/**
	 * Resets all per-session state and registers listeners at SENSOR_DELAY_GAME. The magnetic
	 * field is not registered here but through registerSensor. Always returns true.
	 */
	private boolean registerSensors() {
		cs = new MemsSample();
		sb = new MemsBuffer();
		values = new float[3];
		gravityValues = new float[3];
		orientationValues = new float[3];
		r = new float[9];
		R = new float[9];

		lastClear = 0;
		timestampstart = 0;
		firstevent = true;
		mgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sl = mgr.getSensorList(Sensor.TYPE_ALL);
		for (Sensor s : sl) {
			boolean activate = false;
			switch (s.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
	                activate = true;
	                break;
	            case Sensor.TYPE_LINEAR_ACCELERATION:
	                activate = true;
	                break;
	            case Sensor.TYPE_GYROSCOPE:
	            	if (startMode==1){
	            		gyroEnabled = true;
	            	}
	            	activate = gyroEnabled;
	                break;
	            case Sensor.TYPE_GRAVITY:
	                activate = true;
	                break;
	            case Sensor.TYPE_ROTATION_VECTOR:
	                activate = true;
	                break;
	        }
	
	        if (activate) {
	        	mgr.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
	        }

		}

		return true;
	}

	public void registerSensor(Sensor s) {
		mgr.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public boolean activate() {
		// Only an idle sensor (state 1) can start, and state -1 from a null context never can.
		if (state != 1){
			Log.alwaysWarn(getClass().getName(), "Cannot start MEMS sensor: previous state = "+state);
			return false;
		}

		if (registerSensors()) {
			state = 2;
			stoppedFlag = 0;
		} else {
			state = -1;
			Log.alwaysWarn(getClass().getName(), "Cannot start MEMS sensor: not available = "+state);
			return false;
		}

		return true;
	}

	public void unregisterSensor(Sensor s) {
		mgr.unregisterListener(this, s);

	}

	public boolean hasSensorService() {
		return context.getSystemService(Context.SENSOR_SERVICE) != null;
	}

	/**
	 * Unregisters all sensor listeners.
	 */
	@Override
	public void deactivate() {
		// Only a running sensor (state 2) can stop. unregisterAll removes every sensor, including
		// one added through registerSensor.
		if (state != 2){
			Log.restricted(getClass().getName(), "Cannot stop MEMS sensor: previous state = "+state);
			return;
		}
		unregisterAll();
		state = 1;
		stoppedFlag = 1;
	}

	@Override
	protected void finalize() {
	}

	@Override
	public boolean isActive() {
		return hasSensorService();
	}

    @Override
    public boolean isRunning() {
        return state == 2;
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event != null) {		
			if (firstevent){
                timestampstart = event.timestamp;
                firstX = event.timestamp;
                startTime = System.currentTimeMillis();
				firstevent = false;
			}
			processSensorEvent(event);
			// Publishes when more than 1e9 ns, one second, of event time has passed since the last
			// publish or the first event.
			if ((event.timestamp - timestampstart) > Math.pow(10, 9) * 1) {
				timestampstart = event.timestamp;
				publishBuffer();
			}
		}
	}

	@Override
	public void pause() {
	}

    @Override
	public void reset() {
        // Runs a stop (action 1) and then a start (action 0), but only while running and not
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
    // Runs on sensorThread: it stores this thread's looper and then blocks in Looper.loop.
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
		Log.alwaysWarn(getClass().getName(), "Starting Mems sensors from native .....");
        sendAction(0,0);
	}

	@Override
	public void stop() {
		Log.alwaysWarn(getClass().getName(), "Stoping Mems sensors from native .....");
        sendAction(1, 0);
	}
}
