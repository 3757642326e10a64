/*
 * Receives navigation events: off-route state changes, the index of the displayed instruction, and
 * whether a route was calculated.
 */
package com.evmetia.sdk.map.manager;

public interface NavigationEventListener {
	public void onUserOffRoute(boolean isOffroute);
	public void onRouteInstructionDisplay(int routeInstructionIndex);
	public void onRouteCalculated();
	public void onRouteNotCalculated();
}
