/*
 * Reports whether an outside route was calculated, handing over the direction helper's result when
 * it was.
 */
package com.evmetia.sdk.map.manager;

import com.evmetia.sdk.map.utils.GoogleDirectionHelper;

public interface OutsideNavigationEventListener {
	public void onOutsideRouteCalculated(GoogleDirectionHelper.DirectionResult direction);
	public void onOutsideRouteNotCalculated();
}
