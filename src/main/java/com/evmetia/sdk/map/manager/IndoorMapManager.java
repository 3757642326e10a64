package com.evmetia.sdk.map.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.map.model.MapConfig;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.Route;

import java.util.List;

/**
 * This class contains only the indoor capabilities of the mapping SDK.
 * 
 * For outdoor mapping, consider using for instance the Google map SDK.
 * 
 * 
 */
public abstract class IndoorMapManager {
	/**
	 * Each listener starts as null until its setter is called, so any code that fires an event
	 * must check for null first; a later call to a setter replaces the earlier listener.
	 */
	protected MapEventListener mapEventListener = null;
	protected MapFloorChangeEventListener mapFloorChangeEventListener = null;
	protected NavigationEventListener navigationEventListener = null;
	protected MapInteractionEventListener mapInteractionEventListener = null;

	/**
	 * Subclasses set this view; the base class never assigns it.
	 */
	protected View mapView;

	public void setMapEventListener(MapEventListener eventListener) {
		this.mapEventListener = eventListener;
	}
	
	public void setMapFloorChangeEventListener(MapFloorChangeEventListener eventListener) {
		this.mapFloorChangeEventListener = eventListener;
	}
	public void setNavigationEventListener(NavigationEventListener eventListener) {
		this.navigationEventListener = eventListener;
	}
	public void setMapInteractionEventListener(MapInteractionEventListener eventListener) {
		this.mapInteractionEventListener = eventListener;
	}
	public abstract MapEventListener getMapEventListener();

	/**
	 * The fragment calls initMap with the map id before loadMap, and calls it again inside
	 * loadMap.
	 */
	public abstract void initMap(int mapId);
	public abstract boolean loadMap(Activity activity);

	// lifecycle events
	public abstract void onResume();
	public abstract void onPause();
	public abstract void onDestroy();

	// maintenance
	/** debug full attributes of map context on log output */
	public abstract void debugOutput();

	// camera
	public abstract void setCamera(LocationCoordinate cameraPos, double heading, double pitch);
	/**
	 * Unlike the other overload, this one takes a plain x and y and a zoom instead of a
	 * LocationCoordinate.
	 */
	public abstract void setCamera(double heading, double pitch, double x, double y, double zoom);
	public abstract LocationCoordinate getCameraPosition();
	public abstract double getCameraHeading();
	public abstract double getCameraPitch();
	public abstract int getCameraLayer();
	public abstract boolean updateLayerIndex(LocationCoordinate camPos);
	/**
	 * A layer can be chosen by its index or by its name; the index form can be checked first with
	 * isLayerValid.
	 */
	public abstract void setCameraLayer(int layerIndex, boolean showAllLayers);
	public abstract void setCameraLayer(String layerName, boolean showAllLayers);


	public abstract void animateCameraTo(LocationCoordinate cameraPos, int duration);
	public abstract void animateCameraTo(LocationCoordinate cameraPos, int duration, double pitch, double rotation);
	public abstract void animateCameraTo(LocationCoordinate coordinate, int duration, double heading, double viewDistance, double pitch);
	
	// markers
	public abstract boolean markerExist(Marker marker);
	public abstract void showMarker(Marker marker);
	public abstract void hideMarker(Marker marker);
	public abstract void setMarkerPosition(Marker marker, LocationCoordinate mPosition, int transitionSpeed);
	public abstract void animateMarkerTo(Marker marker, LocationCoordinate mPosition, int transitionSpeed, double rotation);
	public abstract void addMarker(Marker marker, int layerId);

	// routes
	public abstract boolean drawRoute(Route route);
	public abstract void clearRoute();
	public abstract void gotoRouteInstruction(Route route, int indexInstruction, boolean displayInstructionDirection);
	public abstract void gotoRouteInstruction(Route route, int indexInstruction, double heading, double pitch, boolean displayInstructionDirection);
	public abstract void gotoRouteInstruction(Route route, int indexInstruction, double distance, boolean displayInstructionDirection);
	public abstract void gotoRouteSegmentInstruction(Route route, int indexInstruction, boolean displayInstructionDirection);
	/**
	 * Returns an int, which callers can use as the instruction index after the navigation update.
	 */
	public abstract int updateRouteNavigation(Route route, int indexInstruction, boolean displayInstructionDirection);
	public abstract int updateRouteNavigation(Route route, int indexInstruction, boolean displayInstructionDirection, double xratio);
	public abstract int updateRouteNavigation(Route route, int indexInstruction, boolean displayInstructionDirection, double xratio, double yratio);

	/**
	 * Last instruction threshold
	 */
	public abstract double getLastInstructionThreshold();
	public abstract void  setLastInstructionThreshold(double value);
	/**
	 * Next instruction threshold
	 */
	public abstract double getNextInstructionThreshold();
	public abstract void  setNextInstructionThreshold(double value);
	/**
	 * Previous instruction threshold
	 */
	public abstract double getPrevInstructionThreshold();
	public abstract void  setPrevInstructionThreshold(double value);

	/**
	 * The distance and time thresholds for going off route are kept apart, and there is a separate
	 * pair for being on the wrong floor.
	 */
	public abstract double getOffrouteDistanceThreshold();
	public abstract void setOffrouteDistanceThreshold(double distance);
	
	public abstract double getOffrouteWrongFloorDistanceThreshold();
	public abstract void setOffrouteWrongFloorDistanceThreshold(double distance);
	
	public abstract long getOffrouteWrongFloorTimeThreshold();
	public abstract void setOffrouteWrongFloorTimeThreshold(long time);
	
	public abstract long getOffrouteDistanceTimeThreshold();
	public abstract void setOffrouteDistanceTimeThreshold(long time);

	// events
	public abstract boolean verifyMap(Activity activity, MapConfig mapConfig);
	/**
	 * Check if a map is available for this manager
	 */
	public abstract boolean isMapLoaded(int mapID);
	/**
	 * Check if a map has been set for this manager
	 */
	public abstract boolean isMapStarted();
	/**
	 * Check if a map is bundled to the app
	 * @return true if the map is bundled
	 */
	public abstract boolean isBundledMap(int mapID);
	
	/**
	 * Check if a map has been downloaded
	 * @return true if the map has been downloaded
	 */
	public abstract boolean isMapDownloaded(Context context, int mapID);
	/**
	 * Get the location of the map configuration file
	 * @return map configuration file path
	 */
	public abstract String getMapConfigFilePath(Context context, int mapID);
	/**
	 * Set the map configuration for the current map for the download of configuration
	 */
	public abstract void setMapDownloadedConfiguration(Context context, int mapID, String mapZipPath);
	// helpers
	public abstract LocationCoordinate getUserLocation();
	/**
	 * Set the user's position on the map; getUserLocation reads it back.
	 */
	public abstract void setUserLocation(LocationCoordinate pos);
	public abstract MapInfo getMapWithId(int mapID);
	public abstract double computeDistance(LocationCoordinate coorDep, LocationCoordinate coorDest);
	public abstract double computeHeading(LocationCoordinate coorDep, LocationCoordinate coorDest);
	public abstract LocationCoordinate getPlacePosition(String roomNumber);
	public abstract int getDefaultMap(Context context);

	// layers
	public abstract int getLayerCount();
	public abstract String getLayerName(int layerIndex);
	public abstract boolean isLayerValid(int layerIndex);
	public abstract double getLayerAltitudeByName(String layerName);
	public abstract int getLayerIndexFromLayerName(String layerName);
	public abstract int getLayerIndexFromPosition(LocationCoordinate pos);

	// distance utilities
	public abstract double getUserLocationDistanceFromCamera();
	/** Get the distance in meters **/
	public abstract double getDistance(String fromRoomId, String toRoomId);
	public abstract double getDistance(LocationCoordinate from, LocationCoordinate to);

	// place name distance textual display based on distance from camera
	public abstract void setPlaceName(String placeName, String aliasName);
	public abstract void setLayersVisible(boolean visible);

	// view setup
	@Deprecated
	public abstract void showGlobalView(boolean animate);
	@Deprecated
	public abstract void showDetailedView(boolean animate);
	public abstract void showFloorView(boolean animate);
	
	/**
     * Show all glass building on the current floor 
     * @param animate: true if the transition will be animated
     */
    public abstract void showBuildingView(boolean animate);
    /**
     * Show all glass building on all floors 
     * @param animate: true if the transition will be animated 
     */
    public abstract void showVenueView(boolean animate);
   
    /**
     * Show a specific building on the current floor, putting other building behind them
     * @param buildingName: String building name
     * @param animate: true if the transition will be animated
     */
    public abstract void showBuilding(String buildingName, boolean animate);
    public abstract void showBuilding(String buildingId, String buildingName, boolean animate);
    
	@Deprecated
	public abstract boolean isGlobalView();
	public abstract boolean isBuildingView();
	public abstract boolean isFloorView();
	public abstract boolean isVenueView();

	// map screen capture
	public abstract Bitmap getScreenshot(boolean includeMapLogo);
	/**
	 * Returns a String for the saved screenshot.
	 */
	public abstract String saveScreenshot(String screenshotName);

	public abstract List<LocationCoordinate> getRouteCoordinates(Route route, double start, double end);
	public abstract Building getActiveBuilding();
	public abstract Place getClosestParkingFromMapId(String mapID);
	public abstract Place getClosestParkingFromLocation(LocationCoordinate loc);
	public abstract Place getClosestParkingSpace(LocationCoordinate loc, List<Place> parkings);
	public abstract Place getClosestPlaceInList(LocationCoordinate loc, List<Place> places);

	public abstract LocationCoordinate getPositionAt(double x, double y);
	public abstract LocationCoordinate convertSceneToLatLngPos(LocationCoordinate screenCoordinate);
	public abstract LocationCoordinate convertLatLngToScenePos(LocationCoordinate latlng);
}
