/*
 * Keeps one instance each of the WiFi, BLE, MEMS, OS location and magnetometer sensors and hands
 * them out. create serves native requests by reusing an existing sensor with the new observer or
 * building one. setLoggingSensors builds any missing sensors without an observer, then sends start
 * or stop commands to each. The WiFi and BLE sensors report counts back through onModelEvent,
 * which forwards them under a lock to the logger listener. Wake lock calls are gated on battery
 * saving, the Android version, and geofence or beacon region state.
 */
package com.telmeno.naosdk.managers;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.models.BleBeaconsCount;
import com.telmeno.models.SensorModelEvent;
import com.telmeno.models.SensorModelEventListener;
import com.telmeno.models.WifiApsCount;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.UuidMap;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.controllers.BeaconWakeUpController;
import com.telmeno.sensors.BleSensor;
import com.telmeno.sensors.BleSensor43;
import com.telmeno.sensors.MagnetoSensor;
import com.telmeno.sensors.MemsSensor;
import com.telmeno.sensors.OsLocSensor;
import com.telmeno.sensors.WifiSensor;

import java.util.ArrayList;

public class SensorProxyFactory extends ISensorProxyFactory implements SensorModelEventListener {

	/**
	 * create and setLoggingSensors share these fields, so the native side and the logger drive the
	 * same sensor objects.
	 */
	protected WifiSensor wifiSensor;
	protected BleSensor bleSensor;
	protected MemsSensor memsSensor;
	protected OsLocSensor osLocSensor;
	protected MagnetoSensor magnetoSensor;
	
	/**
	 * The lock guards loggerListener between setLoggerListener and the event callbacks, which may
	 * run on different threads.
	 */
	private Object lock = new Object();
	private LoggerNaoLocationListener loggerListener;
	private ContextWrapper contextWrapper;

	public SensorProxyFactory(ContextWrapper contextWrapper) {
		this.contextWrapper = contextWrapper;

	}

	/**
	 * BLUETOOTH and BLUETOOTH_ADMIN must both be granted, checked against the application context.
	 */
	private boolean hasBluetoothPermission(ContextWrapper wrapped){
		return wrapped.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
				wrapped.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * bleSensor is assigned before the support check. When this returns false because BLE is
	 * unsupported, the field is therefore already non-null, and later null checks see that sensor.
	 */
	private boolean initBleSensor(ContextWrapper wrapper, ISensorObserver o){

		if(!hasBluetoothPermission(wrapper)){
			Log.alwaysWarn(this.getClass().getName(), "BLUETOOTH permission not granted to the given package ...");
			return false;
		}
		/* Check if BLE is supported by this specific device*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Log.alwaysWarn(this.getClass().getName(), "Device on version >= 4.3  -> Create BleSensor43");
			bleSensor =  new BleSensor43(wrapper,o);
			if (bleSensor.isBleSupported()) {
				return true;
			} else {
				Log.alwaysWarn(this.getClass().getName(), "BlueTooth LE not suported for this device: " + Build.MODEL );
				return false;
			}
		} else {
			Log.alwaysWarn(this.getClass().getName(), "BlueTooth not started for this android version : " + Build.VERSION.SDK_INT );
			return false;
		}
	}

	/**
	 * Each sensor is built only when its field is null, so repeated calls reuse existing
	 * instances. Every sensor built here starts without an observer.
	 */
	private void initSensors(){
		/* Wifi sensor initialisation*/
		if (wifiSensor == null) {
			this.wifiSensor = new WifiSensor(contextWrapper, null,false);
			wifiSensor.setModelListener(this);
		}

		/*BLE sensor initialisation*/
		if (bleSensor == null) {
			// A model listener is attached only when creation succeeded. On refused permission or
			// an old API level, bleSensor stays null.
			if (initBleSensor(contextWrapper,null)) bleSensor.setModelListener(this); 
		    // If SDK does not support, can't be used
		}
		
		/*MEMS sensor initialisation*/
		if (memsSensor == null) this.memsSensor = new MemsSensor(contextWrapper, null);
		
		/*OsLoc sensor initialisation*/
		if (osLocSensor == null)this.osLocSensor = new OsLocSensor(contextWrapper, null);
		
		/*MEMS magneto sensor initialisation*/
		if (magnetoSensor == null) this.magnetoSensor = new MagnetoSensor(contextWrapper, memsSensor);
	}
	
	public BleSensor getBleSensor(){
		return bleSensor;
	}

	/**
	 * Each built sensor is quit, but the fields are not cleared, so a later create or
	 * setLoggingSensors reuses the quit instances.
	 */
	public void stopSensors() {
		if ( wifiSensor != null ) {
			Log.alwaysWarn(this.getClass().getName(), "quit wifi sensor  .....");
			wifiSensor.quit();
		}

		if ( bleSensor != null ) {
			Log.alwaysWarn(this.getClass().getName(), "quit ble sensor  .....");
			bleSensor.quit();
		}

		if ( osLocSensor != null ) {
			Log.alwaysWarn(this.getClass().getName(), "quit osloc sensor  .....");
			osLocSensor.quit();
		}

		if ( memsSensor != null ) {
			Log.alwaysWarn(this.getClass().getName(), "quit mems sensor  .....");
			memsSensor.quit();
		}
		
		if ( magnetoSensor != null ) {
			Log.alwaysWarn(this.getClass().getName(), "quit mems magneto sensor  .....");
			magnetoSensor.quit();
		}


	}

	@Override
	public void onSessionState(boolean open) {
		/*Do nothing*/
	}

	/**
	 * Events are matched on their exact class, so subclasses of the two count types are ignored,
	 * as are all other event types.
	 */
	@Override
	public void onModelEvent(SensorModelEvent sensorEvent) {
		synchronized(lock) {
			if(sensorEvent.getClass() == WifiApsCount.class) {
				int v = ((WifiApsCount) sensorEvent).getCount();
				if (loggerListener != null) {
					loggerListener.NotifyWifiAPsNumberUpdate(v);
				}
			} else if (sensorEvent.getClass() == BleBeaconsCount.class) {
				int v = ((BleBeaconsCount) sensorEvent).getCount();
				if (loggerListener != null) {
					loggerListener.NotifyBleBeaconsNumberUpdate(v);
				}
			}
		}
	}
	
	public void setLoggerListener(final LoggerNaoLocationListener listener) {
		synchronized(lock) {
			loggerListener = listener;
		}
	}

	/**
	 * Each enabled flag sends sendCommand(0,1) and each disabled one sendCommand(1,1). The mems
	 * flag drives both the MEMS and the magnetometer sensors.
	 */
	public void setLoggingSensors(final boolean wifi, final boolean ble,
								  final boolean mems, final boolean osloc) {

		// Building first means every sensor except possibly BLE exists before commands are sent,
		// so a false flag still reaches a fresh sensor.
		initSensors();

		if(wifiSensor != null && wifi) {
			wifiSensor.sendCommand(0,1);
			Log.alwaysWarn(getClass().getName(), "Starting wifi sensors from logger .....");
		} else if(wifiSensor != null && !wifi) {
			wifiSensor.sendCommand(1,1);
			Log.alwaysWarn(getClass().getName(), "Stoping wifi sensors from logger .....");
		}

		if(bleSensor != null && ble) {
			bleSensor.sendCommand(0,1);
			Log.alwaysWarn(getClass().getName(), "Starting ble sensors from logger .....");
		} else if(bleSensor != null && !ble) {
			bleSensor.sendCommand(1,1);
			Log.alwaysWarn(getClass().getName(), "Stoping ble sensors from logger .....");
		}

		if(osLocSensor != null && osloc) {
			osLocSensor.sendCommand(0,1);
			Log.alwaysWarn(getClass().getName(), "Starting locos sensors from logger .....");
		} else if(osLocSensor != null && !osloc) {
			osLocSensor.sendCommand(1,1);
			Log.alwaysWarn(getClass().getName(), "Stoping locos sensors from logger .....");
		}

		if(memsSensor != null && mems) {
			memsSensor.sendCommand(0,1);
			Log.alwaysWarn(getClass().getName(), "Starting mems sensors from logger .....");
		} else if(memsSensor != null && !mems) {
			memsSensor.sendCommand(1,1);
			Log.alwaysWarn(getClass().getName(), "Stoping mems sensors from logger .....");
		}

		if(magnetoSensor != null && mems) {
			magnetoSensor.sendCommand(0,1);
			Log.alwaysWarn(getClass().getName(), "Starting mems magneto sensors from logger .....");
		} else if(magnetoSensor != null && !mems) {
			magnetoSensor.sendCommand(1,1);
			Log.alwaysWarn(getClass().getName(), "Stoping mems magneto sensors from logger .....");
		}

	}

	@Override
	public void bleResetEnabled(boolean enable) {
		if(bleSensor!=null){
			bleSensor.setResetEnabled(enable);
		}
	}
	
	@Override
	public ISensorProxy create(TSENSORTYPE sensorType, ISensorObserver o) {

		Log.restricted(this.getClass().getName(), "Create ISensorProxy from native : " + sensorType );
		/*
		 * Factory, create the proper sensor : 
		 * if parameter is not wifi, ble, mems, loc or magneto do nothing
		 * 
		 */
		switch (sensorType) {
		case WIFI:
			/*wifi sensor creation*/
			if (wifiSensor==null) {
				wifiSensor = new WifiSensor(contextWrapper, o, false);
			}
			else  {
				wifiSensor.setObserver(o);
			}

			wifiSensor.setModelListener(this);
			return wifiSensor;

		case BLE:
				/*BLE sensor creation*/
				if (bleSensor==null) {
					// We check that the BLE is supported by the device
						if (this.initBleSensor(contextWrapper,o) ) {
							bleSensor.setModelListener(this);
							return bleSensor;
						}
				}
				else {
						bleSensor.setObserver(o);
						bleSensor.setModelListener(this);
						return bleSensor;
				}

				// A BLE sensor that cannot be created falls through to the null return below.
				break;

		case MEMS:
			/*MEMS sensor creation*/
			 if (memsSensor==null) this.memsSensor = new MemsSensor(contextWrapper, o);
			 else memsSensor.setObserver(o);
			 return memsSensor;
			
		case LOCOS:
			/*OSLOC sensor creation*/
			 if (osLocSensor==null) this.osLocSensor = new OsLocSensor(contextWrapper, o);
			 else osLocSensor.setObserver(o);
			 return osLocSensor;
			 
		// A new magnetometer is built on memsSensor rather than on o, and gets null if no MEMS
		// sensor exists yet. An existing one takes o as its observer.
		case MEMS_MAGNETO:
			/*MAGNETO sensor creation*/
			 if (magnetoSensor==null) this.magnetoSensor = new MagnetoSensor(contextWrapper, memsSensor);
			 else magnetoSensor.setObserver(o);
			 return magnetoSensor;

		default:
			 Log.alwaysWarn(this.getClass().getName(), "sensorType problem ...");
			 break;
		}
		
		// No matching case -> returns null
		return null;
		
	}

	/**
	 * The lock is kept only when battery saving is on, the version is below O, and the device is
	 * inside the OS geofence. In every other case it is released.
	 */
	@Override
	public void releaseWakelock(boolean batterySaving) {
		if(!batterySaving || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || !AndroidGeofencingService.isInsideOSGeofence(contextWrapper)) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NaoServiceManager.releaseWakeLock();
		}
	}

	/**
	 * The lock is acquired when battery saving is off, before O inside the OS geofence, or from O
	 * onward inside the beacon region.
	 */
	@Override
	public void requestWakelock(boolean batterySaving) {
		if(!batterySaving || (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && AndroidGeofencingService.isInsideOSGeofence(contextWrapper)) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BeaconWakeUpController.isInsideBeaconRegion(contextWrapper))) {
			NaoServiceManager.acquireWakeLock(contextWrapper.getApplicationContext());
		}
	}


	@Override
	public void setBLEDevicesScanFilter(ArrayList<String> uuids) {
		// Without a BLE sensor the filters are dropped rather than stored, so they must be set
		// again after the sensor exists.
		if(bleSensor!=null) {
			Log.alwaysWarn("SCANFILTER", "size: " + uuids.size());
			bleSensor.setScanFilters(uuids);
		}
	}

	@Override
	public void setUuidMap(UuidMap map) {
		if(bleSensor!=null){
			bleSensor.setUuidMap(map);
		}
	}


}
