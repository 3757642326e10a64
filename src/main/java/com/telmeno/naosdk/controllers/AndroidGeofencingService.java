/*
 * Handles geofence transitions as a started Service. onStartCommand reads the "event" and
 * "geofences" extras and sends "enter" or "exit" (in any letter case) to the matching handler, and
 * that handler then stops the service. On Android O and later, onCreate first puts the service in
 * the foreground, using the wake-up notifier's notification or a default one. The
 * "inside_geofence_area" preference, shared with AndroidGeofencingJobService, makes sure only a
 * real change of state notifies the NAOWakeUpNotifier. Below O, entry starts
 * AndroidCoverageService and exit restarts or stops it; exits from the meta-circle regions also
 * fetch a fused location on a new thread and hand it to the NAO managers.
 */
package com.telmeno.naosdk.controllers;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.helpers.notification.NotificationHelper;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpNotifier;
import com.telmeno.naosdk.managers.NaoServiceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class AndroidGeofencingService extends Service {

    /**
     * Holds the notifier's notification from onCreate; it stays null when no notifier is
     * configured or the device is below Android O.
     */
    private Notification notification;
    private Context appContext;
    private String logTag = getClass().getSimpleName();

    /**
     * Starts the NAO service whose class name is stored in the preferences.
     */
    private void createNaoContext() {
        // Nothing starts when no class name is stored, and an unknown name is only printed, so
        // NaoServiceManager.getService() may still be null afterwards.
        String serviceName = PrefHelper.get(getApplicationContext(), "[logger]service_name", null);
        Log.restricted(logTag, " >> createNaoContext ");
        if (serviceName != null) {
            try {
                Class<?> serviceClass = Class.forName(serviceName);

                NaoServiceManager.startService(appContext, serviceClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The flag is read from preferences, so its value outlives this service instance; it is false
     * until an entry sets it.
     */
    public static boolean isInsideOSGeofence(Context context) {
        Log.restricted("AndroidGeofencingService", ">> isInsideOSGeofence: " + PrefHelper.get(context, "inside_geofence_area", false));
        return PrefHelper.get(context, "inside_geofence_area", false);
    }

    protected void handleEnterGeofences(final ArrayList<String> geofences) {
        final boolean isInsideOSGeofence = isInsideOSGeofence(appContext);
        Log.restricted(logTag, " >> handleEnterGeofences, geofences: " + geofences + " isInsideOSGeofence: " + isInsideOSGeofence);

        // The flag is set before notifying, so a second entry while inside only reaches the
        // Android O step below.
        if (!isInsideOSGeofence) {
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
                    // The timeout for the first geofence ID is sent as extra_timeout; a lookup
                    // result of -1 is replaced by 3600000, and other values go through unchanged.
                    intent.putExtra("extra_timeout", (geofenceTimeout == -1 ? 3600000 : geofenceTimeout));
                    getApplicationContext().startService(intent);

                }
            }
        }
        // Done on every entry. With no listener given, addWakeUpListener only calls
        // startBeaconDetection, which starts a scan if none is running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BeaconWakeUpController controller = new BeaconWakeUpController(appContext);
            if (controller.isWakeUpEnabled())
                controller.addWakeUpListener(null);
        }
        this.stopSelf();
    }

    protected void handleMetaCircleExit(final String[] metageofences) {
        final Context context = appContext;
        // The NAO service is launched up front so it can start while the location request is
        // pending.
        if (NaoServiceManager.getService() == null)
            createNaoContext();


        new Thread(new Runnable() {
            @Override
            public void run() {
                new FusedLocationRequester(context).requestLocation(new IOSLocationRequestListener() {
                    @Override
                    public void onLocationResponse(LocationFix locationFixIME, String error) {
                        try {

                            // Managers are reached only once waitForNaoService reports the service
                            // ready; the callback's error argument is not checked.
                            if (NaoUtils.waitForNaoService()) {

                                if (Arrays.asList(metageofences).contains("sites_metacircle")) {
                                    Log.writeToLog(logTag, "handleMetaCircleExit >> SITES_METACIRCLE_ID");
                                    NaoServiceManager.getService().getNaoContext().managers.getGeofencingOSManager().onLocationResponse(locationFixIME, PrefHelper.get(context, "[logger]logs_app_key", null));
                                }


                                // The PDBS manager also requires auto_pdbs_synchro, read for the
                                // app key and defaulting to false.
                                if (Arrays.asList(metageofences).contains("pdbs_metacircle") && PrefHelper.get(context, "auto_pdbs_synchro", PrefHelper.get(context, "[logger]logs_app_key", null), false)) {
                                    Log.writeToLog(logTag, "handleMetaCircleExit >> PDBS_METACIRCLE_ID");
                                    NaoServiceManager.getService().getNaoContext().managers.getPdbsManager().onLocationResponse(locationFixIME, PrefHelper.get(context, "[logger]logs_app_key", null));
                                }

                            } else {
                                Log.alwaysError(logTag, "handleMetaCircleExit >> NAOERRORCODE.GENERIC_ERROR, Can't instantiate NaoContext");
                            }
                        } catch (Exception e) {
                            Log.alwaysError(logTag, "handleMetaCircleExit >> Exception :" + e);
                        }
                    }
                });

            }
        }).start();

    }

    protected void handleExitGeofences(final ArrayList<String> geofences) {
        final boolean isInsideOSGeofence = isInsideOSGeofence(appContext);

        Log.writeToLog(logTag, " >> handleExitGeofences, geofences: " + geofences + " isInsideOSGeofence: " + isInsideOSGeofence);
        // Converting to an array and back to a list gives the same membership test as
        // geofences.contains.
        if (Arrays.asList(geofences.toArray(new String[geofences.size()])).contains("sites_metacircle") || Arrays.asList(geofences.toArray(new String[geofences.size()])).contains("pdbs_metacircle")) {
            // The copy is made before the two removals, so the thread keeps both meta-circle IDs.
            // If only meta-circle IDs arrived, the service stops here without touching the inside
            // flag.
            handleMetaCircleExit(geofences.toArray(new String[geofences.size()]));
            geofences.remove("sites_metacircle");
            geofences.remove("pdbs_metacircle");
            if (geofences.isEmpty()) {
                this.stopSelf();
                return;
            }
        }
        // An exit is reported only when the stored flag says inside, and the flag is then cleared.
        if (isInsideOSGeofence) {
            PrefHelper.put(appContext, "inside_geofence_area", false);
            NAOWakeUpNotifier wakeUpNotifier = BeaconWakeUpController.getWakeUpNotifier(appContext);
            if (wakeUpNotifier != null) {
                wakeUpNotifier.onExitGPSArea();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    //isInsideCoverageArea == true -> handle only Geofences exit event; otherwise force exit COVERAGE event.
                    if (AndroidCoverageService.isInsideCoverageArea()) {
                        BeaconWakeUpController.startCoverageService(getApplicationContext(), true);
                    } else {
                        // Outside the coverage area, a coverage exit is reported to the notifier
                        // before AndroidCoverageService is stopped.
                        wakeUpNotifier.onExitCoverage();
                        Intent intent = new Intent(getApplicationContext(), AndroidCoverageService.class);
                        getApplicationContext().stopService(intent);
                    }

                }
            }
        }

        this.stopSelf();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NAOWakeUpNotifier wakeUpNotifier = BeaconWakeUpController.getWakeUpNotifier(getApplicationContext());

        // A service launched with startForegroundService must call startForeground promptly after
        // it starts. This branch does so even when no notifier exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (wakeUpNotifier != null) {
                notification = wakeUpNotifier.wakeUpNotification();
            }
            Notification foregroundNotification = notification;
            if (foregroundNotification == null) { // no notification from the notifier: use a default one
                // From Android O, a notification can only be posted on a channel that already
                // exists, so the channel is created first.
                NotificationHelper.createNotificationChannel(this, "my_service", "My Background Service");
                foregroundNotification = new NotificationCompat.Builder(this, "my_service").
                        build();
            }
            // ID 1000 identifies the foreground notification; startForeground requires a nonzero
            // ID.
            startForeground(1000, foregroundNotification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.restricted(logTag, " >> onDestroy");

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // appContext is set on each start because the handlers and createNaoContext read it.
        appContext = getApplicationContext();

        if (intent.hasExtra("event")) {
            String event = intent.getStringExtra("event");
            if (event != null) {
                ArrayList<String> geofences = intent.getStringArrayListExtra("geofences");
                if (event.equalsIgnoreCase("enter")) {
                    handleEnterGeofences(geofences);
                } else if (event.equalsIgnoreCase("exit")) {
                    handleExitGeofences(geofences);
                }

            }
        }

        // Do not restart service if terminated by system
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a start-only service that clients cannot bind to.
        return null;
    }

}
