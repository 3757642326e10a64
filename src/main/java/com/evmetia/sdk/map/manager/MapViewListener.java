/*
 * Receives notice when the map drawing surface changes size or is destroyed.
 */
package com.evmetia.sdk.map.manager;

public interface MapViewListener {
	public void onSurfaceChanged(int width, int height);
	public void onSurfaceDestroyed();
}
