/*
 * Runs a foreground service that watches appointments for patient arrival through geofences,
 * beacon regions, or both, and reports arrivals to the coordinator's arrival handler. Each start
 * intent carries one appointment in its appt extra. onStartCommand puts the service in the
 * foreground, registers a geofence and/or a beacon region, and moves a single Timer forward to the
 * latest appointment finish time seen. Geofence hits come back as broadcasts through
 * ActionReceiver into handleGeofenceEvent, while beacon entries reach BeaconMonitorNotifier once
 * the beacon service connects. Stop broadcasts unregister one appointment, and StopServiceTask
 * ends the service at the latest finish time.
 */
package epic.mychart.android.library.location.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.LocationClientManager;
import epic.mychart.android.library.location.models.ArrivalAppointment;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.NotificationBuilder;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

/**
 * A foreground service that displays a persistent notification when
 * monitoring appointments for patient arrival (geofence, beacon, or both), 
 * and executes all geofence and beacon related logic/listeners.
 */
public class AppointmentArrivalService extends Service implements BeaconConsumer {
    private static final String logTag = AppointmentArrivalService.class.getName();

    /**
     * Shared with LocationUpdateCallback and StopServiceTask. Updates are requested in addGeofence
     * and removed by the task when monitoring ends.
     */
    FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    LocationCallback locationCallback;

    private final BroadcastReceiver actionReceiver = new ActionReceiver(this);
    private Notification notification;
    /**
     * Atomic because StopServiceTask reads it from the Timer thread. It is true only after
     * onStartCommand has called startForeground.
     */
    AtomicBoolean isForeground = new AtomicBoolean(false);

    /**
     * Latest finish time scheduled so far, in epoch milliseconds as passed to new Date. It only
     * grows, and zero means nothing is scheduled, which stopIfIdle treats as idle.
     */
    private long lastAppointmentTime;
    private TimerTask pollTask;
    /**
     * Beacon appointment waiting for onBeaconServiceConnect, where its region is started after
     * bind connects.
     */
    private ArrivalAppointment pendingAppointment;
    private Timer pollTimer;
    private BeaconManager beaconManager;
    private GeofencingClient geofencingClient;

    public void setInForeground(boolean foreground) {
        isForeground.set(foreground);
    }

    //region Lifecycle methods

    @Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onRebind(Intent intent) { }

    /**
     * Returning false means onRebind is not called for later clients.
     */
    @Override
    public boolean onUnbind(Intent intent) { return false; }

    /**
     * Removes the geofence whose id is the appointment's geofence id. The client is created
     * lazily, and nothing is removed without fine-location permission.
     */
    private void removeGeofence(ArrivalAppointment appointment) {
        if (this.geofencingClient == null) {
            this.geofencingClient = LocationServices.getGeofencingClient(this);
        }
        if (this.geofencingClient != null) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                List<String> triggerIds = new ArrayList<>();
                triggerIds.add(appointment.getGeofenceId());
                this.geofencingClient.removeGeofences(triggerIds);
            }
        }
    }

    /**
     * Unregister the provided appointment from geofence/beacon event monitoring.
     * @param appointment The ArrivalAppointment to stop monitoring.
     */
    private void stopMonitoring(ArrivalAppointment appointment) {
        // An appointment eligible for both has its beacon region and its geofence stopped here.
        if (ArrivalEligibilityUtil.isBeaconEligible(appointment) && beaconManager != null) {
            // The region is rebuilt from the appointment and its unique id is the appointment
            // message. The stop therefore matches the started region only when the appointment
            // serializes to the same message.
            Region region = createRegion(appointment);
            try {
                beaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (Exception e) {
                // Monitoring failures are ignored
            }
        }
        if (ArrivalEligibilityUtil.isGeolocationEligible(appointment)) {
            removeGeofence(appointment);
        }

        // Shut down all of the services if this was the final appointment we were listening for
        if (appointment.getFinishTime() == this.lastAppointmentTime) {
            // Only the appointment whose finish time equals lastAppointmentTime shuts things down.
            // With appointments finishing at 1000 and 2000, stopping the first leaves monitoring
            // on, while stopping the second drops the notification and beacon scanning. The Timer
            // is left scheduled, so StopServiceTask still stops the service at 2000.
            if (isForeground.get()) {
                stopForeground(true);
            }

            if (beaconManager != null) {
                if (beaconManager.isBound(this)) {
                    beaconManager.unbind(this);
                }
                beaconManager.disableForegroundServiceScanning();
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // Notifiers are cleared first so that repeated connections do not stack several
        // BeaconMonitorNotifier instances, each of which would report the same entry.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.addMonitorNotifier(new BeaconMonitorNotifier(this, this));

        // Only the single appointment held in pendingAppointment is started here. It is cleared
        // afterwards so a later reconnection does not start it again.
        if (pendingAppointment != null) {
            Region region = createRegion(pendingAppointment);
            try {
                beaconManager.startMonitoringBeaconsInRegion(region);
            } catch (Exception e) {
                // Monitoring failures are ignored
            }
            // Reset our reference to the beacon appt after capturing it
            pendingAppointment = null;
        }
    }

    @Override
    public void onCreate() {
        // The location client and callback are created once per service instance. StopServiceTask
        // uses them to remove the updates.
        this.locationClient = LocationServices.getFusedLocationProviderClient(this);
        this.locationCallback = new LocationUpdateCallback(this);
        this.createLocationRequest();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("epic.mychart.android.library.location.stopMonitoringAppointment");
        intentFilter.addAction("epic.mychart.android.library.location.geolocationTriggered");
        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps these actions to this app, and the trigger intent sets the
        // package so it still arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(actionReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate. The receiver holds a reference to this service.
        this.unregisterReceiver(this.actionReceiver);

        // Cancelling both the task and the Timer ends the Timer thread, so StopServiceTask cannot
        // run against a destroyed service.
        if (this.pollTask != null) {
            this.pollTask.cancel();
            this.pollTask = null;
        }
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }

        if (this.beaconManager != null) {
            if (beaconManager.isBound(this)) {
                beaconManager.unbind(this);
            }
            beaconManager.removeAllMonitorNotifiers();
            this.beaconManager = null;
        }

        this.notification = null;
        this.pendingAppointment = null;
        this.geofencingClient = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset before startForeground so that stopIfIdle and StopServiceTask can tell whether
        // startForeground must still be called before stopSelf.
        setInForeground(false);
        if (intent == null) {
            return stopIfIdle();
        }

        // Extract the appointment from the provided intent.
        String appointmentMessage = intent.getStringExtra("appt");
        // An absent or empty appt extra, like a null intent on a sticky restart, leads to
        // stopIfIdle.
        ArrivalAppointment appointment = StringUtil.isNullOrEmpty(appointmentMessage)
                ? null : new ArrivalAppointment(appointmentMessage);

        if (appointment == null) {
            return stopIfIdle();
        }

        // The notification is built once, using the beacon flag of the first appointment that
        // reaches here. It is reused for later appointments and for beacon foreground scanning.
        if (this.notification == null) {
            boolean isBeaconApp = ArrivalEligibilityUtil.isBeaconEligible(appointment);
            this.notification = NotificationBuilder.buildNotification(this, isBeaconApp);
        }

        // Foreground is entered before the eligibility checks, so every path below, including the
        // early stopIfIdle returns, runs with the notification shown.
        startForeground(18420, this.notification);
        setInForeground(true);

        boolean isGeolocationEligible = ArrivalEligibilityUtil.isGeolocationEligible(appointment);
        boolean isBeaconEligible = ArrivalEligibilityUtil.isBeaconEligible(appointment);
        if (!isGeolocationEligible && !isBeaconEligible) {
            return stopIfIdle();
        }

        // Register the appointment with the geofence API if it was supplied
        if (isGeolocationEligible) {
            // If the last known location is already near the appointment and arrival is allowed,
            // arrival is reported at once. No geofence, timer or beacon region is then registered
            // for this appointment.
            Location currentLocation = LocationClientManager.getInstance(this).getLastLocation();
            if (appointment.isNearLocation(currentLocation) && appointment.isArrivalAllowed()) {
                AppointmentArrivalCoordinator.getArrivalHandler().onArrival(this, appointment);
                return stopIfIdle(); // The user is already at this location
            }

            this.addGeofence(appointment);
        }

        // Set the timer to stop monitoring the appointment at its finish time
        long appointmentFinishTime = appointment.getFinishTime();
        // The Timer only moves forward. With 2000 scheduled, an appointment finishing at 1500
        // keeps the 2000 schedule, while one finishing at 3000 replaces both the task and the
        // Timer.
        if (appointmentFinishTime > this.lastAppointmentTime) {
            if (this.pollTask != null) {
                this.pollTask.cancel();
            }
            // A TimerTask cannot be scheduled again once it has been scheduled or cancelled, so a
            // fresh StopServiceTask is built each time.
            this.pollTask = this.createPollTask();
            // The previous Timer is cancelled so its thread ends before a new one is created.
            if (this.pollTimer != null) {
                this.pollTimer.cancel();
            }
            this.pollTimer = new Timer();
            // If the finish time is already in the past, Timer runs the task immediately, on the
            // Timer's own thread.
            this.pollTimer.schedule(this.pollTask, new Date(appointmentFinishTime));
            this.lastAppointmentTime = appointmentFinishTime;
        }

        // Register the appointment with the beacon API if was supplied
        if (isBeaconEligible) {
            // The application-wide manager is unbound before the parser and scan settings change.
            // It is bound again after foreground scanning is set up.
            this.beaconManager = BeaconManager.getInstanceForApplication(this);
            if (beaconManager.isBound(this)) {
                beaconManager.unbind(this);
            }
            BeaconParser parser = new BeaconParser()
                    .setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24");
            beaconManager.getBeaconParsers().add(parser);
            beaconManager.setEnableScheduledScanJobs(false);
            // A zero wait between background scans plus 1100 ms scan periods keeps scanning
            // continuous while the app is in the background.
            beaconManager.setBackgroundBetweenScanPeriod(0);
            beaconManager.setBackgroundScanPeriod(1100);

            // Uses the same notification and id as startForeground, so beacon scanning shares the
            // one visible notification.
            beaconManager.enableForegroundServiceScanning(this.notification, 18420);
            beaconManager.bind(this);
            // Held until onBeaconServiceConnect, which starts the region once bind completes.
            this.pendingAppointment = appointment;
        }

        return START_STICKY; // No redelivery of intent if terminated
    }

    //endregion

    //region Internal helpers
    private TimerTask createPollTask() {
        return new StopServiceTask(this);
    }

    /**
     * Stops the service only when no finish time has been scheduled; otherwise the Timer ends it
     * later. Either way it returns START_NOT_STICKY for this start.
     */
    private int stopIfIdle() {
        if (this.lastAppointmentTime == 0) {
            if (this.isForeground.get()) {
                stopSelf();
            } else {
                // Enter the foreground before stopping
                Notification notification = NotificationBuilder.buildNotification(this, false);
                this.startForeground(18420, notification);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Called by ActionReceiver for the stop action. The appointment comes from the apptstop extra,
     * and a null intent or an empty extra does nothing.
     */
    final void handleStopIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Extract the appointment from the provided intent.
        String appointmentMessage = intent.getStringExtra("apptstop");
        if (StringUtil.isNullOrEmpty(appointmentMessage)) {
            return;
        }

        ArrivalAppointment appointment = new ArrivalAppointment(appointmentMessage);
        this.stopMonitoring(appointment);
    }

    /**
     * Builds the broadcast that delivers geofence transitions. With request code 0 and the same
     * action, every appointment shares one PendingIntent, and FLAG_UPDATE_CURRENT replaces its
     * appt extra. handleGeofenceEvent reads the geofence request id instead. FLAG_MUTABLE lets
     * location services add the event data.
     */
    private PendingIntent createTriggerIntent(ArrivalAppointment appointment) {
        Intent triggerIntent = new Intent("epic.mychart.android.library.location.geolocationTriggered");
        triggerIntent.setPackage(getPackageName());
        triggerIntent.putExtra("appt", appointment.toMessage());
        return PendingIntent.getBroadcast(this, 0, triggerIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * The region id is the appointment message, which BeaconMonitorNotifier parses back on entry.
     * An empty major or minor becomes a null identifier, so the region then matches any value in
     * that field.
     */
    private Region createRegion(ArrivalAppointment appointment) {
        String regionId = appointment.toMessage();
        Identifier identifier1 = Identifier.parse(appointment.getBeaconUuid());
        Identifier identifier2 = StringUtil.isNullOrEmpty(appointment.getBeaconMajor()) ? null : Identifier.parse(appointment.getBeaconMajor());
        Identifier identifier3 = StringUtil.isNullOrEmpty(appointment.getBeaconMinor()) ? null : Identifier.parse(appointment.getBeaconMinor());
        return new Region(regionId, identifier1, identifier2, identifier3);
    }

    /**
     * Only enter and dwell transitions count as arrival, and only the first triggering geofence is
     * used. Error events are logged with a localized message and dropped.
     */
    void handleGeofenceEvent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                String errorMessage = AppointmentArrivalService.getGeofenceErrorMessage(this, geofencingEvent.getErrorCode());
                Log.e(logTag, errorMessage);
                return;
            }

            // Get the transition type.
            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // Get the triggering geofence(s)
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                if (triggeringGeofences.size() > 0) {
                    Geofence geofence = triggeringGeofences.get(0);
                    String appointmentMessage = geofence.getRequestId();
                    // The geofence request id is the appointment message passed to the monitoring
                    // manager.
                    ArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getAppointment(this, appointmentMessage, true);
                    AppointmentArrivalCoordinator.getArrivalHandler().onArrival(context, appointment);
                }
            }
        }
    }

    // 10sec
    private static final int LOCATION_UPDATE_INTERVAL_MS = 10 * 1000;
    // Fastest 5sec
    private static final int LOCATION_UPDATE_FASTEST_INTERVAL_MS = LOCATION_UPDATE_INTERVAL_MS / 2;
    /**
     * Requests high-accuracy updates every 10 s and accepts them as often as every 5 s. The
     * request is built once in onCreate and used by addGeofence.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_INTERVAL_MS);
        locationRequest.setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL_MS);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Maps the three listed geofence status codes to their own string resources. Any other code
     * gets the generic message.
     */
    private static String getGeofenceErrorMessage(Context context, int errorCode) {
        Resources resources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return resources
                        .getString(R.string.wp_geofence_not_available_error);
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return resources
                        .getString(R.string.wp_geofence_too_many_fence_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return resources.getString(R.string.wp_geofence_too_many_pendingintent_error);
            default:
                return resources.getString(R.string.wp_geofence_generic_error);
        }
    }

    @SuppressLint("MissingPermission")
    private void addGeofence(ArrivalAppointment appointment) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if (geofencingClient != null) {
            if (!PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }

            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.addGeofence(appointment.getGeofence());
            // These initial triggers fire enter or dwell at once if the device is already inside
            // when the geofence is added.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);
            geofencingClient.addGeofences(builder.build(), createTriggerIntent(appointment));

            try {
                // Updates arrive on the calling thread's looper, which is the main one when called
                // from onStartCommand. A SecurityException is ignored, and the geofence added
                // above stays registered.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException e) { }
        }
    }

    //endregion
}
