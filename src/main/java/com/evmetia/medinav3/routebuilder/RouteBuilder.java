package com.evmetia.medinav3.routebuilder;

import android.content.Context;
import android.text.TextUtils;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.model.Waypoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RouteBuilder
{
    public static final int OK = 0;
    private static final int ERR_MISSING_START_LOCATION = -1;
    private static final int ERR_MISSING_DESTINATION_LOCATION = -2;

    private final boolean BUILDING_EXIT = false;
    private final boolean BUILDING_ENTRANCE = true;

    private MapDao dao;

    private String startMapId;
    private LocationCoordinate startLocation;
    private String destinationMapId;
    private LocationCoordinate destinationLocation;
    private List<Waypoint> routeWaypointList;
    private int lastError;
    protected String mode = "driving";

    public LocationCoordinate getStart()
    {
        return this.startLocation;
    }

    public RouteBuilder addStart(LocationCoordinate start)
    {
        this.startLocation = start;
        return this;
    }

    public RouteBuilder addStart(Place place)
    {
        this.startLocation = place.getGeoLocation();
        this.startMapId = place.getMapID();
        return this;
    }

    public LocationCoordinate getDestination()
    {
        return this.destinationLocation;
    }

    public RouteBuilder addDestination(LocationCoordinate destination)
    {
        this.destinationLocation = destination;
        return this;
    }

    public RouteBuilder addDestination(Place place)
    {
        this.destinationLocation = place.getGeoLocation();
        this.destinationMapId = place.getMapID();
        return this;
    }

    public List<Waypoint> getWaypointList()
    {
        return this.routeWaypointList;
    }

    public RouteBuilder addWaypointList(List<Waypoint> waypointList)
    {
        this.routeWaypointList.clear();
        this.routeWaypointList.addAll(waypointList);

        return this;
    }

    public RouteBuilder()
    {
        this.routeWaypointList = new ArrayList<Waypoint>();
        this.lastError = OK;

        this.dao = new MapDao(App.helper().getSelectedMapId());
    }

    public int getLastError()
    {
        return this.lastError;
    }

    /**
     * Validates start and destination, then picks a strategy from the campus of each end: none,
     * same, different, or only one. A missing endpoint returns null and records a negative code in
     * lastError; callers should check getLastError when null comes back.
     */
    public RouteEx build()
    {
        RouteEx routeEx = new RouteEx();
        // Reset first so a previous failed build does not leak its error into this call.
        this.lastError = OK;

        // no starting location
        if (this.startLocation == null)
        {
            this.lastError = ERR_MISSING_START_LOCATION;
            return null;
        }

        // no destination location
        if (this.destinationLocation == null)
        {
            this.lastError = ERR_MISSING_DESTINATION_LOCATION;
            return null;
        }

        // get campid from location
        int startCampusId = getCampusIdForLocation(this.startLocation);
        int destCampusId = getCampusIdForLocation(this.destinationLocation);

        // there is no camp for both locations (outside to outside)
        if (startCampusId == -1 && destCampusId == -1)
        {
            // Routes without a campus keep only the waypoints that fall outside every venue
            // geofence, so indoor stops are never sent to the outside router.
            List<Waypoint> outsideWaypoints = getNonCampusLocations(this.routeWaypointList);
            return buildOutsideOutsideRoute(routeEx, this.startLocation, this.destinationLocation, outsideWaypoints);
        }

        // start is inside a building we should exit the building to the campus entrace from the entance/parking nearest to the destination
        // start is ouslide we should go to the building entrance nearst to the start and then pass to the destination
        // if you find an entrance/parking spot inside the point if in the destination else if it's on the start
        // there is waypoint nearest the entrance/parking inside the building if in the destination else if it's on the start

        // start or destination are inside campus
        if (startCampusId != -1 && destCampusId != -1)
        {
            if (startCampusId != destCampusId)
            {
                // from camp1 to camp2
                List<Integer> venuesInPath = new ArrayList<>();
                venuesInPath.add(startCampusId);
                venuesInPath.add(destCampusId);
                return buildMultiCampusRoute(routeEx, venuesInPath);
            }
            else
            {
                // inside to inside (same campus)
                return buildInsideCampusRoute(routeEx, startCampusId);
            }
        }

        // inside to outside (campus)
        if (startCampusId != -1)
        {
            return buildInsideOutsideRoute(routeEx, startCampusId);
        }

        // outside to inside (campus)
        if (destCampusId != -1)
        {
            return buildOutsideInsideRoute(routeEx, destCampusId);
        }

        // Unreachable in practice, since the four campus combinations above cover every case.
        return null;
    }

    private RouteEx buildOutsideOutsideRoute(RouteEx routeEx, LocationCoordinate start, LocationCoordinate destination, List<Waypoint> routesWaypoints)
    {
        // start with 0 missions aka leg
        int missionsCount = 0;

        // is there some waypoints?
        if (routesWaypoints != null)
            missionsCount = routesWaypoints.size();

        // we add 1 mission (aka leg)
        missionsCount += 1;

        // loop all missions
        for (int index = 0; index < missionsCount; index++)
        {
            LocationCoordinate missionStartLocation = null;
            LocationCoordinate missionDestinationLocation = null;
            boolean isWaypointLeg = false;

            // if it's the first leg
            if (index == 0)
            {
                missionStartLocation = start;
                // missionsCount is 1 only when there are no waypoints, so a null list is never
                // indexed here.
                if (missionsCount != 1)
                {
                    // load the first waypoint (if any)
                    missionDestinationLocation = routesWaypoints.get(0).getLocation();
                    isWaypointLeg = true;
                }
                else
                {
                    // or the final destination (if no waypoint)
                    missionDestinationLocation = destination;
                }
            }
            // end of trip
            else if (index == missionsCount - 1)
            {
                // load the last waypoint
                missionStartLocation = routesWaypoints.get(missionsCount - 2).getLocation();
                // load the final destination
                missionDestinationLocation = destination;
            }
            // between start and end
            else
            {
                // load the current waypoint
                missionStartLocation = routesWaypoints.get(index - 1).getLocation();
                // load the next waypoint destination
                missionDestinationLocation = routesWaypoints.get(index).getLocation();
                isWaypointLeg = true;
            }

            // build outside route (with directions) from the current start to the current destination
            RouteLeg routeLeg = buildOutsideLeg(missionStartLocation, missionDestinationLocation);
            // in case some problems the route won't be valid
            if (routeLeg.isValid())
            {
                // add the leg to the list
                routeLeg.isDestinationWaypoint = isWaypointLeg;
                if (isWaypointLeg)
                    routeLeg.destinationWaypoint = routesWaypoints.get(index);
                routeEx.getLegList().add(routeLeg);
            }
        }

        return routeEx;
    }

    /**
     * Builds the indoor part from the start to a building exit, then one outside leg from the
     * campus exit to the destination. The first parking or entrance waypoint, if any, replaces the
     * computed building exit.
     */
    private RouteEx buildInsideOutsideRoute(RouteEx routeEx, int venueId)
    {
        // the the nearest campus exit to the end of path
        LocationCoordinate campusExit = getCampusExternalEntrance(venueId, this.startLocation, this.destinationLocation);

        // crawl into the waypoint list to remove any parking
        LocationCoordinate parkingOrBuildingEntrance = null;
        // for index
        for (int index = 0; index < this.routeWaypointList.size(); index++)
        {
            // get the current waypoint location
            LocationCoordinate waypLocation = this.routeWaypointList.get(index).getLocation();
            // get the place at the waypoint location
            Place waypointPlace = dao.getPlaceInVenueAtLocation(venueId, waypLocation);

            // in case the place isn't from parkings or building entrance move to the next one
            if (waypointPlace != null &&
                    (PlaceLocationType.checkIsEntrance(waypointPlace.getLocationType()) ||
                    PlaceLocationType.checkIsParking(waypointPlace.getLocationType())))
            {
                // store the location to use it as the building exit
                parkingOrBuildingEntrance = waypLocation;

                // it has been removed from the wapoint list
                this.routeWaypointList.remove(index);

                Place recEntrance = getRecEntranceFromParking(waypointPlace);
                if (recEntrance != null)
                {
                    // With recommended entrances enabled, the parking's preferred entrance becomes
                    // the campus exit used by the outside leg.
                    campusExit = recEntrance.getGeoLocation();
                }
                break;
            }
        }

        // a parking or entrance waypoint is used as the building exit
        LocationCoordinate buildingExit = parkingOrBuildingEntrance;
        // otherwise get the building exit from start to destination (if building is not crossed it will be null)
        if (buildingExit == null)
            buildingExit = getBuildingTransition(venueId, this.startLocation, campusExit, BUILDING_EXIT);

        // no campus exit and no building exit
        if (campusExit == null && buildingExit == null)
        {
            List<Waypoint> outsideWaypoints = getNonCampusLocations(this.routeWaypointList);
            return buildOutsideOutsideRoute(routeEx, this.startLocation, this.destinationLocation, outsideWaypoints);
        }

        // no building exit?
        if (buildingExit == null)
        {
            RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, this.startLocation, campusExit, this.routeWaypointList);
            routeEx.getLegList().addAll(partialRouteEx.getLegList());
        }
        // campus and building exit at different location
        else if (campusExit != null && !campusExit.equalTo(buildingExit))
        {
            // Create leg from starting point to building exit
            RouteEx partialRouteEx1 = buildSingleCampusRoute(new RouteEx(), venueId, this.startLocation, buildingExit, this.routeWaypointList);
            routeEx.getLegList().addAll(partialRouteEx1.getLegList());

            // Create leg from building exit to campus exit
            RouteEx partialRouteEx2 = buildSingleCampusRoute(new RouteEx(), venueId, buildingExit, campusExit, new ArrayList<Waypoint>());
            if (!partialRouteEx2.getLegList().isEmpty())
                routeEx.getLegList().addAll(partialRouteEx2.getLegList());
        }
        // no campus exit or campus and building exit at same location
        else
        {
            RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, this.startLocation, buildingExit, this.routeWaypointList);
            routeEx.getLegList().addAll(partialRouteEx.getLegList());

            // Set campus exit as building exit as it is the same location
            campusExit = buildingExit;
        }

        // build outisde route from campus exit to destination
        RouteLeg routeLeg = buildOutsideLeg(campusExit, this.destinationLocation);
        // in case some problems the route won't be valid
        if (routeLeg.isValid())
        {
            // add the leg to the list
            routeEx.getLegList().add(routeLeg);
        }

        return routeEx;
    }

    /**
     * Map ids are only meaningful at the original start or destination; inner points pass null.
     * Routing and positioning types are set only on a valid leg.
     */
    private RouteLeg buildInsideLeg(int venueId, LocationCoordinate start, String startMapId, LocationCoordinate destination, String destinationMapId)
    {
        RouteLeg routeLeg = new RouteLeg();

        routeLeg.setCampusId(venueId);
        routeLeg.setStart(start);
        routeLeg.setStartMapId(startMapId);
        routeLeg.setDestination(destination);
        routeLeg.setDestinationMapId(destinationMapId);

        if (routeLeg.isValid())
        {
            // set the routing type
            routeLeg.setRoutingType(this.getInsideLegRoutingType());
            // set the positioning type
            routeLeg.setPositioningType(this.getInsideLegPositioningType());
        }

        return routeLeg;
    }

    /**
     * Outside legs carry the travel mode (default "driving") and use outside routing and
     * positioning types.
     */
    private RouteLeg buildOutsideLeg(LocationCoordinate start, LocationCoordinate destination)
    {
        RouteLeg routeLeg = new RouteLeg();

        routeLeg.setModalityType(this.getMode());
        routeLeg.setStart(start);
        routeLeg.setDestination(destination);

        if (routeLeg.isValid())
        {
            // set the routing type
            routeLeg.setRoutingType(this.getOutsideLegRoutingType());
            // set the positioning type
            routeLeg.setPositioningType(this.getOutsideLegPositioningType());
        }

        return routeLeg;
    }

    /**
     * Mirror of the inside-outside case: an outside leg to the campus or building entrance, then
     * indoor legs to the destination. A parking waypoint's recommended entrance is attached as an
     * extra waypoint on the outside leg instead of replacing the entrance.
     */
    private RouteEx buildOutsideInsideRoute(RouteEx routeEx, int venueId)
    {
        // the the nearest campus exit to the end of path
        LocationCoordinate campusExit = getCampusExternalEntrance(venueId, this.startLocation, this.destinationLocation);

        List<Waypoint> extraWaypoints = new ArrayList<>();

        // crawl into the waypoint list to remove any parking
        LocationCoordinate parkingOrBuildingEntrance = null;
        // for index
        for (int index = 0; index < this.routeWaypointList.size(); index++)
        {
            // get the current waypoint location
            LocationCoordinate waypLocation = this.routeWaypointList.get(index).getLocation();
            // get the place at the waypoint location
            Place waypointPlace = dao.getPlaceInVenueAtLocation(venueId, waypLocation);

            // in case the place isn't from parkings or building entrance move to the next one
            if (waypointPlace != null &&
                    (PlaceLocationType.checkIsEntrance(waypointPlace.getLocationType()) ||
                            PlaceLocationType.checkIsParking(waypointPlace.getLocationType())))
            {
                // store the location to use it as the building entrance
                parkingOrBuildingEntrance = waypLocation;

                // it has been removed from the wapoint list
                this.routeWaypointList.remove(index);

                Place recEntrance = getRecEntranceFromParking(waypointPlace);
                if (recEntrance != null)
                {
                    extraWaypoints.add(new Waypoint(recEntrance));
                }
                break;
            }
        }

        // a parking or entrance waypoint is used as the building entrance
        LocationCoordinate buildingEntrance = parkingOrBuildingEntrance;
        // otherwise get the buidling entrance (if building is not crossed it will be null)
        if (buildingEntrance == null)
            buildingEntrance = getBuildingTransition(venueId, campusExit, this.destinationLocation, BUILDING_ENTRANCE);

        // Neither transition found, so the whole trip is treated as outside to outside.
        if (campusExit == null && buildingEntrance == null)
        {
            List<Waypoint> outsideWaypoints = getNonCampusLocations(this.routeWaypointList);
            return buildOutsideOutsideRoute(routeEx, this.startLocation, this.destinationLocation, outsideWaypoints);
        }

        // no campus exit?
        if (campusExit == null)
        {
            RouteLeg leg = buildOutsideLeg(this.startLocation, buildingEntrance);
            if (!extraWaypoints.isEmpty())
                leg.setWaypointList(extraWaypoints);

            // in case some problems the route won't be valid
            if (leg.isValid())
            {
                // add the leg to the list
                routeEx.getLegList().add(leg);
            }
        }
        // campus and building exit at different location
        else if (buildingEntrance != null && !buildingEntrance.equalTo(campusExit))
        {
            // build outside route (with directions) from the current start to the campus exit
            RouteLeg outsideRouteLeg = buildOutsideLeg(this.startLocation, campusExit);
            // in case some problems the route won't be valid
            if (outsideRouteLeg.isValid())
            {
                // add the leg to the list
                routeEx.getLegList().add(outsideRouteLeg);
            }

            // build inside route from campusExit to buildingEntrance
            RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, campusExit, buildingEntrance, this.routeWaypointList);
            if (!partialRouteEx.getLegList().isEmpty())
                routeEx.getLegList().addAll(partialRouteEx.getLegList());
        }
        // no building entrance or campus and building entrance at same location
        else
        {
            // build outside route (with directions) from the current start to the campus exit
            RouteLeg outsideRouteLeg = buildOutsideLeg(this.startLocation, campusExit);
            // in case some problems the route won't be valid
            if (outsideRouteLeg.isValid())
            {
                // add the leg to the list
                routeEx.getLegList().add(outsideRouteLeg);
            }

            // Set building entrance as campus exit as it is the same location
            buildingEntrance = campusExit;
        }

        // Create inside leg with waypoints
        RouteEx partialRouteEx2 = buildSingleCampusRoute(new RouteEx(), venueId, buildingEntrance, this.destinationLocation, this.routeWaypointList);
        routeEx.getLegList().addAll(partialRouteEx2.getLegList());

        return routeEx;
    }

    /**
     * Splits start→waypoints→destination into indoor legs, same leg scheme as the outside version.
     * Unlike it, a null waypoint list leaves the first leg without a destination, which then fails
     * isValid and yields no legs.
     */
    private RouteEx buildSingleCampusRoute(RouteEx routeEx, int venueId, LocationCoordinate start, LocationCoordinate destination, List<Waypoint> routesWaypoints)
    {
        // start with 0 missions aka leg
        int missionsCount = 0;

        // is there some waypoints?
        if (routesWaypoints != null)
            missionsCount = routesWaypoints.size();

        // we add 1 mission (aka leg)
        missionsCount += 1;

        // loop all missions
        for (int index = 0; index < missionsCount; index++)
        {
            LocationCoordinate missionStartLocation = null;
            LocationCoordinate missionDestinationLocation = null;
            boolean isWaypointLeg = false;

            // if it's the first leg
            if (index == 0)
            {
                missionStartLocation = start;
                if (routesWaypoints != null)
                {
                    if (!routesWaypoints.isEmpty())
                    {
                        // load the first waypoint (if any)
                        missionDestinationLocation = routesWaypoints.get(0).getLocation();
                        isWaypointLeg = true;
                    }
                    else
                    {
                        // or the final destination (if no waypoint)
                        missionDestinationLocation = destination;
                    }
                }
            }
            // end of trip
            else if (index == missionsCount - 1)
            {
                // load the last waypoint
                missionStartLocation = routesWaypoints.get(missionsCount - 2).getLocation();
                // load the final destination
                missionDestinationLocation = destination;
            }
            // between start and end
            else
            {
                // load the current waypoint
                missionStartLocation = routesWaypoints.get(index - 1).getLocation();
                // load the next waypoint destination
                missionDestinationLocation = routesWaypoints.get(index).getLocation();
                isWaypointLeg = true;
            }

            // set start and destination mapId where required
            String missionStartMap = null;
            // The start map id applies only to the leg starting exactly at the route start, so
            // floor or map context is not copied onto waypoint legs.
            if (startMapId != null && missionStartLocation != null && missionStartLocation.equalTo(this.startLocation))
                missionStartMap = startMapId;
            String missionDestinationMap = null;
            if (missionDestinationLocation != null && destinationMapId != null && missionDestinationLocation.equalTo(this.destinationLocation))
                missionDestinationMap = destinationMapId;

            // build inside route from start to destination (both points are inside same campus)
            RouteLeg routeLeg = buildInsideLeg(venueId, missionStartLocation, missionStartMap, missionDestinationLocation, missionDestinationMap);
            // in case some problems the route won't be valid
            if (routeLeg.isValid())
            {
                // add the leg to the list
                routeLeg.isDestinationWaypoint = isWaypointLeg;
                if (isWaypointLeg)
                    routeLeg.destinationWaypoint = routesWaypoints.get(index);
                routeEx.getLegList().add(routeLeg);
            }
        }

        return routeEx;
    }

    /**
     * Walks the venue ids in order: indoor route out of the first campus, an outside route between
     * each pair, and an indoor route into the last. Waypoints are split per campus by geofence,
     * and the outside hop gets only waypoints outside every campus.
     */
    private RouteEx buildMultiCampusRoute(RouteEx routeEx, List<Integer> venueIds)
    {
        for (int index = 0; index < venueIds.size() - 1; index++)
        {
            // get the current campus id
            int venueId = venueIds.get(index);

            // get the waypoints for the campus
            List<Waypoint> campuWaypoints = getCampusLocations(venueId, this.routeWaypointList);

            // first leg building internal route
            if (index == 0)
            {
                // get the the nearest campus exit to the end of path
                LocationCoordinate campusExit = getCampusExternalEntrance(venueId, this.startLocation, this.destinationLocation);

                // no campus exit?
                if (campusExit == null)
                    campusExit = getBuildingTransition(venueId, this.startLocation, campusExit, BUILDING_EXIT);

                // Create inside leg with waypoints
                RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, this.startLocation, campusExit, campuWaypoints);
                routeEx.getLegList().addAll(partialRouteEx.getLegList());
            }
            else
            {
                // Middle campuses get empty coordinates as entry and exit; with the current
                // two-venue call from build this branch is never reached.
                LocationCoordinate entranceLocation = new LocationCoordinate();
                LocationCoordinate exitLocation = new LocationCoordinate();

                // build the trip from the entrance to the exit of the campus
                RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, entranceLocation, exitLocation, campuWaypoints);
                routeEx.getLegList().addAll(partialRouteEx.getLegList());
            }

            // next campus id
            int nextVenueId = venueIds.get(index + 1);

            // start the outside route
            List<Waypoint> extCampuWaypoints = getNonCampusLocations(this.routeWaypointList);

            // get the the nearest campus exit to the end of path
            LocationCoordinate currentCampusExit = getCampusExternalEntrance(venueId, this.startLocation, this.destinationLocation);
            if (currentCampusExit == null)
                currentCampusExit = getBuildingTransition(venueId, this.startLocation, this.destinationLocation, BUILDING_EXIT);

            LocationCoordinate nextCampusEntrance = getCampusExternalEntrance(nextVenueId, this.startLocation, this.destinationLocation);
            if (nextCampusEntrance == null)
                nextCampusEntrance = getBuildingTransition(nextVenueId, currentCampusExit, this.destinationLocation, BUILDING_ENTRANCE);

            // build the trip from the exit to the entrance of the next campus
            RouteEx partialRouteEx = buildOutsideOutsideRoute(new RouteEx(), currentCampusExit, nextCampusEntrance, extCampuWaypoints);
            routeEx.getLegList().addAll(partialRouteEx.getLegList());
        }

        // last leg inside the destination campus
        // get the campus id
        int venueId = venueIds.get(venueIds.size() - 1);

        // get the waypoints for the campus
        List<Waypoint> campuWaypoints = getCampusLocations(venueId, this.routeWaypointList);

        // get the the nearest campus entrance to the end of path
        LocationCoordinate campusEntrance = getCampusExternalEntrance(venueId, this.startLocation, this.destinationLocation);
        if (campusEntrance == null)
            campusEntrance = getBuildingTransition(venueId, this.startLocation, this.destinationLocation, BUILDING_ENTRANCE);
        LocationCoordinate campusStart = campusEntrance;
        LocationCoordinate campusDestination = this.destinationLocation;

        // build inside route from campusEntrance to the destination (both points are inside same campus)
        RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, campusStart, campusDestination, campuWaypoints);
        routeEx.getLegList().addAll(partialRouteEx.getLegList());

        return routeEx;
    }

    /**
     * Same-campus routing. When both ends are in buildings, or neither is, a single indoor route
     * is enough; only a crossing between open ground and a building needs a transition point.
     */
    private RouteEx buildInsideCampusRoute(RouteEx routeEx, int venueId)
    {
        // get the building id for start and destination
        int startBuildingId = getBuildingIdForLocation(venueId, this.startLocation);
        int destBuildingId = getBuildingIdForLocation(venueId, this.destinationLocation);

        // both locations are in open areas of the campus or both are inside buildings?
        if (((startBuildingId == -1 && destBuildingId == -1) || (startBuildingId != -1 && destBuildingId != -1)))
        {
            // in the same building or inside an open space
            return buildSingleCampusRoute(routeEx, venueId, this.startLocation, this.destinationLocation, this.routeWaypointList);
        }

        LocationCoordinate enterBuildingAt = null;

        // waypoints of the leg up to the building entrance/exit
        List<Waypoint> waypList = new ArrayList<>();

        // crawl into the waypoint list to remove any parking
        // for index
        for (int index = 0; index < this.routeWaypointList.size(); index++)
        {
            // get the current waypoint location
            LocationCoordinate waypLocation = this.routeWaypointList.get(index).getLocation();
            // get the place at the waypoint location
            Place waypointPlace = dao.getPlaceInVenueAtLocation(venueId, waypLocation);

            // in case the place isn't from parkings or building entrance move to the next one
            if (waypointPlace != null &&
                    (PlaceLocationType.checkIsEntrance(waypointPlace.getLocationType()) ||
                            PlaceLocationType.checkIsParking(waypointPlace.getLocationType())))
            {
                // store the location to enter or exit the building there
                enterBuildingAt = waypLocation;

                // it has been removed from the wapoint list
                this.routeWaypointList.remove(index);

                Place recEntrance = getRecEntranceFromParking(waypointPlace);
                if (recEntrance != null)
                {
                    waypList.add(new Waypoint(recEntrance));
                }
                break;
            }
        }

        // Without such a waypoint, the entrance of whichever end is in a building is used, nearest
        // to that end.
        if (enterBuildingAt == null)
        {
            // get the nearest building entrance to start or to the end
            if (startBuildingId == -1)
                enterBuildingAt = getNearestEntrance(venueId, destBuildingId, this.destinationLocation);
            else if (destBuildingId == -1)
                enterBuildingAt = getNearestEntrance(venueId, startBuildingId, this.startLocation);
        }

        RouteEx partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, this.startLocation, enterBuildingAt, waypList);

        for (RouteLeg routeLeg : partialRouteEx.getLegList())
        {
            // get the place at the waypoint location
            Place waypointPlace = dao.getPlaceInVenueAtLocation(venueId, routeLeg.getDestination());
            if (waypointPlace != null)
                routeLeg.setDestinationWaypoint(new Waypoint(waypointPlace));
        }

        // Create leg from starting point to building entrance/exit location
        routeEx.getLegList().addAll(partialRouteEx.getLegList());

        // Create leg from building entrance/exit to the destination
        partialRouteEx = buildSingleCampusRoute(new RouteEx(), venueId, enterBuildingAt, this.destinationLocation, this.routeWaypointList);
        routeEx.getLegList().addAll(partialRouteEx.getLegList());

        return routeEx;
    }

    /**
     * Removes legs whose start equals their destination. The index advances only when nothing is
     * removed, so consecutive empty legs are all caught.
     */
    private void removeEmptyLegs(List<RouteLeg> routeLegs)
    {
        // loop across the legs
        for (int index = 0; index < routeLegs.size();)
        {
            // get the current leg
            RouteLeg routeLeg = routeLegs.get(index);

            // are the start and destination location the same place?
            if (routeLeg.startLocation.equalTo(routeLeg.destinationLocation))
            {
                // the leg is basically empty because it has the same start and destination
                routeLegs.remove(index);
            }
            else
                index++;
        }
    }

    /**
     * Returns the waypoints inside the geofence of the venue with this id; an unknown id or a
     * venue without geofence gives an empty list.
     */
    private List<Waypoint> getCampusLocations(int venueId, List<Waypoint> fullList)
    {
        List<Waypoint> campusLocations = new ArrayList<>();

        // get the list of venues to find the one with requested id
        List<Venue> venueList = dao.getVenues();

        Venue requestedVenue = null;

        for (Venue dbVenue : venueList)
        {
            // campus id?
            if (dbVenue.getID() == venueId)
            {
                requestedVenue = dbVenue;
                break;
            }
        }

        if (requestedVenue != null)
        {
            // we start from the available waypoints
            List<Waypoint> pathWaypoints = fullList;

            // get current campus geofence
            List<LocationCoordinate> campusGeofence = requestedVenue.getGeofence();
            if (campusGeofence != null && !campusGeofence.isEmpty())
            {
                // for each available waypoints
                for (Waypoint dbWaypoint : pathWaypoints)
                {
                    // is it inside the campus?
                    LocationCoordinate waypointLocation = dbWaypoint.getLocation();
                    if (GeoHelper.isLocationInsideArea(waypointLocation.getLatitude(), waypointLocation.getLongitude(), campusGeofence))
                        // add it to the full list
                        campusLocations.add(dbWaypoint);
                }
            }
        }

        return campusLocations;
    }

    /**
     * A waypoint is kept only if no venue geofence contains it; venues without a geofence never
     * exclude anything.
     */
    private List<Waypoint> getNonCampusLocations(List<Waypoint> fullList)
    {
        List<Waypoint> noncampusLocations = new ArrayList<>();

        // get the list of venues
        List<Venue> venueList = dao.getVenues();

        // we start from the available waypoints list
        List<Waypoint> pathWaypoints = fullList;

        // for each available waypoints
        for (Waypoint dbWaypoint : pathWaypoints)
        {
            // is it inside any campus?
            LocationCoordinate waypointLocation = dbWaypoint.getLocation();
            boolean isWaypointInsideCampus = false;
            for (Venue dbVenue : venueList)
            {
                // get current campus geofence
                List<LocationCoordinate> campusGeofence = dbVenue.getGeofence();
                if (campusGeofence != null && !campusGeofence.isEmpty())
                {
                    if (GeoHelper.isLocationInsideArea(waypointLocation.getLatitude(), waypointLocation.getLongitude(), campusGeofence))
                    {
                        isWaypointInsideCampus = true;
                        break;
                    }
                }
            }
            if (!isWaypointInsideCampus)
                // add it to the full list
                noncampusLocations.add(dbWaypoint);
        }

        return noncampusLocations;
    }

    private int getCampusIdForLocation(LocationCoordinate location)
    {
        // get the list of venues
        List<Venue> venueList = dao.getVenues();

        // for each campus
        for (Venue dbVenue : venueList)
        {
            // get current campus geofence
            List<LocationCoordinate> campusGeofence = dbVenue.getGeofence();
            if (campusGeofence != null && !campusGeofence.isEmpty())
            {
                    // return the campus id if the location is inside its geofence
                    if (GeoHelper.isLocationInsideArea(location.getLatitude(), location.getLongitude(), campusGeofence))
                        return dbVenue.getID();
            }
        }

        return -1;
    }

    /**
     * Picks the entrance of the building that contains one end. If both ends are in buildings,
     * isEntrance chooses the destination building (true) or the start building (false). Both ends
     * in the same building, or neither in a building, gives null.
     */
    private LocationCoordinate getBuildingTransition(int venueId, LocationCoordinate start, LocationCoordinate destination, boolean isEntrance)
    {
        // get the id of the building containing the location
        int startBuldingId = getBuildingIdForLocation(venueId, start);
        int destBuildingId = getBuildingIdForLocation(venueId, destination);

        // no building at all?
        if (startBuldingId == -1 && destBuildingId == -1)
            return null;

        LocationCoordinate bestEntrance = null;

        if (startBuldingId == -1)
            bestEntrance = getNearestEntrance(venueId, destBuildingId, destination);
        else if (destBuildingId == -1)
            bestEntrance = getNearestEntrance(venueId, startBuldingId, start);
        else if (startBuldingId != destBuildingId)
        {
            if (isEntrance)
                bestEntrance = getNearestEntrance(venueId, destBuildingId, destination);
            else
                bestEntrance = getNearestEntrance(venueId, startBuldingId, start);
        }

        return bestEntrance;
    }

    /**
     * Returns the id of the first building in the venue whose geofence holds the location, or -1
     * for a null location, venue -1, or no match.
     */
    private int getBuildingIdForLocation(int venueId, LocationCoordinate location)
    {
        List<LocationCoordinate> geofence = null;

        if (location != null && venueId != -1)
        {
            List<Building> buildingList = dao.getBuildingsForVenue(venueId);
            for (Building building : buildingList)
            {
                geofence = building.getGeofence();
                if (geofence != null && !geofence.isEmpty())
                {
                    if (GeoHelper.isLocationInsideArea(location.getLatitude(), location.getLongitude(), geofence))
                        return building.getId();
                }
            }
        }

        return -1;
    }

    /**
     * Returns the locations of Entrance and Entrance2 places of the building; an id mismatch from
     * the dao gives an empty list.
     */
    private List<LocationCoordinate> getBuildingEntranceExit(int buildingId)
    {
        Building building;
        List<Building> buildingList = new ArrayList<>();
        List<LocationCoordinate> buildingEntrances = new ArrayList<>();

        building = dao.getBuilding(buildingId);

        // check data is ok
        if (building.getId() == buildingId)
        {
            // add the entrance of the first building
            buildingList.add(building);


            for (Building loopBuilding : buildingList)
            {
                List<PlaceLocationType> locationTypeList = new ArrayList<>();
                locationTypeList.add(PlaceLocationType.Entrance);
                locationTypeList.add(PlaceLocationType.Entrance2);

                List<Place> entranceList = dao.getPlacesInBuildingByLocationType(loopBuilding.getId(), locationTypeList);
                for (Place entrance : entranceList)
                    buildingEntrances.add(entrance.getGeoLocation());
            }
        }

        return buildingEntrances;
    }

    /**
     * When recommended entrances are enabled, the place's preferred entrance wins over distance.
     * Otherwise the closest entrance is picked; -1 marks "no distance yet", and no entrances give
     * null.
     */
    private LocationCoordinate getNearestEntrance(int venueId, int buildingId, LocationCoordinate location)
    {
        double minorDistance = -1;
        double currentDistance = -1;

        // get the preferred entrance of the place at the location
        if (App.config().getBoolean("CONFIG_ENABLE_RECOMMENDED_ENTRANCE", false))
        {
            LocationCoordinate nearestCoord = getPreferredEntranceFromPlaceLocation(venueId, location);
            if (nearestCoord != null)
                return nearestCoord;
        }

        // get building entrance list
        LocationCoordinate nearestCoord = null;
        List<LocationCoordinate> buildingEntranceList = getBuildingEntranceExit(buildingId);

        // for each entrance
        for (LocationCoordinate buildingEntrance : buildingEntranceList)
        {
            // get the distance to the destination
            currentDistance = GeoHelper.calcDistance(location, buildingEntrance);

            // in case of first cycle or closest point set the minor distance
            if (currentDistance < minorDistance || minorDistance == -1)
            {
                minorDistance = currentDistance;
                nearestCoord = buildingEntrance;
            }
        }

        return nearestCoord;
    }

    private LocationCoordinate getPreferredEntranceFromPlaceLocation(int venueId, LocationCoordinate destLocation)
    {
        Place locationPlace = dao.getPlaceInVenueAtLocation(venueId, destLocation);
        Place recommendedEntrance = getPreferredEntrancePlaceFromPlace(locationPlace);

        if (recommendedEntrance != null)
            return recommendedEntrance.getGeoLocation();

        return null;
    }

    /**
     * The preferred entrance is looked up by map id in the currently selected venue, not in the
     * venue passed by the caller.
     */
    private Place getPreferredEntrancePlaceFromPlace(Place locationPlace)
    {
        // place found?
        if (locationPlace != null)
        {
            // preferred entrance?
            String mapID = locationPlace.getPreferredEntrance();
            if (!TextUtils.isEmpty(mapID)) {
                // get the selected venue
                Venue selectedVenue = App.helper().getSelectedVenue();
                return dao.getPlaceInVenueByMapId(selectedVenue.getID(), mapID);
            }
        }

        return null;
    }

    private LocationCoordinate getCampusExternalEntrance(int venueId, LocationCoordinate start, LocationCoordinate destination)
    {
        // TODO: add method to get the campus external entrance

        return null;
    }

    /**
     * These constant type codes are copied onto every leg; inside legs get 1/1, outside legs
     * positioning 6 and routing 2.
     */
    private int getOutsideLegPositioningType()
    {
        return 6;
    }

    private int getInsideLegPositioningType() {
        return 1;
    }

    private int getOutsideLegRoutingType()
    {
        return 2;
    }

    private int getInsideLegRoutingType() {
        return 1;
    }

    protected LocationCoordinate getCampusInternalEntrance(int venueId, LocationCoordinate start, LocationCoordinate destination)
    {
        // TODO: add method to get the campus internal entrance

        return null;
    }

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    /**
     * Adds the registration place named in the destination's "waypoint" config as a flagged
     * waypoint. Empty override messages fall back to localized defaults, built as "<requires
     * registration>. <directions to> <place name>?".
     */
    public void addRegistrationWaypoint(Context context, Place destinationPlace)
    {
        // Get registration waypoint place
        JSONObject waypointConfig = destinationPlace.getConfigObject("waypoint");
        if (waypointConfig != null)
        {
            String mapId = waypointConfig.optString("map_id");
            if (!TextUtils.isEmpty(mapId))
            {
                // Get the registration place
                MapDao dao = new MapDao(App.helper().getSelectedVenue().getMapID());
                Place regWayPointPlace = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), mapId);
                if (regWayPointPlace != null)
                {
                    String registrationFirstMessage = waypointConfig.optString("route_start_message");
                    // Check is override message exists
                    if (TextUtils.isEmpty(registrationFirstMessage))
                    {
                        registrationFirstMessage = String.format(Locale.getDefault(), "%s. %s %s?",
                                context.getResources().getString(R.string.department_requires_registration),
                                context.getResources().getString(R.string.directions_to),
                                regWayPointPlace.getName());
                    }

                    String finalRouteMessage = waypointConfig.optString("route_end_message");
                    if (TextUtils.isEmpty(finalRouteMessage))
                    {
                        finalRouteMessage = context.getResources().getString(R.string.check_in_at_registration);
                    }
                    // add a new waypoint
                    Waypoint waypoint = new Waypoint(regWayPointPlace);
                    waypoint.setStartMessage(registrationFirstMessage);
                    waypoint.setArrivalMessage(finalRouteMessage);
                    waypoint.setRegistrationWaypoint(true);
                    this.getWaypointList().add(waypoint);
                }
            }
        }
    }

    /**
     * Outdoor to indoor adds the destination's preferred parking as a waypoint, but only if that
     * place really is a parking. Indoor to outdoor adds the saved car location. Both require
     * startLocation and destinationLocation to be set first.
     */
    public void addParkingWaypoint()
    {
        // Is parking planner enabled?
        if (App.config().getBoolean("CONFIG_PARKING_PLANNER_ENABLED", true))
        {
            // From outdoor to indoor, add preferred parking as waypoint
            if (!this.startLocation.isInside() && this.destinationLocation.isInside())
            {
                // get the place requesting parking recommendation
                Place destPlace = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), this.destinationMapId);
                // if not found get the place at the destination location
                if (destPlace == null)
                    destPlace = dao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), this.destinationLocation);

                if (destPlace != null)
                {
                    String parkingId = destPlace.getPreferredParkingMapId();
                    if (!TextUtils.isEmpty(parkingId))
                    {
                        // get the parking spot
                        Place parkingPlace = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), parkingId);
                        // if found
                        if (parkingPlace != null && PlaceLocationType.checkIsParking(parkingPlace.getLocationType())) {
                            this.getWaypointList().add(new Waypoint(parkingPlace));
                        }
                    }
                }
            }

            // From indoor to ouside
            if (this.startLocation.isInside() && !this.destinationLocation.isInside())
            {
                // get the car location
                LocationCoordinate carLocation =
                        (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(App.get(),
                                "saved_car_location", LocationCoordinate.class);

                // if found add it as a waypoint
                if (carLocation != null)
                    this.getWaypointList().add(new Waypoint(carLocation));
            }
        }
    }

    /**
     * A parking's recommended entrance is returned only when the feature is on and it is a
     * different place from the parking itself; otherwise null.
     */
    private Place getRecEntranceFromParking(Place parkingPlace)
    {
        if (App.config().getBoolean("CONFIG_ENABLE_RECOMMENDED_ENTRANCE", false) &&
                PlaceLocationType.checkIsParking(parkingPlace.getLocationType())) {
            Place recEntrance = getPreferredEntrancePlaceFromPlace(parkingPlace);
            if (recEntrance != null && !recEntrance.getMapID().equals(parkingPlace.getMapID())) {
                return recEntrance;
            }
        }

        return null;
    }
}
