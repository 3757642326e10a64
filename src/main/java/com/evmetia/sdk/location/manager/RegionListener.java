package com.evmetia.sdk.location.manager;

import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.location.model.RegionZone;

/**
 * Interface for the class that receive updates about the current full 
 * regions and/or nearby.
 */
public interface RegionListener {

	/**
	 * Action taken when notifying the proximity to or away from a region
	 * or area.
	 * @param aRegionAlert Instance of <code>RegionAlert</code>
	 */
	void onRegionAlert(RegionAlert aRegionAlert);
	
	/**
	 * Action taken when the proximity to a region zone changes.
	 * @param aRegionZone Instance of <code>RegionZone</code>
	 */
	void onRegionZoneProximityChange(RegionZone aRegionZone);
	
}
