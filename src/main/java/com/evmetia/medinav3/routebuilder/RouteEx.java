/*
 * Holds an ordered list of route legs plus a user value, with setters that return the same route
 * so calls can be chained. Legs go on the end or at a given index, and callers get the live list
 * back. compact folds neighbouring legs that meet at a waypoint and share a routing type,
 * getRequiredMapMode reduces the legs' routing types to a map mode string, and the dump methods
 * print every leg with a chosen line separator for plain logs or HTML.
 */
package com.evmetia.medinav3.routebuilder;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteEx implements Serializable {
    //region Properties
    private List<RouteLeg> legList = new ArrayList<>();
    protected RouteUser user = RouteUser.DEFAULT;
    //endregion

    //region Methods
    public void clear() {
        legList.clear();
    }

    public RouteEx addLeg(RouteLeg leg) {
        legList.add(leg);
        return this;
    }

    public RouteEx addLeg(RouteLeg leg, int position) {
        // List.add throws IndexOutOfBoundsException when position is below 0 or above the leg
        // count; a position equal to the count appends.
        legList.add(position, leg);
        return this;
    }

    public List<RouteLeg> getLegList() {
        // Hands out the backing list itself, so edits by callers and by compact show up on both
        // sides.
        return legList;
    }

    public RouteUser getUser() {
        return user;
    }

    public RouteEx setUser(RouteUser user) {
        this.user = user;
        return this;
    }

    /**
     * Numbers legs from 1, prints any routing value other than INTERNAL as EXTERNAL, and prints
     * any positioning value other than the three named ones as ANY.
     */
    private String dumpToString(String separator) {
        StringBuilder builder = new StringBuilder();

        builder.append("===========================================================================").append(separator);
        builder.append("ROUTE").append(separator);
        builder.append("user: ").append(getUser().toString()).append(separator);
        builder.append("===========================================================================").append(separator);
        int legIndex = 0;
        for (RouteLeg leg : legList) {
            builder.append("LEG: ").append(++legIndex).append(separator);
            builder.append("---------------------------------------------------------------------------").append(separator);
            builder.append("campus ID: ").append(leg.getCampusId()).append(separator);
            builder.append("start: ").append(leg.getStart()).append(separator);
            builder.append("destination: ").append(leg.getDestination()).append(separator);
            builder.append("destination is waypoint: ").append(leg.isDestinationWaypoint).append(separator);
            for (int c = 0; c < leg.waypointList.size(); c++) {
                builder.append("waypoint ").append(c + 1).append(": ").append(leg.waypointList.get(c)).append(separator);
            }
            builder.append("routing: ");
            if (leg.getRoutingType() == RouteLeg.TYPE_ROUTING_INTERNAL) {
                builder.append("INTERNAL");
            } else {
                builder.append("EXTERNAL");
            }
            builder.append(separator);
            builder.append("positioning: ");
            if (leg.getPositioningType() == RouteLeg.TYPE_POSITIONING_INSIDE) {
                builder.append("INSIDE");
            } else if (leg.getPositioningType() == RouteLeg.TYPE_POSITIONING_GPS) {
                builder.append("GPS");
            } else if (leg.getPositioningType() == RouteLeg.TYPE_POSITIONING_NETWORK) {
                builder.append("NETWORK");
            } else {
                builder.append("ANY");
            }
            builder.append(separator);
        }
        builder.append("===========================================================================").append(separator);

        return builder.toString();
    }

    public String dumpToString() {
        return dumpToString("\n");
    }

    public String dumpToHtmlString() {
        return dumpToString("<br>");
    }

    public void dump() {
        Log.d("", dumpToString());
    }

    public String getRequiredMapMode() {
        // A routing value matching neither constant sets no flag.
        boolean hasInternal = false, hasExternal = false;
        for (RouteLeg leg : getLegList()) {
            if (leg.getRoutingType() == RouteLeg.TYPE_ROUTING_INTERNAL) {
                hasInternal = true;
            } else if (leg.getRoutingType() == RouteLeg.TYPE_ROUTING_EXTERNAL) {
                hasExternal = true;
            }
        }

        // Outcomes: internal plus external gives both, internal only gives inside, and external
        // only gives both. With no recognised leg, for example an empty list, it logs the full
        // dump as an error and still returns both.
        String mapMode = "both";
        if (hasInternal && hasExternal) {
            mapMode = "both";
        } else if (hasInternal || hasExternal) {
            if (hasInternal) {
                mapMode = "inside";
            } else {
                mapMode = "both";
            }
        } else {
            Log.e("MEDINAV_SDK", "Can't determine route map mode for a route.");
            Log.e("MEDINAV_SDK", dumpToString());
        }
        return mapMode;
    }

    // Merges a leg ending at a waypoint into the following leg when both use the same routing type
    public void compact() {
        // i only moves on when no merge happens, so a chain folds completely. For example, A
        // (internal, ends at waypoint W1), B (internal, ends at waypoint W2) and C (internal, ends
        // at D) become one leg A with W1 and W2 appended and destination D. The bound is read
        // again on each pass because each removal shrinks the list.
        for (int i = 0; i < legList.size() - 1; ) {
            RouteLeg leg = legList.get(i);
            RouteLeg nextLeg = legList.get(i + 1);
            if (leg.isDestinationWaypoint && leg.getRoutingType() == nextLeg.getRoutingType()) {
                // Appends the waypoint object, not a coordinate. Only the destination fields come
                // from the next leg; start, campus, positioning and modality stay those of the
                // first leg.
                leg.waypointList.add(leg.destinationWaypoint);
                leg.setDestination(nextLeg.getDestination());
                leg.setDestinationMapId(nextLeg.getDestinationMapId());
                leg.isDestinationWaypoint = nextLeg.isDestinationWaypoint;
                leg.destinationWaypoint = nextLeg.destinationWaypoint;
                getLegList().remove(i + 1);
            } else {
                i++;
            }
        }
    }
    //endregion
}
