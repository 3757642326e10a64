package com.evmetia.sdk.location.manager;

/**
 * Interface for object that receive status and events updates.
 */
public interface StatusListener {

	/**
	 * This event is fired every time the positioning status is updated.
	 * @param aStatus New status value.
	 */
	public void onUpdateStatus(int aStatus);
	
	/**
	 * This event is fired every time the positioning service status change.
	 * @param aStatus New service status value.
	 */
	void onServiceStatusChange(int aStatus);
	
	
}
