/*
 * Processes geofence transition work queued to this JobIntentService. onHandleWork reads the
 * "event" and "geofences" extras and sends "enter" or "exit" (in any letter case) to the matching
 * handler; any other event is ignored. Both handlers share the "inside_geofence_area" preference,
 * so only a transition that flips it notifies the configured NAOWakeUpNotifier, and a repeated
 * enter or exit is absorbed. Below Android O the handlers start or stop AndroidCoverageService
 * directly; from O on, entry instead re-arms beacon detection through BeaconWakeUpController.
 * Exits from the "sites_metacircle" or "pdbs_metacircle" regions also request a fused location on
 * a new thread and pass it to the NAO managers.
 */
package com.telmeno.naosdk.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class AndroidGeofencingJobService extends JobIntentService {

	private Context appContext;
	private String logTag = getClass().getSimpleName();

	/**
	 * Starts the NAO service whose class name is stored in the preferences.
	 */
	private void createNaoContext() {
		// With no stored class name nothing is started, and an unknown name is only printed, so
		// the NAO service may still be absent afterwards.
		String serviceName = PrefHelper.get(getApplicationContext(), "[logger]service_name", null);
		Log.restricted(logTag, " >> createNaoContext ");
		if(serviceName!=null) {
			try {
				Class<?> serviceClass = Class.forName(serviceName);

				NaoServiceManager.startService(this, serviceClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Kept in preferences so the flag survives between job runs and is shared with
	 * AndroidGeofencingService, which uses the same key; it defaults to false.
	 */
	public static boolean isInsideOSGeofence(Context context){
		Log.restricted("AndroidGeofencingJobService", ">> isInsideOSGeofence: " + PrefHelper.get(context,"inside_geofence_area", false));
		return PrefHelper.get(context,"inside_geofence_area", false);
	}

	protected void handleEnterSiteGeofences(final ArrayList<String> geofences){
		final boolean isInsideOSGeofence = isInsideOSGeofence(appContext);
		Log.restricted(logTag," >> handleEnterSiteGeofences, geofences: " + geofences + " isInsideOSGeofence: "+ isInsideOSGeofence);

		// Only the entry that finds the flag false notifies and starts coverage; repeated entries
		// skip straight to the Android O step below.
		if(!isInsideOSGeofence) {
			PrefHelper.put(appContext, "inside_geofence_area", true);
			NAOWakeUpNotifier wakeUpNotifier = BeaconWakeUpController.getWakeUpNotifier(appContext);
			if (wakeUpNotifier != null) {
				final String geofenceId = geofences.get(0);
				wakeUpNotifier.onEnterGPSArea();

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					GpsGeofenceManager gpsGeofenceManager = new GpsGeofenceManager(appContext);
					int geofenceTimeout = gpsGeofenceManager.getGeofenceTimeout(geofenceId);
					//start background coverage service
					Intent intent = new Intent(getApplicationContext(), AndroidCoverageService.class);
					// The lookup is done for the first geofence ID. A result of -1 becomes the
					// fixed default 3600000; any other value, such as 120000, passes unchanged.
					intent.putExtra("extra_timeout", (geofenceTimeout == -1?3600000:geofenceTimeout));
					getApplicationContext().startService(intent);

				}
			}
		}
		// Runs on every entry. addWakeUpListener(null) registers no listener but still calls
		// startBeaconDetection, which restarts a stopped scan.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			BeaconWakeUpController controller = new BeaconWakeUpController(appContext);
			if (controller.isWakeUpEnabled())
				controller.addWakeUpListener(null);
		}
		this.stopSelf();
	}

	protected void handleMetaCircleExit( final String[] metageofences) {
		final Context context = appContext;
		// The service is started before the thread so it can come up while the location request
		// runs; waitForNaoService then gates its use.
		if(NaoServiceManager.getService() == null)
			createNaoContext();


		new Thread(new Runnable() {
			@Override
			public void run() {
				new FusedLocationRequester(context).requestLocation(new IOSLocationRequestListener() {
					@Override
					public void onLocationResponse(LocationFix locationFixIME, String error) {
						try {

							if(NaoUtils.waitForNaoService())
							{

								if(Arrays.asList(metageofences).contains("sites_metacircle")){
									Log.writeToLog(logTag,"handleExitGeofences >> SITES_METACIRCLE_ID");
									NaoServiceManager.getService().getNaoContext().managers.getGeofencingOSManager().onLocationResponse(locationFixIME, PrefHelper.get(context, "[logger]logs_app_key", null));
								}


								// PDBS forwarding also needs the auto_pdbs_synchro preference,
								// read for the current app key and defaulting to false.
								if(Arrays.asList(metageofences).contains("pdbs_metacircle") && PrefHelper.get(context, "auto_pdbs_synchro", PrefHelper.get(context, "[logger]logs_app_key", null), false)) {
									Log.writeToLog(logTag, "handleExitGeofences >> PDBS_METACIRCLE_ID");
									NaoServiceManager.getService().getNaoContext().managers.getPdbsManager().onLocationResponse(locationFixIME, PrefHelper.get(context, "[logger]logs_app_key", null));
								}

							}
							else
							{
								Log.alwaysError(logTag,"handleExitGeofences >> NAOERRORCODE.GENERIC_ERROR, Can't instantiate NaoContext");
							}
						} catch (Exception e) {
							Log.alwaysError(logTag,"handleExitGeofences >> Exception :" + e);
						}
					}
				});

			}
		}).start();

	}
	protected void handleExitSiteGeofences(final ArrayList<String> geofences){
		final boolean isInsideOSGeofence = isInsideOSGeofence(appContext);

		Log.writeToLog(logTag," >> handleExitSiteGeofences, geofences: " + geofences + " isInsideOSGeofence: "+ isInsideOSGeofence);
		// The array is copied before the removals, so the thread still sees the meta-circle IDs.
		// For example, ["sites_metacircle"] empties the list and stops here, while
		// ["sites_metacircle","g1"] goes on to the site exit with ["g1"].
		if(geofences.contains("sites_metacircle")|| geofences.contains("pdbs_metacircle")) {
			handleMetaCircleExit(geofences.toArray(new String[geofences.size()]));
			geofences.remove("sites_metacircle");
			geofences.remove("pdbs_metacircle");
			if(geofences.isEmpty()){
				this.stopSelf();
				return;
			}
		}
		// Only a stored inside state produces an exit notification, mirroring the entry check.
		if(isInsideOSGeofence){
			PrefHelper.put(appContext,"inside_geofence_area", false);
			NAOWakeUpNotifier wakeUpNotifier = BeaconWakeUpController.getWakeUpNotifier(appContext);
			if(wakeUpNotifier != null) {
				wakeUpNotifier.onExitGPSArea();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
					//isInsideCoverageArea == true -> handle only Geofences exit event; otherwise stop the coverage service.
					if(AndroidCoverageService.isInsideCoverageArea()) {
						// With checkExit true, the coverage service receives action_check_exit.
						BeaconWakeUpController.startCoverageService(getApplicationContext(), true);
					}else {
						Intent intent = new Intent(getApplicationContext(), AndroidCoverageService.class);
						getApplicationContext().stopService(intent);
					}

				}
			}
		}

		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.restricted(logTag, " >> onDestroy");

	}


	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		appContext = getApplicationContext();
		if(intent.hasExtra("event")){
			String event = intent.getStringExtra("event");
			if(event != null){
				ArrayList<String> geofences = intent.getStringArrayListExtra("geofences");
				if(event.equalsIgnoreCase("enter")){
					handleEnterSiteGeofences(geofences);
				}else if(event.equalsIgnoreCase("exit")){
					handleExitSiteGeofences(geofences);
				}

			}
		}
	}

	@Override
	public boolean onStopCurrentWork() {
		Log.restricted(logTag, " >> onStopCurrentWork");
		// Returning false tells JobIntentService not to reschedule this work if the system stops
		// it.
		return false;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.restricted(logTag, " >> onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}
}
