/*
 * Passes each Android motion event from the map to one callback.
 */
package com.evmetia.sdk.map.manager;

import android.view.MotionEvent;

public interface MapInteractionEventListener {
	public void onMapAction(MotionEvent motionEvent);
}
