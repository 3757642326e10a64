/*
 * Receives calls before and after a floor change, each given the old and new floor names.
 */
package com.evmetia.sdk.map.manager;

public interface MapFloorChangeEventListener {
	public void onBeforeFloorChange(String oldFloor, String newFloor);
	public void onAfterFloorChange(String oldFloor, String newFloor);
}
