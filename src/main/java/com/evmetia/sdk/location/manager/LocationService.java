package com.evmetia.sdk.location.manager;

import android.content.Context;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.model.RegionAlert;

/**
 * Abstract class that defines the function calls for the various location 
 * services used by the app.
 */
public abstract class LocationService {
	
	/**
	 * The location service is not ready to work.
	 */
	public static final int STATUS_OUT_OF_SERVICE = 0;
	
	/**
	 * The location service partially works.
	 */
	public static final int STATUS_TEMPORARILY_UNAVAILABLE = 1;
	
	/**
	 * The location service fully works.
	 */
	public static final int STATUS_AVAILABLE = 2;
	
	/**
	 * The location service status is undefined.
	 */
	public static final int STATUS_UNDEFINED = -1;

	protected PositionListener positionListener = null;
	protected RegionListener regionListener = null;
	protected StatusListener statusListener = null;
	
	protected LocationCoordinate lastLocation = null;
	/**
	 * Starts as STATUS_UNDEFINED (-1) until a subclass reports a real status.
	 */
	protected int lastStatus =  STATUS_UNDEFINED;
	protected RegionAlert lastRegionAlert = null;
	
	protected boolean started = false;
	/**
	 * 0 until a session has started; LocationProvider also returns 0 when no indoor service
	 * exists.
	 */
	protected long sessionStartTime = 0;
	
	/**
	 * The <code>StatusListener</code> instance that gets status events.
	 * @param aStatusListener Instance of <code>StatusListener</code>
	 */
	public void setStatusListener(StatusListener aStatusListener) {
		// Only one listener per kind is held; a new setter call replaces the earlier one.
		statusListener = aStatusListener;
	}
	
	/**
	 * The <code>RegionListener</code> instance that gets region events.
	 * @param aRegionListener Instance of <code>RegionListener</code>
	 */
	public void setRegionListener(RegionListener aRegionListener) {
		regionListener = aRegionListener;
	}
	
	/**
	 * The <code>PositionListener</code> instance that gets location events.
	 * @param aPositionListener Instance of <code>PositionListener</code>
	 */
	public void setPositionListener(PositionListener aPositionListener) {
		positionListener = aPositionListener;
	}
	
	
	/**
	 * The last point where the position was set to the application.
	 * @return Instance of <code>LocationCoordinate</code>
	 */
	public LocationCoordinate getLastLocation() {
		return lastLocation;
	}
	
	/**
	 * Last availability status of the location service.
	 * @return The availability status
	 */
	public int getLastStatus() {
		return lastStatus;
	}
	
	/**
	 * Last registered location proximity event.
	 * @return Instance of <code>RegionAlert</code>
	 */
	public RegionAlert getLastRegionAlert() {
		return lastRegionAlert;
	}
	
	/**
	 * Whether or not the location manager is started.
	 * @return The value of the started flag.
	 */
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Sets the flag indicating if the service is started.
	 * @param aStarted If set to true the service is flagged as started, if set
	 * as false it is flagged as stopped.
	 */
	public void setStarted(boolean aStarted) {
		// The flag is only stored here; LocationProvider reads it to skip repeated start and stop
		// calls, so subclasses must keep it in step with the actual tracking state.
		started = aStarted;
	}
	
	/**
	 * Returns the start time of the current active session.
	 * @return The timestamp of the current active session start.
	 */
	public long getSessionStartTime() {
		return sessionStartTime;
	}
	
	/**
	 * Initialize the service.
	 * @param context The service caller (app) <code>Context</code> instance.
	 * @param aPublicAppKey Public key provided by the service system.
	 */
	public abstract void init(Context context, String aPublicAppKey);

	/**
	 * Synchronizes the service data.
	 */
	public abstract void synchronizeData();

	/**
	 * Returns the service version number.
	 * @return Version number.
	 */
	public abstract String getVersion();
	
	/**
	 * Set the battery saver mode.
	 * @param aLoadMode The mode type.
	 */
	public abstract void setPowerMode(boolean aLoadMode);
	
	/**
	 * Start the positioning.
	 */
	public abstract void startTracking();
	
	/**
	 * Stops the positioning.
	 */
	public abstract void stopTracking();
	
	/**
	 * Sends log data.
	 */
	public abstract void sendLog();
	
	/**
	 * Determines if the service is to be considered a test service.
	 * @return If it's a test service, the method returns true. otherwise
	 * false.
	 */
	public abstract boolean isTestProvider();

}
