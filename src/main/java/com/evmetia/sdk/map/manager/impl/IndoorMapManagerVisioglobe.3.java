package com.evmetia.sdk.map.manager.impl;
import android.text.TextUtils;
import android.util.Log;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.enums.FloorChangeType;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.enums.RouteAlgorithmType;
import com.evmetia.sdk.map.enums.RouteRequestType;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.visioglobe.libVisioMove.VgIRouteRequestType;
import com.visioglobe.libVisioMove.VgManeuverType;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgPositionToolbox;
import com.visioglobe.libVisioMove.VgPositionVector;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndoorMapManagerVisioglobe extends IndoorMapManager implements
                                                                 VgMySurfaceView.VgMySurfaceViewListener,
                                                                 VgMyLayerAndCameraListener,
                                                                 VgMyNavigationHelper.NearbyPlaceProvider
{
    private VgMyBasicApplicationController    mBasicAppController         = null;

    @Override
    public boolean drawRoute(Route route)
    {
        ////////////////////////////////////////////////////////////
        // Convert Route model into a routing request
        ////////////////////////////////////////////////////////////
        Boolean[] result = {false};
        SurfaceViewEventQuery<Boolean> querier = new SurfaceViewEventQuery<>(new Runnable()
        {
            private void drawRouteGL()
            {
                VgPositionToolbox positionToolbox = getPositionToolboxGL();
                // Clear the current route display
                mBasicAppController.clearRouteDisplay();
                // Clear the instruction displays
                mBasicAppController.clearInstructionDisplays();

                // Any request type other than FASTEST, including null, falls back to shortest.
                VgIRouteRequestType requestType = (route.getRouteRequestType() == RouteRequestType.FASTEST) ? VgIRouteRequestType.eFastest : VgIRouteRequestType.eShortest;

                mBasicAppController.getRoutingHelper().editRoutingRequestParameters().setMRequestType(requestType);

                // get if we should ignore short turns
                boolean ignoreShortTurns = route.doesIgnoreShortTurns();

                // lets set the configuration setting that does this
                CoreKit.config().put("VG_CONFIG_ROUTE_IGNORE_SHORT_TURNS", ignoreShortTurns);

                // lets fetch the route algorithm type
                RouteAlgorithmType routeAlgorithmType = route.getRouteAlgorithmType();

                // lets set the route algorithm type setting
                CoreKit.config().put("VG_CONFIG_ROUTE_ALGORITHM_TYPE", routeAlgorithmType.getType());

                // See if the waypoint was specified
                if(route.getWaypoint() != null)
                {
                    // See if we need to get a proxy route point (POI)
                    if(route.getWaypoint().getPlace() != null)
                    {

                        // Slot 1 is the waypoint, slot 0 the start and slot 7 the destination.
                        // These same slot numbers are used throughout this method.
                        mBasicAppController.setRoutePoint(1, route.getWaypoint().getPlace().getMapID());

                    }
                    else
                    {
                        // Make sure we can convert it
                        if(positionToolbox == null)
                        {
                            // Returning from the whole draw leaves result false. Route displays
                            // were already cleared above and config values already written, so a
                            // failed draw still leaves the map without a route.
                            result[0] = false;
                            return;
                        }

                        VgPosition waypoint;

                        waypoint = new VgPosition(
                                (double)route.getWaypoint().getLocation().getLongitude(),
                                (double)route.getWaypoint().getLocation().getLatitude(),
                                (double)route.getWaypoint().getLocation().getAltitude(),
                                (route.getWaypoint().getLocation().isUsingGeoCoordinates() ? positionToolbox.getGeoReferencedSRS(): positionToolbox.getSceneSRS()));

                        mBasicAppController.setRoutePoint(1, waypoint);

                    }
                }

                // Set the route parameters
                mBasicAppController.setAvoidStairs(route.isHandicappedAccessibleMode());

                // Set our start position
                if(route.getStart() != null)
                {
                    // A start place takes precedence over a start location. The location is only
                    // read when no place is set.
                    mBasicAppController.setRoutePoint(0, route.getStart().getMapID());
                }
                else
                {
                    // Make sure we specified a start location
                    if(route.getStartLocation() == null)
                    {
                        result[0] = false;
                        return;
                    }

                    // Make sure we can convert it
                    if(positionToolbox == null)
                    {
                        result[0] = false;
                        return;
                    }

                    VgPosition startLoc;

                    startLoc = new VgPosition(
                            (double)route.getStartLocation().getLongitude(),
                            (double)route.getStartLocation().getLatitude(),
                            (double)route.getStartLocation().getAltitude(),
                            (route.getStartLocation().isUsingGeoCoordinates() ? positionToolbox.getGeoReferencedSRS(): positionToolbox.getSceneSRS()));

                    mBasicAppController.setRoutePoint(0, startLoc);
                }

                // Set our destination
                if(route.getDestination() != null)
                {
                    mBasicAppController.setRoutePoint(7, route.getDestination().getMapID());
                }
                else
                {
                    // Make sure we specified a destination location
                    if(route.getDestinationLocation() == null)
                    {
                        result[0] = false;
                        return;
                    }

                    // Make sure we can convert it
                    if(positionToolbox == null)
                    {
                        result[0] = false;
                        return;
                    }

                    VgPosition destLoc;

                    // Parse the destination into a map point
                    destLoc = new VgPosition(
                            (double)route.getDestinationLocation().getLongitude(),
                            (double)route.getDestinationLocation().getLatitude(),
                            (double)route.getDestinationLocation().getAltitude(),
                            (route.getDestinationLocation().isUsingGeoCoordinates() ? positionToolbox.getGeoReferencedSRS() : positionToolbox.getSceneSRS()));

                    mBasicAppController.setRoutePoint(7, destLoc);
                }

                // Clear route
                route.getStepList().clear();
                route.getSegmentList().clear();

                // Make sure we're valid ...
                if(mBasicAppController.getVgNavigation() == null)
                {
                    result[0] = false;
                    return;
                }
                else
                {
                    buildRouteStepListGL(route);
                    // With no instructions there are no segments. The draw still reports success
                    // with empty lists.
                    if(!route.getStepList().isEmpty())
                    {
                        buildRouteSegmentListGL(route);

                        // Clear the floor changes
                        Log.d(Config.TAG, "REMOVING FLOOR CHANGES");

                        // Floor-change segments are removed in place, and the surviving segments
                        // are renumbered so their indexes stay contiguous from 0. i only advances
                        // when nothing was removed, because removal shifts the next element into
                        // slot i. The start and end instruction ranges of the survivors keep their
                        // original values, so the instructions of a removed floor change belong to
                        // no segment.
                        int i = 0;
                        while(i < route.getSegmentList().size())
                        {
                            RouteSegment segment = route.getSegmentList().get(i);
                            if(segment.isFloorChange())
                            {
                                route.getSegmentList().remove(i);
                            }
                            else
                            {
                                segment.setIndex(i);
                                i++;

                                // Log the segment
                                Log.d(Config.TAG, String.format("%d. Instruction %d..%d | [%s] -> [%s] | Floor %s | Time=%f | Dist=%f | %s", segment.getIndex(), segment.getStartInstructionIndex(), segment.getEndInstructionIndex(), segment.getStartPlace(), segment.getEndPlace(), segment.getFloorName(), segment.getDuration(), segment.getDistance(), segment.isFloorChange() ? "FLOOR CHANGE" : ""));
                            }
                        }
                    }
                    // Success is reported even when buildRouteStepListGL returned early because
                    // the application was missing. In that case the step list may be partial.
                    result[0] = true;
                }
            } // END drawRouteGL()

            // Draw the route, then redraw it without the waypoint if the route turns back on itself
            @Override
            public void run()
            {
                // Draw the route
                drawRouteGL();

                // If the draw was successful, see if the route goes back to the point it came from
                if(result[0] && route.getWaypoint() != null && !route.getWaypoint().isRegistrationWaypoint())
                {
                    boolean duplicate = false;
                    LocationCoordinate prevPrevPoint = null;
                    LocationCoordinate prevPoint = null;
                    for(RouteStep step : route.getStepList())
                    {
                        if(duplicate)
                        {
                            break;
                        }

                        for(LocationCoordinate pt : step.getPositionList())
                        {
                            // Only positions that differ from the previous one move the history
                            // forward. Repeated points inside a step or across step boundaries are
                            // ignored, so a point that merely repeats is not read as turning back.
                            if(prevPoint != null && (prevPoint.getLatitude() != pt.getLatitude() || prevPoint.getLongitude() != pt.getLongitude() || prevPoint.getAltitude() != pt.getAltitude()))
                            {
                                // A new point equal to the one before the previous one means the route turns back
                                if(prevPrevPoint != null && prevPrevPoint.getLatitude() == pt.getLatitude() && prevPrevPoint.getLongitude() == pt.getLongitude() && prevPrevPoint.getAltitude() == pt.getAltitude())
                                {
                                    duplicate = true;
                                    break;
                                }
                                prevPrevPoint = prevPoint;
                            }
                            prevPoint = pt;
                        }
                    }

                    // Indicate whether there was a duplicate of not
                    if(duplicate)
                    {
                        // Both lists are cleared before the second draw. drawRouteGL clears them
                        // too, but only after the route points are set, and it can return early
                        // before that.
                        route.getStepList().clear();
                        route.getSegmentList().clear();

                        // remove the waypoint
                        route.setWaypoint(null);

                        // Redraw the route without the waypoint
                        drawRouteGL();
                    }
                }
            } // END Runnable.run()
        }, result);
        // Wait for the result of the route calculation.
        Boolean eventResult = querier.getEventResult();

        // Notify listeners (if any)
        if (navigationEventListener != null)
        {
            if (eventResult.booleanValue())
            {
                navigationEventListener.onRouteCalculated();
            }
            else
            {
                navigationEventListener.onRouteNotCalculated();
            }
        }
        return eventResult.booleanValue();
    }

    /*****************************************************************************************
     * Helper Functions
     *****************************************************************************************/
    /**
     * Prepare steps shown in the routes panel
     */
    private void buildRouteStepListGL(Route route)
    {
        // Get the language
        String language = Locale.getDefault().getLanguage();
        int langID = VgMyNavigationHelper.getLangId(language);

        // The instruction count is read once. The later look-ahead at i+1 is bounded by it.
        long numInstructions = mBasicAppController.getVgNavigation().getNumInstructions();
        if (numInstructions > 0)
        {
            // Now we're going to prepare each of the steps ...
            for (long i = 0; i < numInstructions; i++)
            {

                VgINavigationInstructionConstRefPtr vgInstruction = mBasicAppController.getVgNavigation().getInstruction(i);
                RouteStep step = new RouteStep();

                // Positions
                List<LocationCoordinate> positionList = new ArrayList<LocationCoordinate>();
                List<LocationCoordinate> geoPositionList = new ArrayList<LocationCoordinate>();

                // grab the altitude
                double altitude = getLayerAltitudeByNameGL(vgInstruction.getLayer());
                int layerIndex = getLayerIndexFromLayerNameGL(vgInstruction.getLayer());
                // Each instruction's positions share the altitude and layer index of the
                // instruction's layer, not per-point values.
                Log.d(Config.TAG, "Instruction " + i + ", pos=" + vgPosToStringGL(vgInstruction.getPosition()) + ", layer=" + vgInstruction.getLayer() + ", layerIndex=" + layerIndex + ", layerAlt=" + altitude + ", height=" + vgInstruction.getHeight() + ", maneuver=" + vgInstruction.getManeuverType());

                // loop over all of the positions
                VgPositionVector positionVector = vgInstruction.getInstructionPositions();
                for (int j = 0; j < positionVector.size(); j++)
                {
                    // Grab the position
                    VgPosition vgPosition = positionVector.get(j);
                    // Null entries are skipped in both lists. The scene and geo lists therefore
                    // stay the same length and stay aligned by index.
                    if (vgPosition != null)
                    {
                        Log.d(Config.TAG, "  " + j + ". " + vgPosToStringGL(vgPosition));

                        // scene
                        LocationCoordinate coordinate = new LocationCoordinate();
                        coordinate.setLatitude(vgPosition.getMYOrLatitude());
                        coordinate.setLongitude(vgPosition.getMXOrLongitude());
                        coordinate.setAltitude(altitude);
                        coordinate.setLayerIndex(layerIndex);
                        coordinate.setUsingGeoCoordinates(vgPosition.getMSRS().isGeoReferenced());
                        coordinate.setInside(true);
                        positionList.add(coordinate);

                        // geo
                        vgPosition = convertSceneToLatLngPosGL(vgPosition);
                        coordinate = new LocationCoordinate();
                        coordinate.setLatitude(vgPosition.getMYOrLatitude());
                        coordinate.setLongitude(vgPosition.getMXOrLongitude());
                        coordinate.setAltitude(altitude);
                        coordinate.setLayerIndex(layerIndex);
                        coordinate.setUsingGeoCoordinates(vgPosition.getMSRS().isGeoReferenced());
                        coordinate.setInside(true);
                        geoPositionList.add(coordinate);

                    }
                }

                // and store all of the positions
                step.setPositionList(positionList);
                step.setGeoPositionList(geoPositionList);

                VgMyNavigationHelper.VgTranslatedInstruction translatedInstruction = new VgMyNavigationHelper.VgTranslatedInstruction();

                VgIApplication surfaceViewApplication = getSurfaceViewApplicationGL();
                // Without an application the rest of the instructions cannot be translated. The
                // build stops here, and earlier steps stay in the list while this one is dropped.
                if (surfaceViewApplication == null)
                {
                    return;
                }

                // Translate the instruction
                VgMyNavigationHelper.translateInstruction(
                        vgInstruction,
                        new VgINavigationConstRefPtr(mBasicAppController.getVgNavigation().get()),
                        translatedInstruction,
                        mBasicAppController.getMapModule(),
                        surfaceViewApplication,
                        langID,
                        null);

                // set the distance and used the one that Visioglobe has calculated
                step.setDistanceInstruction(vgInstruction.getLength());
                // Rounds the reported length up to the next multiple of 5, and an exact multiple
                // still gains a step. For example, 12.3 gives 15, 0 gives 5 and 10 gives 15. So a
                // displayed step distance is never 0.
                step.setDistance((int)(5.0 * (1.0 + Math.floor(step.getDistanceInstruction() / 5.0))));

                // set the duration and use the one that Visioglobe has calculated
                step.setDurationInstruction(vgInstruction.getDuration());
                // Same rounding on a 30 unit grid for the duration. For example, 45 gives 60 and 0
                // gives 30. So a displayed duration is never 0.
                step.setDuration((int)(30.0 * (1.0 + Math.floor(step.getDurationInstruction() / 30.0))));

                // now lets set the instruction pieces
                step.setBrief(replaceFloorFormattingInInstruction(translatedInstruction.mBrief));
                step.setInstruction(replaceFloorFormattingInInstruction(translatedInstruction.mMessage));

                step.setStepNumber((int) vgInstruction.getIndex());

                // Normally the maneuver type is a simple mapping
                int maneuverType = vgInstruction.getManeuverType().swigValue();

                // Going up or down is turned into a layer change when the outside layer is involved
                if (maneuverType == VgManeuverType.eVgManeuverTypeGoUp.swigValue()
                 || maneuverType == VgManeuverType.eVgManeuverTypeGoDown.swigValue())
                {
                    // Like to see the layer of this instruction that contains the maneuver
                    String currentLayer = vgInstruction.getLayer();

                    // A go-up or go-down maneuver is reported as a layer change when it starts on
                    // the "outside" layer or leads onto it. The comparison ignores case.
                    if (currentLayer.equalsIgnoreCase("outside"))
                    {
                        // The level change happens on the outside layer
                        maneuverType = VgManeuverType.eVgManeuverTypeChangeLayer.swigValue();
                        Log.e(Config.TAG, "  maneuver changed to "+VgManeuverType.eVgManeuverTypeChangeLayer.toString());
                    }

                    // Otherwise check whether the following instruction is on the outside layer
                    else if (i < (numInstructions-1) && mBasicAppController.getVgNavigation().getInstruction(i+1).getLayer().equalsIgnoreCase("outside"))
                    {

                        maneuverType = VgManeuverType.eVgManeuverTypeChangeLayer.swigValue();
                        Log.e(Config.TAG, "  maneuver changed to "+VgManeuverType.eVgManeuverTypeChangeLayer.toString());
                    }
                }

                // If the waypoint location is at a place, drop the waypoint placeholder
                if(route.getWaypoint() != null && route.getWaypoint().getLocation() != null)
                {

                    int mapId = getMapId();

                    MapDao mapDAO = new MapDao(mapId);

                    Venue venue = mapDAO.getVenueByMapId(mapId);
                    if(venue != null && mapDAO.getPlaceInVenueAtLocation(venue.getID(), route.getWaypoint().getLocation()) != null)
                    {
                        // Only the literal "at [%W]:" marker is shortened. Instructions without it
                        // are left unchanged.
                        step.setInstruction(step.getInstruction().replace("at [%W]:", "at:"));
                    }
                }

                step.setManeuver(ManeuverTypeEnum.fromInt(maneuverType));
                step.setFloorName(vgInstruction.getLayer());
                step.setLayerIndex(layerIndex);

                // Determine the floor change type from the turn modality..
                int turnModality = translatedInstruction.floorChangeMode;
                // floorChangeMode values 1 to 3 map to stairs, elevator and escalator. Any other
                // value, including 0, leaves the step without a floor change type.
                switch (turnModality)
                {
                    case 1:
                        step.setFloorChangeType(FloorChangeType.STAIRS);
                        break;

                    case 2:
                        step.setFloorChangeType(FloorChangeType.ELEVATOR);
                        break;

                    case 3:
                        step.setFloorChangeType(FloorChangeType.ESCALATOR);

                        break;
                    default:
                        step.setFloorChangeType(null);
                        break;
                }

                Log.d(Config.TAG, "  " + step.getInstruction());
                route.getStepList().add(step);
            }
        }
    }

    /**
     * Replaces every "floor [code]" with the floor's display name looked up in the current venue.
     * For example, "go to floor [L2]" becomes "go to Ground" if L2 is named Ground. If any code is
     * unknown or has an empty name, the untouched original text is returned and earlier
     * replacements are discarded.
     */
    private String replaceFloorFormattingInInstruction(String instruction)
    {
        // The search restarts from the beginning after each replacement. A floor name that itself
        // contains "floor [" would be found again.
        int position = instruction.indexOf("floor [");
        String result = instruction;
        while (position >= 0)
        {
            // See if we can find the other position
            int nextPos = result.indexOf("]", position);
            if (nextPos >= 0)
            {
                // See if we can find the floor code in the mapping
                String floorCode = result.substring(position + "floor [".length(), nextPos);
                String preText = result.substring(0, position);
                String postText = "";
                // nextPos always points inside the string here, so the text after "]" is always
                // taken. It is empty when "]" is the last character.
                if (nextPos < result.length())
                {
                    postText = result.substring(nextPos + 1);
                }

                // Get the floor
                Floor floor = null;

                int mapId = getMapId();
                MapDao mapDAO = new MapDao(mapId);

                Venue venue = mapDAO.getVenueByMapId(mapId);
                if(venue != null)
                {
                    floor = mapDAO.getFloorInVenueByMapId(venue.getID(), floorCode);
                }
                if (floor == null)
                {
                    return instruction;
                }

                // See if we have a valid name to display
                if (TextUtils.isEmpty(floor.getName()))
                {
                    return instruction;
                }

                // Formulate the result
                result = preText + floor.getName() + postText;
            }
            else
            {
                // No closing bracket, nothing more to replace
                break;
            }

            // Update indexs
            position = result.indexOf("floor [");
        }
        return result;
    }

    /**
     * A new segment starts whenever the layer index differs from the previous instruction's, or
     * the maneuver is a floor change. Each floor-change instruction gets its own segment even when
     * the layer repeats. currentFloorIndex starts at -1 so the first instruction always opens a
     * segment, unless its layer index is also -1.
     */
    private void buildRouteSegmentListGL(Route route)
    {
        // parse all of the instructions in order to build the segments
        int currentFloorIndex = -1;

        // Loop over all the instructions
        int segmentIndex = 0;

        for (int i = 0; i < mBasicAppController.getVgNavigation().getNumInstructions(); i++)
        {
            // grab the instruction
            VgINavigationInstructionConstRefPtr instruction = mBasicAppController.getVgNavigation().getInstruction(i);

            // See if this is a floor change
            float time = instruction.getTotalTime();
            int floorIndex = getLayerIndexFromLayerNameGL(instruction.getLayer());
            boolean isFloorChange = false;
            VgManeuverType maneuverType = instruction.getManeuverType();
            if (maneuverType == VgManeuverType.eVgManeuverTypeGoDown || maneuverType == VgManeuverType.eVgManeuverTypeGoUp || maneuverType == VgManeuverType.eVgManeuverTypeChangeLayer || maneuverType == VgManeuverType.eVgManeuverTypeChangeModality)
            {
                isFloorChange = true;
            }

            // See if we are a floor change of if we have a different floor
            if (floorIndex != currentFloorIndex || isFloorChange)
            {
                // Create a new segment
                RouteSegment segment = new RouteSegment();
                segment.setIndex(segmentIndex);
                segment.setStartInstructionIndex(i);
                segment.setFloorName(instruction.getLayer());
                segment.setLayerIndex(floorIndex);
                segment.setFloorChange(isFloorChange);
                segment.setTotalTime(time);

                // Add the segment
                route.getSegmentList().add(segment);

                // Update
                segmentIndex++;
                currentFloorIndex = floorIndex;
            }
        }

        // Attempt to calculate the distance and duration of each segment
        calculateRouteDistanceAndDurationPerSegment(route);

    }

    /**
     * Each segment spans from its start instruction to one before the next segment's start. The
     * last segment runs to the final instruction, so the ranges cover every instruction with no
     * overlap.
     */
    private void calculateRouteDistanceAndDurationPerSegment(Route route)
    {
        // Now we need to calculate the distance and stop positions of each segment. In order to do this, we need
        // to look at all of the instructions for a given segment.
        for (int i = 0; i < route.getSegmentList().size(); i++)
        {
            // Grab the segment
            RouteSegment segment = route.getSegmentList().get(i);
            int endInstructionIndex = 0;
            int startInstructionIndex = segment.getStartInstructionIndex();
            if (i == (route.getSegmentList().size() - 1))
            {
                // This is the last instruction, so the last instruction index is the index of the
                // last instruction
                endInstructionIndex = (int) (mBasicAppController.getVgNavigation().getNumInstructions() - 1);
            }
            else
            {
                // This is not the last instruction, so we need to find the index of the next segment (minus 1)
                RouteSegment nextSegment = route.getSegmentList().get(i + 1);
                // Consecutive segments always start at increasing instructions, so this end is
                // never before the segment's own start.
                endInstructionIndex = nextSegment.getStartInstructionIndex() - 1;
            }

            // Update the end position
            segment.setEndInstructionIndex(endInstructionIndex);

            // Now look through all of the instructions between the start and end to calculate
            // the distance and duration
            float dist = 0.0f;
            float duration = 0.0f;
            // The per-segment distance and duration sum the engine's raw values, not the rounded
            // step values.
            for (int j = startInstructionIndex; j <= endInstructionIndex; j++)
            {
                VgINavigationInstructionConstRefPtr step = mBasicAppController.getVgNavigation().getInstruction(j);

                // Update distance and time
                duration += step.getDuration();
                dist += step.getLength();
            }

            // Update dist and time
            segment.setDistance(dist);
            segment.setDuration(duration);

            // Now get the start and ending place
            String placeName;
            // The true flag asks for the place near the segment start and false for the place near
            // its end. An empty or null name is stored as "".
            placeName = getNearbyPlaceForInstructionGL(mBasicAppController.getVgNavigation().getInstruction(startInstructionIndex), true);
            if (TextUtils.isEmpty(placeName))
            {
                placeName = "";
            }
            segment.setStartPlace(placeName);

            placeName = getNearbyPlaceForInstructionGL(mBasicAppController.getVgNavigation().getInstruction(endInstructionIndex), false);
            if (TextUtils.isEmpty(placeName))
            {
                placeName = "";
            }
            segment.setEndPlace(placeName);

            Log.d(Config.TAG, String.format("%d. Instruction %d..%d | [%s] -> [%s] | Floor %s | Time=%f | Dist=%f | %s", segment.getIndex(), segment.getStartInstructionIndex(), segment.getEndInstructionIndex(), segment.getStartPlace(), segment.getEndPlace(), segment.getFloorName(), segment.getDuration(), segment.getDistance(), segment.isFloorChange() ? "FLOOR CHANGE" : ""));
        }
    }

    @Override
    public void gotoRouteInstruction(Route route, int index, boolean pAnimated)
    {
        // Default camera pitch is -70 degrees and altitude is 15.
        gotoRouteInstruction(route, index, -70.0, 15.0, pAnimated);
    }

    @Override
    public void gotoRouteInstruction( Route route, int index, double pPitch, boolean pAnimated )
    {
        gotoRouteInstruction( route, index, pPitch, 15.0, pAnimated );
    }

    @Override
    public void gotoRouteInstruction( final Route route, final int index, final double pPitch, final double pAltitude, final boolean pAnimated )
    {
        // Run on gl thread
        SurfaceViewEventQuery<Boolean> querier = new SurfaceViewEventQuery<>(new Runnable()
        {
            @Override
            public void run()
            {
                mBasicAppController.goToInstruction(index, pAnimated, pPitch, pAltitude);
                if (navigationEventListener != null)
                {
                    navigationEventListener.onRouteInstructionDisplay(index);
                }
            }
        });
        querier.runEvent();
    }
    
}
