/*
 * Controls beacon-based wake-up by starting and stopping a low-power BLE background scan. Scan
 * results are delivered as a broadcast PendingIntent to BackgroundScanReceiver, and the scan is
 * paired with GPS geofence registration. Wake-up counts as enabled while a notifier class name is
 * stored in preferences or the static weak-reference listener list is non-empty. addWakeUpListener
 * and registerWakeUp both lead into startBeaconDetection, and stopWakeUpBackgroundScan tears the
 * scan down once neither condition holds. Static helpers give the geofencing services notifier
 * lookup, coverage-service start and the stored beacon-region flag.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.models.BackgroundScanReceiver;
import com.telmeno.models.BeaconLostHandler;
import com.telmeno.models.BeaconNotifier;
import com.telmeno.models.BeaconStore;
import com.telmeno.models.RegionTracker;
import com.telmeno.models.WakeUpListener;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeaconWakeUpController {




	private BeaconStore scanState;
	private RegionTracker beaconSettings;
	private Context appContext;
	private final String logTag = this.getClass().getSimpleName();
	/**
	 * Android 12 and later require an explicit mutability flag, and the scanner adds its results
	 * to the intent, hence FLAG_MUTABLE. The request code 3 and the action must stay equal to the
	 * lookup in isBackgroundScanRunning so both refer to the same PendingIntent.
	 */
	private PendingIntent createScanIntent() {
		Intent intent = new Intent(appContext, BackgroundScanReceiver.class);
		intent.setAction("event_new_scan_result");
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
		return PendingIntent.getBroadcast(appContext, 3, intent, flags);
	}

	/**
	 * Instantiates the stored notifier class by reflection, which needs a public no-argument
	 * constructor. Each call builds a new instance; a missing class or failed construction is
	 * printed and yields null.
	 */
	public static NAOWakeUpNotifier getWakeUpNotifier(Context context) {
		NAOWakeUpNotifier notifier = null;
		try {

			String name = PrefHelper.get(context, "[logger]wake_up_notifier", null);
			if (name != null) {
				Class<?> cls = Class.forName(name);
				notifier = (NAOWakeUpNotifier) cls.newInstance();
				notifier.setContext(context);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return notifier;
	}
	/**
	 * Shared by every controller instance. Weak references let listeners be garbage-collected, and
	 * cleared entries are pruned in addWakeUpListener and stopWakeUpBackgroundScan.
	 */
	public static List<WeakReference<WakeUpListener>> listeners = new ArrayList<>();

	public static List<WeakReference<WakeUpListener>> getListeners() {
		return listeners;
	}
	public BeaconWakeUpController(Context context) {
		this.appContext = context.getApplicationContext();
		this.scanState = new BeaconStore(context);
		this.beaconSettings = new RegionTracker(scanState);
	}

	public static void startCoverageService(Context context, boolean checkExit){
		// Nothing starts unless NaoUtils reports AndroidGeofencingService as available.
		if(NaoUtils.isServiceAvailable(context,
				"com.telmeno.naosdk.controllers.AndroidGeofencingService")) {
			Intent intent = new Intent(context, AndroidCoverageService.class);
			if(checkExit){
				intent.setAction("action_check_exit");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


				NAOWakeUpNotifier wakeUpNotifier = BeaconWakeUpController.getWakeUpNotifier(context);
				Boolean isAppAlive =  NaoUtils.isAppAlive(context, true);
				// From Android O, a background app cannot start a plain service, so
				// startForegroundService is used when a notifier exists and the app is not alive;
				// otherwise a plain start is used.
				if(wakeUpNotifier != null && !isAppAlive) {

					context.startForegroundService(intent);
				}else{
					context.startService(intent);
				}
			}else {
				//start background coverage service
				context.startService(intent);
			}
		}
	}

	public static boolean isInsideBeaconRegion(Context context) {
		return PrefHelper.get(context, "inside_beacon_region", false);
	}

	/**
	 * Parses two hex digits per byte, high digit first, and expects an even length: "0aFF" gives
	 * {0x0A, (byte) 0xFF}.
	 */
	public static byte[] hexToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i+=2) {
			data[i/2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

	private boolean isBackgroundScanRunning() {
		// With Bluetooth off, the scan PendingIntent is cancelled, so it is no longer reported as
		// a running scan.
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Log.alwaysWarn(this.getClass().getSimpleName(), "enableBackgroundDetection: BLE disabled");
			createScanIntent().cancel();
			return false;
			}
		Intent intent = new Intent(appContext, BackgroundScanReceiver.class);
		intent.setAction("event_new_scan_result");
		// FLAG_NO_CREATE only looks up an existing PendingIntent, so a non-null result means an
		// intent from createScanIntent is still registered.
		int flags = PendingIntent.FLAG_NO_CREATE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
		PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 3, intent, flags);
		Log.restricted(this.getClass().getName(), ">> background scan is running: " + (pendingIntent != null));
		if(pendingIntent != null)
			return true;
		else
			return false;
	}

	public void stopOnSiteWakeUp() {
		Log.restricted(this.getClass().getName(), ">> stopMonitoringForOnSiteWakeUp");
		Intent intent = new Intent(appContext, AndroidCoverageService.class);
		appContext.stopService(intent);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// Passing null with force false only prunes cleared listeners; the scan stops only if
			// wake-up is no longer enabled afterwards.
			stopWakeUpBackgroundScan(null, false);
		}
	}

	public void setScanDuration(int seconds) {beaconSettings.updateCounter(seconds);}

	public void stopWakeUpBackgroundScan(WakeUpListener listener, boolean force) {
		Log.restricted(this.getClass().getName(), "stopWakeUpBackgroundScan >> " + listener);
		Iterator<WeakReference<WakeUpListener>> iterator = listeners.iterator();
		while (iterator.hasNext()){
			WeakReference<WakeUpListener> ref = iterator.next();
			// Removes the given listener, any collected one, or, with force, every entry; a null
			// listener matches no live entry.
			if(ref.get() != null && ref.get() == listener || ref.get() == null || force) {
				iterator.remove();
			}
		}
		if(!isWakeUpEnabled() || force) {
			stopBackgroundScan();
			new BeaconNotifier(appContext).reset();
			PrefHelper.put(appContext, "inside_beacon_region", false);
			beaconSettings.triggerExit();
		}
	}

	public void registerWakeUp(String campaignId, @Nullable final NAOWakeUpRegistrationListener callback) {

		NAOWakeUpRegistrationListener geofencingCallback = new NAOWakeUpRegistrationListener() {
			@Override
			public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS status, String message) {
				// Geofence registration counts only with status REGISTERED, and beacon detection
				// is attempted regardless. The pair maps to four outcomes; for example, geofences
				// registered with Bluetooth off yields REGISTERED_GEOFENCES_EVENTS.
				boolean geofencesDetected = (status == TNAOWAKEUP_REGISTER_STATUS.REGISTERED) ? true : false;
				String errorMessage = geofencesDetected? "" : message;
				boolean beaconsDetected = startBeaconDetection();
				if (callback != null){
					if (geofencesDetected && beaconsDetected) {
						callback.onStatusChanged(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, errorMessage);
					} else if(!geofencesDetected && !beaconsDetected){
						callback.onStatusChanged(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, errorMessage);
					} else if(!beaconsDetected) {
						callback.onStatusChanged(TNAOWAKEUP_REGISTER_STATUS.REGISTERED_GEOFENCES_EVENTS, "Site events registration issue, try turning on bluetooth on your device \n- Only Geofences events will be send");
					}else {
						callback.onStatusChanged(TNAOWAKEUP_REGISTER_STATUS.REGISTERED_SITES_EVENTS, errorMessage + "\n- Only Sites events will be send");
					}
				}

				// If the device is already inside the coverage area when beacon detection
				// succeeds, the notifier gets an immediate beacon-area entry; each
				// getWakeUpNotifier call creates a fresh instance.
				if(beaconsDetected
						&& AndroidCoverageService.isInsideCoverageArea()
						&& BeaconWakeUpController.getWakeUpNotifier(appContext) != null){
							BeaconWakeUpController.getWakeUpNotifier(appContext).onEnterBeaconArea();
				}
			}
		};

		GpsGeofenceManager gpsGeofencingManager = new GpsGeofenceManager(appContext);
		gpsGeofencingManager.setWakeUpRegistrationListener(geofencingCallback);
		// The outcome is reported through geofencingCallback, which also starts beacon detection.
		gpsGeofencingManager.loadGpsGeofences(campaignId);
	}

	protected boolean startBeaconDetection(){
		// If a scan is already running or wake-up is disabled, nothing new starts, and the result
		// is true only when both a scan runs and wake-up is enabled. The second
		// isBackgroundScanRunning call can again cancel the intent if Bluetooth is off.
		if(isBackgroundScanRunning() || !isWakeUpEnabled()) {
			return isBackgroundScanRunning() && isWakeUpEnabled();
		}else {
			setScanPeriod(90);
			setScanDuration(30);
			List<String> uuidBeaconsList = null;
			try {
				// The beacon UUID list is read from the ".nao" external files directory for the
				// stored app key. With no directory, no key or a failure, the list stays null and
				// detection returns false.
				if(appContext.getExternalFilesDir(".nao") != null && PrefHelper.get(appContext, "[logger]logs_app_key", null) != null)
					uuidBeaconsList = NaoContext.getUuidList(appContext.getExternalFilesDir(".nao").getAbsolutePath(), PrefHelper.get(appContext, "[logger]logs_app_key", null));
			} catch (Exception e) {
				Log.alwaysWarn(this.getClass().getName(), e.toString());
			}

			if (uuidBeaconsList != null && !uuidBeaconsList.isEmpty()) {
				List<ScanFilter> scanFilters = new ArrayList<>();
				for (String uuid : uuidBeaconsList) {
					Log.restricted(this.getClass().getName(), ">>  "+uuid);
					// match the 16-byte UUID at offset 2 of manufacturer 76's data
					byte[] manufacturerData = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					// Each UUID string must hold 32 hex digits, giving the 16 bytes copied after
					// the two leading bytes.
					System.arraycopy(hexToBytes(uuid), 0, manufacturerData, 2, 16);
					// The mask is 0xff exactly over indices 2 to 17, so the first two and the last
					// five of the 23 bytes are ignored in matching.
					byte[] manufacturerDataMask = {0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0, 0, 0};
					scanFilters.add(new ScanFilter.Builder().setManufacturerData(76, manufacturerData, manufacturerDataMask).build());
				}
				return startBackgroundScan(scanFilters);
			}
		}
		return false;
	}

	public boolean addWakeUpListener(WakeUpListener listener) {
		Log.restricted(logTag, "startWakeUpBackgroundScan >> new listener: " + listener);
		boolean found = false;
		Iterator<WeakReference<WakeUpListener>> iterator = listeners.iterator();
		while (iterator.hasNext()){
			WeakReference<WakeUpListener> ref = iterator.next();
			// Matching uses identity, so the same listener is stored once. A null listener is
			// never stored but still leads to startBeaconDetection.
			if(ref.get() != null && ref.get() == listener)
				found = true;
			else
				if(ref.get() == null)
					iterator.remove();
		}
		if(!found && listener != null)
			listeners.add(new WeakReference<WakeUpListener>(listener));

		return startBeaconDetection();
	}

	protected boolean startBackgroundScan(List<ScanFilter> beaconScanFilters) {
		ScanSettings settings;
		ScanSettings.Builder builder;
		// startScan returns 0 on success. The initial 1000 is not 0, so without fine-location
		// permission the scan counts as not started.
		int result = 1000;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean btEnabled = bluetoothAdapter.isEnabled();
		if(!btEnabled) {
			Log.alwaysWarn(this.getClass().getSimpleName(), "enableBackgroundDetection: BLE disabled");
			return false;
		}

		builder = new ScanSettings.Builder();
		builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
		settings = builder.build();

		if(ActivityCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			result = bluetoothAdapter.getBluetoothLeScanner().startScan(beaconScanFilters, settings, createScanIntent());
		}

		Log.writeToLog(logTag, "startBackground: " + (result == 0));

		boolean started = result==0;
		if(started){
			// stopBackgroundScan sets this preference back to null.
			PrefHelper.put(appContext, "background_scan_receiver", BeaconLostHandler.class.getName());
		}

		return started;
	}

	protected void stopBackgroundScan() {
		Log.writeToLog(logTag, ">> stopBackgroundScan");
		PrefHelper.put(appContext, "background_scan_receiver", null);
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(!bluetoothAdapter.isEnabled()) {
			Log.writeToLog(getClass().getSimpleName(), ">> stopBackgroundScan: BLE disabled");
		}
		else
			if(bluetoothAdapter.getBluetoothLeScanner() != null){
				bluetoothAdapter.getBluetoothLeScanner().stopScan(createScanIntent());
			}
		// The PendingIntent is cancelled even with Bluetooth off, so isBackgroundScanRunning
		// reports no scan afterwards.
		createScanIntent().cancel();
	}

	public void setScanPeriod(int seconds) {
		beaconSettings.setCounter(seconds);
	}

	public boolean isWakeUpEnabled(){
		// Cleared weak references still count until they are pruned.
		return (PrefHelper.get(appContext, "[logger]wake_up_notifier", null) != null || !listeners.isEmpty());
	}
}
