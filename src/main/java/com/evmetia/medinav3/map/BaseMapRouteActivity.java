/*
 * Base for map activities that keeps the current multi-leg route, the index of the current leg,
 * and the route view mode. setRoute resets the leg index to -1, so a leg index must be set before
 * getInsideSegmentInstruction runs. That method reads the current leg's campus ID. It then builds
 * one segment's instruction text from place names found at the segment's start and end step
 * positions, falling back to the segment's own names. onPause stops any speech in progress.
 */
package com.evmetia.medinav3.map;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;

public abstract class BaseMapRouteActivity extends BaseLocationAwareActivity {

    //*************************************************************************
    // Constants

    final static int ROUTE_VIEW_STEP_BY_STEP = 1;
    final static int ROUTE_VIEW_PREVIEW = 2;


    //*************************************************************************
    // Fields
    
    int routeView = ROUTE_VIEW_STEP_BY_STEP;
    private RouteEx route = null;
    /**
     * -1 means no leg is selected yet.
     */
    private int routeCurrentLegIndex = -1;


    //*************************************************************************
    // Getters / Setters

    RouteEx getRoute() {
        return route;
    }

    void setRoute(RouteEx route) {
        this.route = route;
        // Resetting keeps an index from the previous route from pointing into the new route's
        // legs.
        this.routeCurrentLegIndex = -1;
    }

    int getRouteCurrentLegIndex() {
        return routeCurrentLegIndex;
    }

    void setRouteCurrentLegIndex(int routeCurrentLegIndex) {
        this.routeCurrentLegIndex = routeCurrentLegIndex;
    }


    //*************************************************************************
    // Methods

    String getInsideSegmentInstruction(Route route, int segmentIndex) {
        // segmentIndex must be a valid segment, and the current leg index must be 0 or more;
        // otherwise the list lookups throw IndexOutOfBoundsException.
        RouteSegment segment = route.getSegmentList().get(segmentIndex);
        // A new MapDao is created on each call, for the currently selected map.
        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        int venueId = getRoute().getLegList().get(getRouteCurrentLegIndex()).getCampusId();

        String destName = null;
        if (route.getDestination() != null) {
            destName = route.getDestination().getName();
        }

        if (destName == null) {
            Place place = dao.getPlaceInVenueAtLocation(venueId, route.getDestinationLocation());
            if (place != null) {
                destName = place.getName();
            }
        }

        String fromPlaceName = null;
        {
            // Looks up the place at the first position of the segment's start step, and falls back
            // to the segment's start place name.
            Place place = dao.getPlaceInVenueAtLocation(venueId,
                    route.getStepList().get(segment.getStartInstructionIndex()).getPositionList().get(0));
            if (place != null) {
                fromPlaceName = place.getName();
            } else {
                fromPlaceName = segment.getStartPlace();
            }
        }
        if (fromPlaceName == null) {
            // A fixed placeholder text is used when neither source gives a name.
            fromPlaceName = "NULL_2";
        }

        String toPlaceName = null;
        {
            RouteStep step = route.getStepList().get(segment.getEndInstructionIndex());
            // The end name comes from the last position of the segment's end step.
            int lastIndex = step.getPositionList().size() - 1;
            Place place = dao.getPlaceInVenueAtLocation(venueId, step.getPositionList().get(lastIndex));
            if (place != null) {
                toPlaceName = place.getName();
            } else {
                toPlaceName = segment.getEndPlace();
            }
        }
        if (toPlaceName == null) {
            toPlaceName = "NULL_3";
        }

        String result = "";
        if (segment.isFloorChange()) {
            result = fromPlaceName;
            // For a floor change, the floor comes from the next segment. Example: "Elevator A"
            // with a next segment on floor "Level 2" gives "Elevator A to floor Level 2". On the
            // last segment only the start name is returned.
            if (segmentIndex + 1 < route.getSegmentList().size()) {
                segment = route.getSegmentList().get(segmentIndex + 1);
                // When the floor is not found in the venue, the segment's raw floor name is shown
                // instead.
                Floor floor = dao.getFloorInVenueByMapId(venueId, segment.getFloorName());
                result += " to floor " + (floor != null ? floor.getName() : segment.getFloorName());
            }
        } else {
            // Example: the first segment gives "Go to Main Lobby"; a later one gives "From
            // Elevator A to Main Lobby".
            if(segment.getIndex()==0)
                result = "Go to "+toPlaceName;
            else
                result = "From " + fromPlaceName + " " + "To".toLowerCase() + " " + toPlaceName;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops spoken guidance so it doesn't continue while the activity is in the background.
        if (EvmetiaSdk.getSpeechHelper().isSpeaking()) {
            EvmetiaSdk.getSpeechHelper().stop();
        }
    }
}
