/*
 * Obtains one device location on demand through the fused location provider and hands it to every
 * listener that asked while the request was open. requestLocation checks the fine-location
 * permission and passes the listener to startLocationUpdates, which queues it and, for the first
 * caller only, checks location settings before starting updates. The first update, or the last
 * known location when settings need resolving, goes to notifyListeners, which ends updates and
 * answers all queued listeners at once. Every other outcome ends updates without calling anyone.
 * The requesting flag and the listeners list are the state these callbacks share.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.IOSLocationRequester;
import com.telmeno.naosdk.api.LocationFix;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationRequester extends IOSLocationRequester {

    private final FusedLocationProviderClient fusedClient;
    /**
     * Kept in a field so removeLocationUpdates can match the callback that was passed to
     * requestLocationUpdates.
     */
    private final LocationCallback locationCallback;
    private final Context context;
    /**
     * Callers waiting on the open request; stopUpdates empties it, so each listener is answered at
     * most once.
     */
    private List<IOSLocationRequestListener> listeners = new ArrayList<>();
    /**
     * True from the first queued listener until stopUpdates; while set, new listeners join the
     * open request instead of starting another.
     */
    private boolean requesting = false;
    private final String logTag = getClass().getSimpleName();

    public FusedLocationRequester (Context context) {
        this.context = context;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result ends the request, and the queued listeners are dropped unanswered.
                if (locationResult == null) {
                    stopUpdates();
                    return;
                }
                // Only the first location of the batch is used, and it ends the request.
                notifyListeners(locationResult.getLocations().get(0));
            }
        };
    }

    /**
     * Stops location updates and drops the pending listeners.
     */

    private void stopUpdates() {
        requesting = false;
        listeners.clear();
        fusedClient.removeLocationUpdates(locationCallback);
    }

    private void notifyListeners(Location pos) {
        // The copy is taken before stopUpdates clears the list, or the loop would see no
        // listeners; clearing first also means a listener that calls requestLocation from its
        // callback starts a fresh request instead of joining this ended one.
        List<IOSLocationRequestListener> pending = new ArrayList<>(listeners);
        stopUpdates();
        for (IOSLocationRequestListener listener : pending) {
            // Each fix carries the location's time, longitude and latitude, with the remaining
            // values zero or false, plus the app key saved in preferences (null when none is
            // stored).
            if (listener != null)
                listener.onLocationResponse(new LocationFix(pos.getTime(), pos.getLongitude(), pos.getLatitude(),
                        0.0, 0.0, 0.0, false, false),
                        PrefHelper.get(context, "[logger]logs_app_key", null));
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates(IOSLocationRequestListener listener) {
        // A request is already open, so this listener waits for the same result.
        if (requesting) {
            listeners.add(listener);
        }
        else {
            requesting = true;
            listeners.add(listener);

            // One-second interval at balanced accuracy; since the first result ends the request,
            // these settings only affect how soon that first result arrives.
            final LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(1000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            SettingsClient client = LocationServices.getSettingsClient(context);
            // Updates start only if the device settings satisfy this request; otherwise the
            // failure branch below decides.
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
                            locationRequest, locationCallback, null);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failures that aren't ResolvableApiException, or any other status code, end
                    // the request and drop the queued listeners.
                    if (e instanceof ResolvableApiException) {
                        int statusCode = ((ResolvableApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // Location settings are not satisfied: fall back to the last known location.
                                LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                                            @Override
                                            public void onSuccess(Location location) {
                                                // getLastLocation may yield null when no location is
                                                // cached, and the queued listeners are then dropped.
                                                if (location != null) {
                                                    notifyListeners(location);
                                                }
                                                else {
                                                    stopUpdates();
                                                }
                                            }
                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                stopUpdates();
                                            }
                                        });
                                break;
                            // No break here: this case falls through to default and ends the
                            // request.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // Location settings are not satisfied and cannot be changed: give up.
                            default:
                                stopUpdates();
                                break;
                        }
                    }
                    else {
                        stopUpdates();
                    }
                }
            });
        }

    }
    private boolean hasLocationPermission() {
        if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }
        return false;
    }

    @Override
    public void requestLocation(IOSLocationRequestListener listener) {
        // Without permission the listener is neither queued nor called, so the caller gets no
        // response at all.
        if (!this.hasLocationPermission()) {
            Log.alwaysWarn(logTag, "ACCESS_FINE_LOCATION permission not granted");
            return;
        }
        startLocationUpdates(listener);
    }
}
