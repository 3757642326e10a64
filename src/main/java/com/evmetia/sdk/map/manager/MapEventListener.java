/*
 * Receives map loading events, from progress percentages with a message through success or a
 * numeric failure code, plus an update URL.
 */
package com.evmetia.sdk.map.manager;

public interface MapEventListener {
    public void onMapLoadingProgress(int percentage, String message);
	public void onMapLoaded();
    public void onMapSetup();
	public void onMapLoadFailure(int code);
	public void onMapUpdateAvailable(String mapUpdateUrl);
}
