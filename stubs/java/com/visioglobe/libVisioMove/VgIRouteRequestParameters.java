// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

public class VgIRouteRequestParameters {
    VgIRoutingNodeRefPtr mOrigin;
    VgIRoutingNodeRefPtrVector mDestinations = new VgIRoutingNodeRefPtrVector();
    VgIRouteDestinationsOrder mDestinationsOrder = VgIRouteDestinationsOrder.eInOrder;
    VgIRouteCallbackRefPtr mCallback;
    VgIRouteRequestType mRequestType = VgIRouteRequestType.eShortest;
    boolean mAvoidStairs;

    public void setMOrigin(VgIRoutingNodeRefPtr origin) {
        mOrigin = origin;
    }

    public void setMDestinations(VgIRoutingNodeRefPtrVector destinations) {
        mDestinations = destinations;
    }

    public void setMDestinationsOrder(VgIRouteDestinationsOrder order) {
        mDestinationsOrder = order;
    }

    public void setMCallback(VgIRouteCallbackRefPtr callback) {
        mCallback = callback;
    }

    public void setMRequestType(VgIRouteRequestType requestType) {
        mRequestType = requestType;
    }

    public void setMAvoidStairs(boolean avoidStairs) {
        mAvoidStairs = avoidStairs;
    }
}
