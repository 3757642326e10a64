package com.evmetia.sdk.location.manager;

import android.content.Context;
import android.text.TextUtils;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.location.manager.impl.LocationServiceAndroid;
import com.evmetia.sdk.location.manager.impl.LocationServiceTelmeno;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.location.model.RegionZone;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class that provides the most important location functions.
 */
public class LocationProvider implements PositionListener, RegionListener, StatusListener {

    // Provider names
    public static final String PROVIDER_GPS = "gps";
    public static final String PROVIDER_NETWORK = "network";
    public static final String PROVIDER_TEST = "TEST";
    public static final String PROVIDER_NAOSDK = "NAOSDK";

    // location services
    private LocationService outsideLocationService;
    private LocationService insideLocationService;

    protected PositionLogger logger = new PositionLogger();

    protected List<PositionListener> positionListenerList = new CopyOnWriteArrayList<PositionListener>();
    protected List<RegionListener> regionListenerList = new ArrayList<RegionListener>();
    protected List<StatusListener> statusListenerList = new ArrayList<StatusListener>();

    /**
     * Adds a listener to the provider.
     *
     * @param aListener The <code>PositionListener</code> listener instance.
     */
    public void addPositionListener(PositionListener aListener) {
        // Duplicates are ignored, so each listener gets each event once no matter how often it is
        // added.
        if (!positionListenerList.contains(aListener)) {
            positionListenerList.add(aListener);
        }
    }

    /**
     * Removes a listener to the provider.
     *
     * @param aListener The <code>PositionListener</code> listener instance.
     */
    public void removePositionListener(PositionListener aListener) {
        if (positionListenerList.contains(aListener)) {
            positionListenerList.remove(aListener);
        }
    }

    /**
     * Adds a region listener to the provider.
     *
     * @param aListener The <code>RegionListener</code> listener instance.
     */
    public void addRegionListener(RegionListener aListener) {
        if (!regionListenerList.contains(aListener)) {
            regionListenerList.add(aListener);
        }
    }

    /**
     * Removes a region listener to the provider.
     *
     * @param aListener The <code>RegionListener</code> listener instance.
     */
    public void removeRegionListener(RegionListener aListener) {
        if (regionListenerList.contains(aListener)) {
            regionListenerList.remove(aListener);
        }
    }

    /**
     * Adds a status listener to the provider.
     *
     * @param aListener The <code>StatusListener</code> listener instance.
     */
    public void addStatusListener(StatusListener aListener) {
        if (!statusListenerList.contains(aListener)) {
            statusListenerList.add(aListener);
        }
    }

    /**
     * Removes a status listener to the provider.
     *
     * @param aListener The <code>StatusListener</code> listener instance.
     */
    public void removeStatusListener(StatusListener aListener) {
        if (statusListenerList.contains(aListener)) {
            statusListenerList.remove(aListener);
        }
    }

    /**
     * Prepare the location service for indoor positioning.
     * Nothing is done if the public app key is empty.
     *
     * @param context Android context instance
     */
    public void init(Context context, String aPublicAppKey) {
        // With an empty or null key, no indoor service is created and all indoor calls below
        // become no-ops.
        if (!TextUtils.isEmpty(aPublicAppKey)) {
            // initialize inside location service
            insideLocationService = new LocationServiceTelmeno();
            // Listeners are attached before init so events raised during init reach this provider.
            insideLocationService.setPositionListener(this);
            insideLocationService.setRegionListener(this);
            insideLocationService.setStatusListener(this);
            insideLocationService.init(context, aPublicAppKey);
        }
    }

    /**
     * Synchronizes the data of the indoor location service.
     */
    public void synchronizeData() {
        if (insideLocationService != null) {
            insideLocationService.synchronizeData();
        }
    }

    /**
     * Initialize the Android location service that manages outdoor tracking.
     *
     * @param context Android context instance
     */
    public void initAndroidService(Context context) {
        // initialize outside location service
        outsideLocationService = new LocationServiceAndroid(context);
        outsideLocationService.setPositionListener(this);
        outsideLocationService.setRegionListener(this);
        outsideLocationService.setStatusListener(this);
        // The Android service gets a null key; only the indoor service uses one.
        outsideLocationService.init(context, null);
    }

    /**
     * Starts recording the position with the Android service.
     */
    public void startTrackingAndroid() {
        // Guards against double starts; a service that was never initialized is ignored.
        if (outsideLocationService != null && !outsideLocationService.isStarted()) {
            outsideLocationService.startTracking();
        }
    }

    /**
     * Stops recording the position with the Android service.
     */
    public void stopTrackingAndroid() {
        if (outsideLocationService != null && outsideLocationService.isStarted()) {
            outsideLocationService.stopTracking();
        }
    }

    /**
     * Starts recording the position with the indoor service.
     */
    public void startTracking() {
        if (insideLocationService != null && !insideLocationService.isStarted()) {
            insideLocationService.startTracking();
        }
    }

    /**
     * Returns the start state of indoor positioning (NaoSDk).
     *
     * @return <code>boolean</code>
     */
    public boolean isStarted() {
        boolean result = false;
        if (insideLocationService != null) {
            result = this.insideLocationService.isStarted();
        }
        return  result;
    }

    /**
     * Stops recording the position with the indoor service.
     */
    public void stopTracking() {
        if (insideLocationService != null && insideLocationService.isStarted()) {
            insideLocationService.stopTracking();
        }
    }

    /**
     * Returns start time of the last location acquisition session.
     *
     * @return The timestamp in milliseconds.
     */
    public long getSessionStartTime() {
        if (insideLocationService != null) {
            return insideLocationService.getSessionStartTime();
        } else {
            // 0 means there is no indoor service, not a session at the epoch.
            return 0;
        }
    }

    /**
     * Send log data of the indoor service.
     */
    public void sendLog() {
        if (insideLocationService != null) {
            insideLocationService.sendLog();
        }
    }

    /**
     * Returns the last position obtained via indoor positioning.
     *
     * @return Instance of <code>LocationCoordinate</code>
     */
    public LocationCoordinate getLastInsideLocation() {
        LocationCoordinate result = null;
        if (logger != null && !logger.getEntries().isEmpty()) {
            // Walks from the newest entry back so the most recent inside fix wins. Status and
            // marker entries have a null location and are skipped. Returns null when there is
            // none.
            for (int i = logger.getEntries().size() - 1; i >= 0; i--) {
                PositionLogger.Entry entry = logger.getEntries().get(i);
                if (entry != null) {
                    if (entry.location != null && entry.location.isInside()) {
                        result = entry.location;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the last position obtained via outdoor positioning.
     *
     * @return Instance of <code>LocationCoordinate</code>
     */
    public LocationCoordinate getLastOutsideLocation() {
        LocationCoordinate result = null;
        if (logger != null && !logger.getEntries().isEmpty()) {
            // Same newest-first walk as for inside fixes, keeping only outside ones.
            for (int i = logger.getEntries().size() - 1; i >= 0; i--) {
                PositionLogger.Entry entry = logger.getEntries().get(i);
                if (entry != null) {
                    if (entry.location != null && !entry.location.isInside()) {
                        result = entry.location;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Timer that feeds the test locations
     */
    private Timer testLocationTimer = null;

    /**
     * Stops the test provider.
     */
    public void stopTestProvider() {
        if (testLocationTimer != null) {
            testLocationTimer.cancel();
            testLocationTimer = null;
        }
    }

    /**
     * Starts the test provider.
     *
     * @param locationList     List of coordinates for testing
     * @param startInterval    Time (ms) between the start of the test and the first location call
     * @param callInterval     Time (ms) between location updates
     * @param insideZoneCoords List of coordinates that identify the area where the track is within.
     */
    public void startTestProvider(int startInterval, int callInterval, final List<LocationCoordinate> locationList,
                                  final List<List<LocationCoordinate>> insideZoneCoords) {
        startTestProvider(startInterval, callInterval, locationList, insideZoneCoords, false);
    }

    /**
     * Starts the test provider.
     *
     * @param locationList     List of coordinates for testing
     * @param startInterval    Time (ms) between the start of the test and the first location call
     * @param callInterval     Time (ms) between location updates
     * @param insideZoneCoords List of coordinates that identify the area where the track is within.
     * @param repeatMode       If <code>true</code> the test is repeated infinitely.
     */
    public void startTestProvider(int startInterval, int callInterval, final List<LocationCoordinate> locationList,
                                  final List<List<LocationCoordinate>> insideZoneCoords, final boolean repeatMode) {

        // Reports the service as available before the first fix, and this status is also logged.
        onUpdateStatus(LocationService.STATUS_AVAILABLE);

        // Only one test timer runs at a time; a new start replaces the old one instead of doubling
        // the feed.
        if (testLocationTimer != null) {
            testLocationTimer.cancel();
        }
        testLocationTimer = new Timer();
        // The timer thread runs this task, so listeners are called off the caller's thread; the
        // position listener list is copy-on-write and logger writes are synchronized. The task's own fields keep its
        // state between runs.
        testLocationTimer.scheduleAtFixedRate(new TimerTask() {

            private boolean firstPass = true;
            private int index = 0;
            private LocationCoordinate lastLocation;

            @Override
            public void run() {
                // Checked before reading so an empty list stops at once without repeat mode. In
                // repeat mode an empty list would reach get(0) and throw on the timer thread.
                if (index >= locationList.size()) {
                    if (repeatMode) {
                        index = 0;
                    } else {
                        // Cancelling from inside run() is allowed by Timer, and the field is set
                        // to null so a later startTestProvider starts fresh.
                        stopTestProvider();
                        return;
                    }
                }
                LocationCoordinate location = locationList.get(index);
                // Copies the source point so the fields set below never change the caller's list
                // entries when the list is replayed.
                LocationCoordinate realLocation = new LocationCoordinate(location);
                if (location.hasAltitude()) {
                    realLocation.setAltitude(location.getAltitude());
                } else {
                    // Points without altitude get a fixed altitude of 10 so every test fix carries
                    // one.
                    realLocation.setAltitude(10);
                }
                realLocation.setProviderName(LocationProvider.PROVIDER_TEST);
                realLocation.setTime(System.currentTimeMillis());
                realLocation.setTestProvider(true);
                // The inside flag comes only from the zone polygons, not from the source point, so
                // the same list can drive indoor and outdoor tests.
                realLocation.setInside(GeoHelper.isLocationInsideAreaList(location.getLatitudeOrY(),
                        location.getLongitudeOrX(),
                        insideZoneCoords));
                // The type change fires before the location update, so listeners know the mode
                // before they get the point. The first pass fires it once even without a previous
                // point; later passes fire only on an actual inside/outside flip.
                if (lastLocation != null && lastLocation.isInside() != realLocation.isInside()) {
                    onLocationTypeChange(realLocation.isInside());
                } else if (firstPass) {
                    onLocationTypeChange(realLocation.isInside());
                    firstPass = false;
                }
                onUpdateLocation(realLocation);
                lastLocation = realLocation;
                index++;
            }
        }, startInterval, callInterval);

    }

    @Override
    public void onUpdateLocation(LocationCoordinate aLocation) {
        // The logger stores a copy of the location before the listeners see it, so later changes
        // by a listener do not alter the log.
        if (logger != null) {
            synchronized (this) {
                logger.addLocation(aLocation);
            }
        }

        for (PositionListener positionListener : positionListenerList) {
            positionListener.onUpdateLocation(aLocation);
        }
    }

    @Override
    public void onLocationTypeChange(boolean isInside) {
        for (PositionListener positionListener : positionListenerList) {
            positionListener.onLocationTypeChange(isInside);
        }
    }

    @Override
    public void onRegionAlert(RegionAlert aRegionAlert) {
        for (RegionListener regionListener : regionListenerList) {
            regionListener.onRegionAlert(aRegionAlert);
        }
    }

    @Override
    public void onRegionZoneProximityChange(RegionZone aRegionZone) {
        for (RegionListener regionListener : regionListenerList) {
            regionListener.onRegionZoneProximityChange(aRegionZone);
        }
    }

    @Override
    public void onUpdateStatus(int aStatus) {
        if (logger != null) {
            synchronized (this) {
                logger.addStatus(aStatus);
            }
        }
        for (StatusListener statusListener : statusListenerList) {
            statusListener.onUpdateStatus(aStatus);
        }
    }

    @Override
    public void onServiceStatusChange(int aStatus) {
        for (StatusListener statusListener : statusListenerList) {
            statusListener.onServiceStatusChange(aStatus);
        }
    }

    /**
     * Returns the version number of the Telmeno SDK.
     *
     * @return The version number of the Telmeno SDK.
     */
    public String getNaoSDKVersion() {
        if (insideLocationService != null) {
            return insideLocationService.getVersion();
        } else {
            // null means no indoor service was created by init.
            return null;
        }
    }
}
