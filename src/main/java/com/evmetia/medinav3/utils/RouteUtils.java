/*
 * Opens the route map activity for one leg of a route, and sets the app's selected map id to that
 * leg's map before starting the activity.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.content.Intent;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.sdk.core.model.Venue;

public class RouteUtils {
    public static void showRoute(Context context, RouteEx routeEx, int leg) {
        Intent intent = new Intent(context, App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY));

        intent.putExtra("route", routeEx);

        // With no last known location, the leg index and the route's required map mode are sent;
        // otherwise the mode is inside and no leg index is sent.
        if (LocationUtils.getLastLocation(context, true) == null) {
            intent.putExtra("routeLegIndex", leg);
            intent.putExtra("mapMode", routeEx.getRequiredMapMode());
        } else {
            intent.putExtra("mapMode", "inside");
        }

        // leg must be a valid index into the leg list; a leg with no venue keeps the currently
        // selected map.
        RouteLeg currentRouteLeg = routeEx.getLegList().get(leg);
        Venue currentVenue = currentRouteLeg.getVenue();
        int mapIdForLeg;

        if (currentVenue != null) {
            mapIdForLeg = currentVenue.getMapID();
        } else {
            mapIdForLeg = App.helper().getSelectedMapId();
        }

        App.helper().setSelectedMapId(mapIdForLeg);

        intent.putExtra("map_id", mapIdForLeg);

        context.startActivity(intent);
    }
}
