package com.evmetia.sdk.location.manager;

import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * Interface for object that receive regular position updates.
 */
public interface PositionListener {
	
	/**
	 * Executed at the end of a new position acquisition.
	 * @param aLocation Instance of <code>LocationCoordinate</code> with new 
	 * values.
	 */
	void onUpdateLocation(LocationCoordinate aLocation);
	
	/**
	 * Method called when the positioning source is changed.
	 * @param insideZone If <code>true</code> the device is inside the valid area.
	 */
	void onLocationTypeChange(boolean insideZone);
}
