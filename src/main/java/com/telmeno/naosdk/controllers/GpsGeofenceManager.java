/*
 * Registers the app's GPS geofences with the Play Services geofencing client under three keys:
 * "geofences_provider" for the site geofences, "metacircle_provider" for the "sites_metacircle"
 * exit geofence, and "pdb_provider" for one PDB exit geofence. Lists come from NaoContext,
 * optionally after one location fix, and pass through registerGeofences, which first removes the
 * IDs saved in preferences under the same key and then adds the new set. registerProvider sends
 * the set with a broadcast PendingIntent to GeofenceTransitionReceiver. The in-memory geofences
 * list and pdbGeofence feed each registration, while the saved comma-joined IDs drive later
 * removal and the has... checks.
 */
package com.telmeno.naosdk.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.NaoUtils;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.models.GeofenceTransitionReceiver;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.managers.NaoContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GpsGeofenceManager extends IGPSGeofencingManager {
    private final String logTag = getClass().getSimpleName();

    private Context context;
    /**
     * Site geofences, including any "sites_metacircle" entry; buildGeofencingRequest splits them
     * by key, and saveRegisteredIds stores all of their IDs under the site key.
     */
    private ArrayList<Geofence> geofences;
    private GeofencingClient geofencingClient;
    /**
     * The last PDB geofence read; null until one is set, and registerProvider skips "pdb_provider"
     * while it is null.
     */
    private Geofence pdbGeofence;
    /**
     * When null, status changes are only logged.
     */
    NAOWakeUpRegistrationListener wakeUpListener;

    public GpsGeofenceManager(Context context) {
        // The application context is kept, so a passed Activity is not retained; the geofencing
        // client is built from the passed context.
        this.context = context.getApplicationContext();
        geofences = new ArrayList<>();
        pdbGeofence = null;
        geofencingClient = LocationServices.getGeofencingClient(context);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every registration reuse one PendingIntent, so
     * all keys deliver transitions to the same receiver.
     */
    private PendingIntent geofencePendingIntent() {
        Intent intent = new Intent(context, GeofenceTransitionReceiver.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability; it is mutable so location
        // services can attach the transition details to the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags |= PendingIntent.FLAG_MUTABLE;
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    private GeofencingRequest buildGeofencingRequest(String list) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Site geofences also fire when the device is already inside one at registration; the
        // metacircle is left out because it goes in a separate request.
        if (list.equals("geofences_provider")) {
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
            for (Geofence geofence : geofences) {
                if (!geofence.getRequestId().equals("sites_metacircle"))
                    builder.addGeofence(geofence);
            }
        }
        else if (list.equals("metacircle_provider")) {
            for (Geofence geofence : geofences) {
                if (geofence.getRequestId().equals("sites_metacircle"))
                    builder.addGeofence(geofence);
            }
        }
        else if (list.equals("pdb_provider")) {
            // The PDB key adds only pdbGeofence, and a key matching none of the three adds
            // nothing.
            builder.addGeofence(pdbGeofence);
        }
        return builder.build();
    }

    private void notifyStatus(TNAOWAKEUP_REGISTER_STATUS code, String reason) {
        if (wakeUpListener != null) wakeUpListener.onStatusChanged(code, reason);
    }

    private void addCircularGeofence(String name, double lat, double lng, float rad) {
        // The metacircle fires on exit only, and its circle is saved as "lat,lng,rad", so 48.85,
        // 2.35 and 500.0 give "48.85,2.35,500.0".
        if ("sites_metacircle".equals(name)) {
            PrefHelper.put(context, "android_geofence_metacircle", lat +","+ lng +","+ rad);
            geofences.add(new Geofence.Builder().setRequestId(name)
                    .setCircularRegion(lat, lng, rad)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
        }
        else {
            // Other geofences fire on both entry and exit, and none expire.
            geofences.add(new Geofence.Builder().setRequestId(name).setCircularRegion(lat, lng, rad)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(Geofence.NEVER_EXPIRE).build());
        }
    }

    private void registerGeofences(List<GeofenceOS> registerGeof, String registrationKey) {
        // An empty list removes nothing, so previously registered geofences stay in place; only
        // the site key reports an error.
        if (registerGeof.isEmpty()) {
            if (registrationKey.equals("geofences_provider"))
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
            Log.restricted(getClass().getName(), "No GPS Geofences to register ...");
        }
        else {
            // Registration always goes through removal of the IDs saved for this key, and that
            // step then adds and registers the new list.
            unregisterGeofences(registerGeof, registrationKey);
        }
    }

    private void setPdbGeofence(String name, double lat, double lng, float rad) {
        // Saved in the same "lat,lng,rad" form as the metacircle.
        PrefHelper.put(context, "android_pdb_metacircle", lat +","+ lng +","+ rad);
        pdbGeofence = new Geofence.Builder().setRequestId(name)
                .setCircularRegion(lat, lng, rad)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
    }

    @SuppressLint("MissingPermission")
    private void unregisterGeofences( List<GeofenceOS> geofencesOS, final String registrationKey) {
        // IDs written by saveRegisteredIds after the last accepted registration; empty when
        // nothing is registered or after a successful removal.
        final String ids = PrefHelper.get(context, registrationKey, "");
        if (ids.isEmpty()) {
            if (geofencesOS != null) {
                // nothing registered yet: add geofences directly
                if (registrationKey.equals("geofences_provider")) geofences.clear();
                addProviderGeofences(geofencesOS, registrationKey);
                registerProvider(registrationKey);
            }
        }
        else {
            // For example, "a,b,sites_metacircle" gives three IDs, and the metacircle ID is among
            // them because saveRegisteredIds stores every geofence in the site list.
            final List<String> idsList = Arrays.asList(ids.split(","));
            geofencingClient.removeGeofences(idsList).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Geofences removed
                    PrefHelper.put(context, registrationKey, "");
                    String text = "Geofences removed for: " + registrationKey;
                    if (idsList.contains("sites_metacircle")) text += ", metacircle_provider";

                    if (registrationKey.equals("geofences_provider")) {
                        geofences.clear();
                        // A null or empty list means a plain unregister, so UNREGISTERED is
                        // reported only then; otherwise the registration that follows reports the
                        // status.
                        if (geofencesOS == null || geofencesOS.isEmpty())
                            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTERED, text);
                    }

                    // A null list comes from unregisterGpsGeofences and stops here, leaving
                    // nothing registered for the key.
                    if (geofencesOS != null) {
                        // add geofences again
                        addProviderGeofences(geofencesOS, registrationKey);
                        registerProvider(registrationKey);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the saved IDs stay in place, so a later call tries to remove them
                    // again, and no new geofences are added.
                    if (registrationKey.equals("geofences_provider")) {
                        if (geofencesOS == null || geofencesOS.isEmpty())
                            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.UNREGISTER_ERROR, "Removing geofencesGPS failed !");
                    }
                    Log.alwaysError(getClass().getName(),"Removing geofencesGPS failed !");
                }
            });
        }
    }

    @SuppressLint("MissingPermission")
    private void registerProvider(final String provider) {
        // Each check returns before anything is registered; the PDB check logs but reports no
        // status.
        if (!hasLocationPermission()) {
            Log.alwaysWarn(getClass().getName(),"Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "Geofencing registration needs ACCESS_FINE_LOCATION permission ");
            return;
        }

        if (!isGeofencingServiceDeclared()) {
            Log.alwaysWarn(getClass().getName(), "AndroidGeofencingService must be declared in the application Manifest.xml");
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "AndroidGeofencingService must be declared in the application Manifest.xml");
            return;
        }

        if (provider.equals("pdb_provider") && pdbGeofence == null) {
            Log.alwaysWarn(getClass().getName(), "No GPS Geofences to register ...");
            return;
        }

        if (provider.equals("geofences_provider") && geofences.isEmpty()) {
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS Geofences to register ...");
            Log.alwaysWarn(getClass().getName(), "No GPS Geofences to register ...");
            return;
        }

        // IDs are saved only after Play Services accepts the request, so hasGpsGeofences and
        // hasPdbGeofences reflect accepted registrations.
        geofencingClient.addGeofences(buildGeofencingRequest(provider), geofencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        saveRegisteredIds(provider);
                        String text = provider +" registered!";
                        if (provider.equals("geofences_provider"))
                            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, text);
                        Log.writeToLog(getClass().getName(), text);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        String text = provider +" registering failed: " + e.getMessage();
                        if (provider.equals("geofences_provider"))
                            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, text);
                        Log.alwaysError(getClass().getName(), text);
                    }
                });

        /*
            MetaCircle feature
            if the overload flag is set, the metacircle geofence is registered as well.
        */
        if (PrefHelper.get(context, "geofences_number_overload",
                PrefHelper.get(context, "[logger]logs_app_key", null ), false) &&
                provider.equals("geofences_provider")) {

            // The metacircle goes in its own request, with no initial trigger, only when the
            // overload flag for the stored app key is set and the site key is registering. It runs
            // independently of the site request, and any metacircle ID is saved only among the
            // site IDs.
            geofencingClient.addGeofences(buildGeofencingRequest("metacircle_provider"), geofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.writeToLog(getClass().getName(), "metacircle_provider registered!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            String text = "Registering metacircle failed: " + e.getMessage();
                            Log.alwaysError(getClass().getName(), text);
                        }
                    });

        }
    }

    private void addProviderGeofences(List<GeofenceOS> newGeofencesOS, String key) {
        if (key.equals("pdb_provider")) {
            // Only the last entry is used; the list is never empty here because registerGeofences
            // returns early on an empty one.
            GeofenceOS geo = newGeofencesOS.get(newGeofencesOS.size()-1);
            setPdbGeofence(geo.getName(), geo.getLat(), geo.getLon(), geo.getRadius());
        }
        else {
            // Entries are appended; for the site key, unregisterGeofences clears the list before
            // this call.
            for (GeofenceOS geofence : newGeofencesOS) {
                addCircularGeofence(geofence.getName(), geofence.getLat(), geofence.getLon(), geofence.getRadius());
            }
        }
    }

    private void readGpsGeofences(final String path) {
        /*
            When "geofences_number_overload" is set, the geofences are fetched
            relative to the current device location.
         */
        Log.restricted(logTag, "getAndMonitorGeofencesListFromKey");
        final List<GeofenceOS> targetGeofencesList = new ArrayList<>();
        // Keys of two characters or fewer are ignored without any status report.
        if (path == null || path.length() <= 2) return;

        try {
            // The geofence data is read from the ".nao" directory in external app storage, so an
            // unavailable directory reports an error.
            if (context.getExternalFilesDir(".nao") != null) {
                // Without the overload flag the list is read against a zeroed location fix; with
                // it, one device fix is awaited first.
                if (!PrefHelper.get(context, "geofences_number_overload", path, false)) {
                    targetGeofencesList.addAll(NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").getAbsolutePath(),
                            path, new LocationFix(0L, 0.0, 0.0, 0.0, 0.0, 0.0, false, false)));
                    registerGeofences(targetGeofencesList, "geofences_provider");
                }
                else {
                    // The callback runs later, outside this try block, so its exceptions are not
                    // caught here; without location permission it never runs and nothing is
                    // registered.
                    new FusedLocationRequester(context).requestLocation(new IOSLocationRequestListener() {
                        @Override
                        public void onLocationResponse(LocationFix location, String appKey) {
                            targetGeofencesList.addAll(NaoContext.getGeofenceGPS(context.getExternalFilesDir(".nao").getAbsolutePath(), path, location));
                            registerGeofences(targetGeofencesList, "geofences_provider");
                        }
                    });
                }
            }
            else {
                notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, "No GPS geofences to add found, app.json might be missing");
                Log.alwaysWarn(getClass().getName(), "No GPS geofences to add found, app.json might be missing");
            }

        } catch (UnsatisfiedLinkError ule) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ule.toString());
            Log.alwaysWarn(getClass().getName(), "UnsatisfiedLinkError getGeofenceGPS");
        } catch (Exception e) {
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, e.toString());
            Log.alwaysWarn(getClass().getName(), e.toString());
        }
    }

    private boolean hasLocationPermission() {
        if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true;
        }
        return false;
    }

    private void readPdbGeofences(final String appKey) {
        /*
         * The PDB metacircle is only fetched when "pdbs_size_overload" is set,
         * relative to the current device location.
         */
        Log.restricted(logTag, "getAndMonitorGeofencePdbListFromKey");
        final List<GeofenceOS> geofencesList = new ArrayList<>();

        if (appKey == null || appKey.length() <= 2) return;

        try {
            if (context.getExternalFilesDir(".nao") != null) {
                // Nothing is read unless the PDB overload flag is set for this key; unlike the
                // site list, there is no zeroed-fix fallback.
                if (PrefHelper.get(context, "pdbs_size_overload", appKey, false)) {
                    new FusedLocationRequester(context).requestLocation(new IOSLocationRequestListener() {
                        @Override
                        public void onLocationResponse(LocationFix location, String responseKey) {
                            geofencesList.addAll(NaoContext.getPdbsMetaCircle(context.getExternalFilesDir(".nao").getAbsolutePath(), appKey, location));
                            registerGeofences(geofencesList, "pdb_provider");
                        }
                    });
                }
            }
        } catch (UnsatisfiedLinkError ule) {
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, ule.toString());
            Log.alwaysWarn(getClass().getName(), "UnsatisfiedLinkError getGeofenceGPS");
        } catch (Exception e) {
            notifyStatus(TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR, e.toString());
            Log.alwaysWarn(getClass().getName(), e.toString());
        }
    }

    private void saveRegisteredIds (String key) {
        // Relies on pdbGeofence having been set by addProviderGeofences earlier in the same
        // registration.
        if (key.equals("pdb_provider")) {
            PrefHelper.put(context, key, pdbGeofence.getRequestId());
        }
        else {
            String ids = "";
            for (Geofence geo : geofences) {
                ids += geo.getRequestId() + ",";
            }
            // Drops the trailing comma, so "a" and "b" build "a,b," and save "a,b"; this needs a
            // non-empty list, which registerProvider checks for the site key.
            ids = ids.substring(0, ids.length() - 1);
            PrefHelper.put(context, key, ids);
        }
        Log.restricted(logTag, "registering geofences: " + PrefHelper.get(context, key, ""));
    }

    public boolean isGeofencingServiceDeclared() {
        // NaoUtils checks under this fixed class name, so a service declared under any other name
        // fails the check and blocks all registration.
        String serviceName = "com.telmeno.naosdk.controllers.AndroidGeofencingService";
        return NaoUtils.isServiceAvailable(context, serviceName);
    }

    // -1 if not found or on error
    public int getGeofenceTimeout(String name) {
        // Geofences are read against a zeroed fix with the stored app key; names match
        // case-insensitively, and the first match wins.
        if (context.getExternalFilesDir(".nao") != null) {
            try {
                String appKey = PrefHelper.get(context, "[logger]logs_app_key",null);
                List<GeofenceOS> geofences = NaoContext.getGeofenceGPS(
                        context.getExternalFilesDir(".nao").getAbsolutePath(), appKey,
                        new LocationFix(0L, 0.0, 0.0, 0.0, 0.0, 0.0, false, false));
                for (GeofenceOS geofence : geofences) {
                    if (geofence.getName().equalsIgnoreCase(name))
                        return geofence.getLocationTimeout();
                }
            } catch (Exception e) {
                Log.alwaysWarn(getClass().getName(), e.toString());
            }
        }
        return -1;
    }

    public void unregisterGpsGeofences() {
        // A null list removes the saved site IDs and adds nothing back.
        unregisterGeofences(null, "geofences_provider");
    }

    public void setWakeUpRegistrationListener(NAOWakeUpRegistrationListener listener) {
        wakeUpListener = listener;
    }

    public void loadGpsGeofences(String appKey) {
        // Applies the same length rule that readGpsGeofences checks again.
        if (appKey != null && appKey.length() > 2) readGpsGeofences(appKey);
    }

    // update GPS geofences
    @Override
    public void registerGPSGeofences(ArrayList<GeofenceOS> newGeofences, String key) {
        // Any key takes the same remove-then-add path, but status is reported only for
        // "geofences_provider".
        registerGeofences(newGeofences, key);
    }

    public void loadPdbGeofences(String appKey) {
        if (appKey != null && appKey.length() > 2) readPdbGeofences(appKey);
    }

    public boolean hasGpsGeofences() {
        // True while site IDs are saved, that is, from an accepted registration until a successful
        // removal.
        return !PrefHelper.get(context, "geofences_provider", "").isEmpty();
    }

    public boolean hasPdbGeofences() {
        return !PrefHelper.get(context, "pdb_provider", "").isEmpty();
    }

}
