// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRoutingSolver {
    private final VgIEngine mEngine;

    VgIRoutingSolver(VgIEngine engine) {
        mEngine = engine;
    }

    /** The node of a place of the map; invalid when the map has no such place. */
    public VgIRoutingNodeRefPtr getRoutingNode(String placeId) {
        VgIDatabase.Place place = mEngine.editDatabase().getPlace(placeId);
        if (place == null) {
            return new VgIRoutingNodeRefPtr(null, null, null);
        }
        return new VgIRoutingNodeRefPtr(new VgPosition(place.mPosition), place.mLayer, place.mModality);
    }

    /** The node at a position, on the layer whose height range holds its altitude (else the nearest one). */
    public VgIRoutingNodeRefPtr getRoutingNode(VgPosition position) {
        String layer = null;
        double best = Double.MAX_VALUE;
        for (VgLayerRefPtr l : mEngine.editLayerManager().getLayers()) {
            float[] height = mEngine.editDatabase().getLayerHeight(l.getName());
            double z = position.getMZOrAltitude();
            double d = z < height[0] ? height[0] - z : z > height[1] ? z - height[1] : 0;
            if (d < best) {
                best = d;
                layer = l.getName();
            }
        }
        return new VgIRoutingNodeRefPtr(new VgPosition(position), layer, null);
    }

    /** The connector (elevator, stairs...) of a layer nearest to a position, or null. */
    private VgIDatabase.Place getConnector(String layer, VgPosition near, boolean avoidStairs) {
        VgIDatabase.Place result = null;
        double best = Double.MAX_VALUE;
        for (VgIDatabase.Place place : mEngine.editDatabase().getPlaces()) {
            if (place.mModality == null || !place.mLayer.equals(layer)
                    || (avoidStairs && place.mModality.contains("stair"))) {
                continue;
            }
            double d = VgPositionToolbox.distance(near, place.mPosition);
            if (d < best) {
                best = d;
                result = place;
            }
        }
        return result;
    }

    /**
     * Computes the route through the destinations in order; between two layers it goes through
     * the nearest connector. The callback is told at once.
     */
    public void computeRoute(VgIRouteRequestParameters parameters) {
        VgIRouteCallback callback = parameters.mCallback != null ? parameters.mCallback.get() : null;
        if (parameters.mOrigin == null || !parameters.mOrigin.isValid() || parameters.mDestinations.isEmpty()) {
            if (callback != null) {
                callback.notifyRouteComputed(VgRouteRequestStatus.eError, null);
            }
            return;
        }
        VgIRoute route = new VgIRoute();
        VgIRoutingNodeRefPtr previous = parameters.mOrigin;
        route.mNodes.add(previous);
        for (VgIRoutingNodeRefPtr destination : parameters.mDestinations) {
            if (destination == null || !destination.isValid()) {
                if (callback != null) {
                    callback.notifyRouteComputed(VgRouteRequestStatus.eError, null);
                }
                return;
            }
            if (!destination.getLayerName().equals(previous.getLayerName())) {
                VgIDatabase.Place connector = getConnector(previous.getLayerName(), previous.mPosition, parameters.mAvoidStairs);
                VgPosition at = connector != null ? connector.mPosition : previous.mPosition;
                String modality = connector != null ? connector.mModality : "elevator";
                route.mNodes.add(new VgIRoutingNodeRefPtr(new VgPosition(at), previous.getLayerName(), modality));
                VgPosition arrival = new VgPosition(at);
                arrival.setMZOrAltitude(destination.mPosition.getMZOrAltitude());
                route.mNodes.add(new VgIRoutingNodeRefPtr(arrival, destination.getLayerName(), modality));
            }
            route.mNodes.add(destination);
            route.mDestinationIndexes.add(route.mNodes.size() - 1);
            previous = destination;
        }
        if (callback != null) {
            callback.notifyRouteComputed(VgRouteRequestStatus.eSuccess, new VgIRouteRefPtr(route));
        }
    }
}
