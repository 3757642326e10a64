package com.telmeno.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.naosdk.controllers.AndroidGeofencingJobService;
import com.telmeno.naosdk.controllers.AndroidGeofencingService;
import com.telmeno.naosdk.controllers.BeaconWakeUpController;

import java.util.ArrayList;

/**
 * Receives the OS geofence transitions and hands them, as "event" (enter or exit) and "geofences" (ids),
 * to the geofencing services: to AndroidGeofencingService in the foreground when the application is not
 * alive and has a wake-up notifier to show, otherwise as work of AndroidGeofencingJobService.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {
    private static final int JOB_ID = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError() || event.getTriggeringGeofences() == null) {
            Log.alwaysWarn(getClass().getSimpleName(), "geofencing event error: " + (event == null ? "none" : event.getErrorCode()));
            return;
        }
        String transition;
        if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            transition = "enter";
        } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            transition = "exit";
        } else {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ids.add(geofence.getRequestId());
        }
        Log.writeToLog(getClass().getSimpleName(), transition + " " + ids);
        Intent work = new Intent().putExtra("event", transition).putStringArrayListExtra("geofences", ids);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BeaconWakeUpController.getWakeUpNotifier(context) != null
                && !NaoUtils.isAppAlive(context, true)) {
            context.startForegroundService(work.setClass(context, AndroidGeofencingService.class));
        } else {
            JobIntentService.enqueueWork(context, AndroidGeofencingJobService.class, JOB_ID, work);
        }
    }
}
