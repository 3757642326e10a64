package com.evmetia.sdk.map.manager.impl;
import android.content.Context;
import android.util.Log;

import com.evmetia.lib.visioglobe.Blocks.VgMyNavigationHelper;
import com.evmetia.lib.visioglobe.Interfaces.VgMyLayerAndCameraListener;
import com.evmetia.lib.visioglobe.VgMyBasicApplicationController;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.evmetia.lib.visioglobe.VgMyTextureLoader;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.enums.MarkerOrientationType;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;
import com.visioglobe.libVisioMove.VgAltitudeMode;
import com.visioglobe.libVisioMove.VgAnchorMode;
import com.visioglobe.libVisioMove.VgAnimationChannels;
import com.visioglobe.libVisioMove.VgAnimationConstRefPtr;
import com.visioglobe.libVisioMove.VgAnimationDescriptor;
import com.visioglobe.libVisioMove.VgAnimationDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgAnimationRefPtr;
import com.visioglobe.libVisioMove.VgFunctorDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIGeometryCallback;
import com.visioglobe.libVisioMove.VgIGeometryCallbackRefPtr;
import com.visioglobe.libVisioMove.VgIGeometryEvent;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationRefPtr;
import com.visioglobe.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgLayerRefPtr;
import com.visioglobe.libVisioMove.VgLayerVector;
import com.visioglobe.libVisioMove.VgMarkerDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgOrientationType;
import com.visioglobe.libVisioMove.VgPointDescriptor;
import com.visioglobe.libVisioMove.VgPointDescriptorRefPtr;
import com.visioglobe.libVisioMove.VgPointRefPtr;
import com.visioglobe.libVisioMove.VgPosition;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptor;
import com.visioglobe.libVisioMove.VgVectorInterpolationFunctorDescriptorRefPtr;
import java.util.HashMap;
import java.util.Map;

public class IndoorMapManagerVisioglobe
        extends IndoorMapManager
        implements VgMySurfaceView.VgMySurfaceViewListener,
                   VgMyLayerAndCameraListener, VgMyNavigationHelper.NearbyPlaceProvider {

    private VgMyBasicApplicationController mBasicAppController = null;
    private VgMyTextureLoader mTextureLoader = null;
    private Map<Marker, ImageMarker> mapImageMarkers = new HashMap<>();
    private LocationCoordinate lastUserLocation = null;
    private int lastUserLocationLayerIndex = -1;

    /**
     * Routes geometry taps on a marker's point to that marker's click listener; a marker with no
     * listener only produces the debug log.
     */
    private class MarkerEventCallback extends VgIGeometryCallback {
        private Marker marker;

        public MarkerEventCallback(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void handleGeometryEvent(VgIGeometryEvent vgIGeometryEvent) {
            VgPosition vgPosition = vgIGeometryEvent.getGeometry().getPosition();
            Log.d(Config.TAG, "Marker.handleGeometryEvent/location=" + marker.getLocation().getDetails());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/mapId=" + marker.getMapID());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.x=" + vgPosition.getMXOrLongitude());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.y=" + vgPosition.getMYOrLatitude());
            Log.d(Config.TAG, "Marker.handleGeometryEvent/position.z=" + vgPosition.getMZOrAltitude());
            if (marker.getOnClickListener() != null) {
                marker.getOnClickListener().onClick(marker);
            }
        }
    }

    @Override
    public void gotoRouteSegmentInstruction(final Route route, final int segmentIndex, final boolean animated) {
        // Engine objects are touched only inside the query's runnable; runEvent decides how it
        // runs relative to the surface thread.
        SurfaceViewEventQuery query = new SurfaceViewEventQuery(new Runnable() {
            @Override
            public void run() {
                RouteSegment rs = route.getSegmentList().get(segmentIndex);
                int startIndex = rs.getStartInstructionIndex();
                VgINavigationRefPtr vgNavigation = mBasicAppController.getVgNavigation();
                VgINavigationInstructionConstRefPtr vgInstruction = vgNavigation.getInstruction(startIndex);
                VgPosition vgPosition = vgInstruction.getPosition();
                int targetIndex;
                // A floor-change segment aims the camera from its first instruction toward the
                // next one; a one-instruction segment has nothing to aim at and falls back to
                // goToInstruction; otherwise the camera looks from the first toward the last
                // instruction.
                if (rs.isFloorChange()) {
                    targetIndex = startIndex + 1;
                } else if (rs.getStartInstructionIndex() == rs.getEndInstructionIndex()) {
                    targetIndex = startIndex;
                } else {
                    targetIndex = rs.getEndInstructionIndex();
                }
                VgINavigationInstructionConstRefPtr vgAdjustInstruction = mBasicAppController.getVgNavigation().getInstruction(targetIndex);
                // An invalid target instruction skips the camera move and the
                // onRouteInstructionDisplay event alike.
                if (vgAdjustInstruction.isValid()) {
                    // A heading can only be derived when the target differs from the start; the
                    // listener is told of the start instruction by hand because this path moves
                    // the camera directly rather than through goToInstruction.
                    if (targetIndex > startIndex) {
                        VgPosition vgAdjustPosition = vgAdjustInstruction.getPosition();
                        float heading = getHeadingAngleGL(vgPosition, vgAdjustPosition);
                        mBasicAppController.mNavigationListener.notifyNewInstruction(new VgINavigationConstRefPtr(mBasicAppController.getVgNavigation().get()), startIndex);
                        // Fixed camera framing for segment views: pitch -50 and altitude 25, in
                        // the units gotoLookAtPositionWithHeadingPitchAltitudeGL takes.
                        gotoLookAtPositionWithHeadingPitchAltitudeGL(vgPosition, heading, -50.0, 25.0, vgInstruction.getLayer(), animated);
                    } else {
                        mBasicAppController.goToInstruction(startIndex, animated);
                    }
                    if (navigationEventListener != null) {
                        navigationEventListener.onRouteInstructionDisplay(startIndex);
                    }
                }
            }
        });
        query.runEvent();
    }

    @Override
    public void clearRoute() {
        SurfaceViewEventQuery query = new SurfaceViewEventQuery(new Runnable() {
            @Override
            public void run() {
                // Does nothing until the controller exists, so it is safe to call before the map
                // has loaded.
                if (mBasicAppController != null) {
                    mBasicAppController.clearRouteDisplay();
                    mBasicAppController.clearInstructionDisplays();
                }
            }
        });
        query.runEvent();
    }

    private ImageMarker createImageMarker(VgMySurfaceView surfaceView, VgPosition position, String imageName, double scale, int layerIdx, MarkerOrientationType orientationType, boolean drawOnTop) {
        VgIApplication vgApp = surfaceView.getApplication();
        VgPointDescriptorRefPtr descPoint = VgPointDescriptor.create();
        descPoint.setMPosition(position);
        descPoint.setMAltitudeMode(VgAltitudeMode.eAbsolute);
        // Horizontal markers lie flat with fixed roll and pitch, centered on the position;
        // vertical ones stand up with their bottom edge on the position. Other types keep the
        // descriptor defaults.
        if (orientationType == MarkerOrientationType.HORIZONTAL) {
            descPoint.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
            descPoint.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
            descPoint.setMAnchorPosition(VgAnchorMode.eVgCenter);
        } else if (orientationType == MarkerOrientationType.VERTICAL) {
            descPoint.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        }
        // Zero constant-size distance, together with the scale set below, decides how the icon
        // sizes with distance.
        descPoint.setMGeometryConstantSizeDistance(0f);
        descPoint.setMDrawOnTop(drawOnTop);
        VgIconMarkerDescriptorRefPtr iconMarkerDesc = mTextureLoader.getIconMarker(imageName);
        iconMarkerDesc.setMScale((float)scale);
        VgMarkerDescriptorRefPtr markerDesc = new VgMarkerDescriptorRefPtr(iconMarkerDesc.get());
        descPoint.getMMarkerDescriptors().add(markerDesc);

        VgPointRefPtr point = vgApp.editEngine().editInstanceFactory().instantiate(descPoint);
        // The point is created before the layer is checked, so on an invalid layer it exists in
        // the engine but is not attached and no ImageMarker is returned.
        VgLayerRefPtr layer = vgApp.editEngine().editLayerManager().getLayers().get(layerIdx);
        if (layer.isValid()) {
            point.setLayer(layer);
            return new ImageMarker(point, layer);
        }
        Log.d(Config.TAG, "! layer " + layer.getName() + " is not valid");
        return null;
    }

    @Override
    public void addMarker(final Marker marker, final int layerIdx) {
        if (marker == null) {
            return;
        }
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                // A marker already in the map is left as is, so adding it twice creates no second
                // engine point; use setMarkerPosition to move it.
                ImageMarker vgImageMarker = mapImageMarkers.get(marker);
                if (vgImageMarker == null) {
                    final String imageName = marker.getImageName();
                    VgMySurfaceView surfaceView = getSurfaceView();
                    if (surfaceView == null) {
                        return;
                    }
                    // Textures are registered once per image name and shared by every marker that
                    // uses it; a drawable missing from resources drops the marker with an error
                    // log.
                    if (!mTextureLoader.isImageSet(imageName)) {
                        Context context = surfaceView.getContext();
                        if (context == null) {
                            return;
                        }
                        int id = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
                        if (id == 0) {
                            Log.e(this.getClass().getSimpleName(), "Image " + marker.getImageName() + " not found.");
                            return;
                        }
                        mTextureLoader.setImage(imageName, id);
                    }
                    if (!mTextureLoader.isMarkerSet(imageName)) {
                        mTextureLoader.setMarker(imageName, imageName);
                    }
                    VgPosition position = vgPosFromLocationCoordinateGL(marker.getLocation());
                    double scale = marker.getScale();
                    boolean drawOnTop = marker.isDrawOnTop();
                    vgImageMarker = createImageMarker(surfaceView, position, imageName, scale, layerIdx, marker.getOrientationType(), drawOnTop);
                    // A null result means the layer index was invalid; the marker is then not
                    // recorded, so markerExist stays false and a later addMarker may try again.
                    if (vgImageMarker != null) {
                        vgImageMarker.addPointListener(new VgIGeometryCallbackRefPtr(new MarkerEventCallback(marker)));
                        // The layer index is stored on the marker's location so later reads agree
                        // with the layer the point was placed on.
                        marker.getLocation().setLayerIndex(layerIdx);
                        mapImageMarkers.put(marker, vgImageMarker);
                    }
                }
            }
        });
    }

    @Override
    public boolean markerExist(Marker marker) {
        return mapImageMarkers.get(marker) != null;
    }

    @Override
    public void showMarker(Marker marker) {
        if (marker != null) {
            ImageMarker vgImageMarker = mapImageMarkers.get(marker);
            setImageMarkerVisible(vgImageMarker, true);
        }
    }

    @Override
    public void hideMarker(Marker marker) {
        if (marker != null) {
            ImageMarker vgImageMarker = mapImageMarkers.get(marker);
            setImageMarkerVisible(vgImageMarker, false);
        }
    }

    /**
     * Null is allowed so show and hide on an unknown marker do nothing; the visibility change
     * itself runs on the surface thread.
     */
    private void setImageMarkerVisible(final ImageMarker imageMarker, final boolean isVisible) {
        if (imageMarker == null) {
            return;
        }
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                imageMarker.vgPoint.setVisible(isVisible);
            }
        });
    }

    @Override
    public void setMarkerPosition(final Marker marker, final LocationCoordinate location, final int layerIdx) {
        if ((marker == null) || (location == null)) {
            return;
        }
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                // An invalid layer index makes the whole call a no-op, and the marker's stored
                // location stays unchanged.
                if (isLayerValidGL(layerIdx)) {
                    ImageMarker vgImageMarker = mapImageMarkers.get(marker);
                    if (vgImageMarker != null) {
                        VgLayerVector vgLayerVector = getSurfaceViewLayersGL();
                        if (vgLayerVector == null) {
                            return;
                        }
                        // Position, layer and the marker's own location are updated together so
                        // the engine point and the model never disagree.
                        if (vgImageMarker.vgPoint.isValid()) {
                            VgLayerRefPtr layer = vgLayerVector.get(layerIdx);
                            vgImageMarker.vgPoint.setPosition(vgPosFromLocationCoordinateGL(location));
                            vgImageMarker.vgPoint.setLayer(layer);
                            vgImageMarker.vgLayer = layer;
                            marker.setLocation(location);
                            marker.getLocation().setLayerIndex(layerIdx);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void animateMarkerTo(final Marker marker, final LocationCoordinate location, final int layerIdx, final double seconds) {
        if ((marker == null) || (location == null)) {
            return;
        }
        queueSurfaceViewEvent(new Runnable() {
            @Override
            public void run() {
                ImageMarker vgImageMarker = mapImageMarkers.get(marker);
                VgIApplication vgApplication = getSurfaceViewApplicationGL();
                if ((vgImageMarker == null) || (vgApplication == null)) {
                    return;
                }
                // A move request that arrives while the previous one is still playing is dropped,
                // not queued; the marker keeps heading for the earlier target.
                VgAnimationConstRefPtr animation = vgImageMarker.vgPoint.getAnimation("positionAnim");
                if (animation.isValid() && animation.isPlaying()) {
                    return;
                }
                VgAnimationDescriptorRefPtr animDesc = VgAnimationDescriptor.create();
                VgVectorInterpolationFunctorDescriptorRefPtr functor = VgVectorInterpolationFunctorDescriptor.create();
                functor.setMStartTime(0);
                functor.setMStartPosition(vgImageMarker.vgPoint.getPosition());
                functor.setMEndPosition(vgPosFromLocationCoordinateGL(location));
                functor.setMEndTime((float) seconds);
                functor.setMCubic(false);
                // Linear interpolation on the position channel from the point's current position
                // to the target over the given seconds; duration and end time match so the move
                // finishes right as the animation ends.
                animDesc.getMFunctorDescriptors().set(VgAnimationChannels.getMscPositionChannel(), new VgFunctorDescriptorRefPtr(functor.get()));
                animDesc.setMDuration((float) seconds);

                VgAnimationRefPtr anim = vgApplication.editEngine().editInstanceFactory().instantiate(animDesc);
                vgImageMarker.vgPoint.setAnimation("positionAnim", anim);
                anim.start();

                // The model location jumps to the target at once while the drawn point is still
                // moving, so reads during the animation return the end location. The layer index
                // is recorded but the point's layer is not changed.
                marker.setLocation(location);
                marker.getLocation().setLayerIndex(layerIdx);
            }
        });
    }

    @Override
    public void setUserLocation(LocationCoordinate loc) {
        // The location is kept even when no layer matches; the index is then stored as -1.
        int layerIndex = getLayerIndexFromPosition(loc);
        if (layerIndex == -1) {
            Log.w(Config.TAG, "setUserLocation(" + loc.toString() + "): can't find layer index");
        }
        lastUserLocation = loc;
        lastUserLocationLayerIndex = layerIndex;
    }

    @Override
    public LocationCoordinate getUserLocation() {
        return lastUserLocation;
    }

    // =========================================== Route off-route test ==========================================

    // off route when the detour via the user's position is longer than the step plus the threshold
    protected boolean testForOffrouteDistance(Route route, int stepIndex, LocationCoordinate loc, int layerIndex) {
        if ((route == null) || (route.getStepList() == null)) {
            return false;
        }
        // The last step has no next step to measure against, so it is never reported off route;
        // this also covers an empty list, where size()-1 is -1.
        if (stepIndex >= route.getStepList().size()-1) {
            return false;
        }
        final RouteStep currentStep = route.getStepList().get(stepIndex);
        final RouteStep nextStep = route.getStepList().get(stepIndex+1);

        LocationCoordinate startPos = currentStep.getPositionList().get(0);
        LocationCoordinate endPos;
        // When the next step is on another layer its first point is on a different floor, so the
        // step's own last point is used as the end instead.
        if (nextStep.getLayerIndex() != currentStep.getLayerIndex()) {
            endPos = currentStep.getPositionList().get(currentStep.getPositionList().size()-1);
        } else {
            endPos = nextStep.getPositionList().get(0);
        }
        LocationCoordinate convertedPos = loc;
        // Step positions are compared in scene coordinates, so a geographic input is converted
        // first; the result is still passed to calcDistanceM with Y in the latitude slot and X in
        // the longitude slot.
        if (loc.isUsingGeoCoordinates()) {
            convertedPos = convertLatLngToScenePos(loc);
        }

        // Sum of the two legs user->start and user->end; by the triangle inequality this is never
        // below the straight start-end distance, so on the step line it is about the step length.
        // Example: start-end 10 m, user 3 m sideways at the midpoint gives about 5.83+5.83=11.66
        // m, off route only if the threshold is under 1.66 m.
        double distance = GeoHelper.calcDistanceM(convertedPos.getY(), convertedPos.getX(), startPos.getY(), startPos.getX())
                + GeoHelper.calcDistanceM(convertedPos.getY(), convertedPos.getX(), endPos.getY(), endPos.getX());
        return distance > currentStep.getDistance() + getOffrouteDistanceThreshold();
    }

    // old method of off-route test for going up/down routes
    @SuppressWarnings("unused")
    private boolean testForOffrouteFloor_OLD(Route route, int stepIndex, LocationCoordinate loc, int layerIndex) {
        if ((route == null) || (route.getStepList() == null)) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (1)");
            return false;
        }
        if (stepIndex >= route.getStepList().size()-1) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (2)");
            return false;
        }
        final RouteStep currentStep = route.getStepList().get(stepIndex);
        final RouteStep nextStep = route.getStepList().get(stepIndex+1);

        Log.d(Config.TAG, "testForOffrouteFloor.layerIndex: " + layerIndex);
        Log.d(Config.TAG, "testForOffrouteFloor.currentStep.layerIndex: " + currentStep.getLayerIndex());
        Log.d(Config.TAG, "testForOffrouteFloor.nextStep.layerIndex: " + nextStep.getLayerIndex());

        if (layerIndex == currentStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (3)");
            return false;
        } else if (layerIndex == nextStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (4)");
            return false;
        }

        boolean nextStepIsFloorChange = false;
        // A GO_UP or GO_DOWN maneuver on either step marks a floor change; without one, being on a
        // third layer counts as off route right away.
        if ((currentStep.getManeuver().getType() == ManeuverTypeEnum.GO_UP.getType()) || (currentStep.getManeuver().getType() == ManeuverTypeEnum.GO_DOWN.getType())) {
            nextStepIsFloorChange = true;
        } else {
            if ((nextStep.getManeuver().getType() == ManeuverTypeEnum.GO_UP.getType()) || (nextStep.getManeuver().getType() == ManeuverTypeEnum.GO_DOWN.getType())) {
                nextStepIsFloorChange = true;
            }
            Log.d(Config.TAG, "testForOffrouteFloor: false (4-a): " + nextStepIsFloorChange);
        }
        if (!nextStepIsFloorChange) {
            Log.d(Config.TAG, "testForOffrouteFloor: true (5)");
            return true;
        }

        // on route test
        LocationCoordinate convertedPos = loc;
        if (loc.isUsingGeoCoordinates()) {
            convertedPos = convertLatLngToScenePos(loc);
        }
        LocationCoordinate currentPos = currentStep.getPositionList().get(0);
        LocationCoordinate nextPos = nextStep.getPositionList().get(0);

        Log.d(Config.TAG, "testForOffrouteFloor.currentPos: " + currentPos.getDetails());
        Log.d(Config.TAG, "testForOffrouteFloor.nextPos: " + nextPos.getDetails());

        double instructionDistance = GeoHelper.calcDistanceM(currentPos.getY(), currentPos.getX(), nextPos.getY(), nextPos.getX());
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance = " + instructionDistance);
        Log.d(Config.TAG, "testForOffrouteFloor: instructionDistance(half) = " + (instructionDistance / 2.0));
        // Midpoint of the first positions of the two steps; each branch gives (a+b)/2. Example: Y
        // of 10 and 4 gives 10-3=7.
        double midY;
        if (currentPos.getY() > nextPos.getY()) {
            midY = currentPos.getY() - ((currentPos.getY() - nextPos.getY()) / 2.0);
        } else {
            midY = nextPos.getY() - ((nextPos.getY() - currentPos.getY()) / 2.0);
        }
        double midX;
        if (currentPos.getX() > nextPos.getX()) {
            midX = currentPos.getX() - ((currentPos.getX() - nextPos.getX()) / 2.0);
        } else {
            midX = nextPos.getX() - ((nextPos.getX() - currentPos.getX()) / 2.0);
        }
        Log.d(Config.TAG, "testForOffrouteFloor [midX, midY] = [" + midX + ", " + midY + "]");

        double positionDistance = GeoHelper.calcDistanceM(convertedPos.getY(), convertedPos.getX(), midY, midX);
        Log.d(Config.TAG, "testForOffrouteFloor: positionDistance = " + positionDistance);

        boolean isWrongFloor = false;
        // Off route only if the user is farther than the wrong-floor threshold from that midpoint,
        // measured flat and ignoring the layer.
        if (positionDistance > getOffrouteWrongFloorDistanceThreshold()) {
            isWrongFloor = true;
        }

        Log.d(Config.TAG, "testForOffrouteWrongFloor.isWrongFloor: " + isWrongFloor);

        return isWrongFloor;
    }

    /**
     * Only the layer is checked: the user counts as off route just when on neither the current nor
     * the next step's layer, so moving between those two floors during a transfer is allowed.
     */
    private boolean testForOffrouteFloor(Route route, int stepIndex, LocationCoordinate loc, int layerIndex) {
        if ((route == null) || (route.getStepList() == null)) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (1)");
            return false;
        }
        if (stepIndex >= route.getStepList().size()-1) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (2)");
            return false;
        }
        final RouteStep currentStep = route.getStepList().get(stepIndex);
        final RouteStep nextStep = route.getStepList().get(stepIndex+1);

        Log.d(Config.TAG, "testForOffrouteFloor.layerIndex: " + layerIndex);
        Log.d(Config.TAG, "testForOffrouteFloor.currentStep.layerIndex: " + currentStep.getLayerIndex());
        Log.d(Config.TAG, "testForOffrouteFloor.nextStep.layerIndex: " + nextStep.getLayerIndex());

        // Same rule as testForOffrouteDistance: no next step, or no step list, means never off
        // route.
        if (layerIndex == currentStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (3)");
            return false;
        } else if (layerIndex == nextStep.getLayerIndex()) {
            Log.d(Config.TAG, "testForOffrouteFloor: false (4)");
            return false;
        }

        // the user is on a layer other than the current and the next step's
        Log.d(Config.TAG, "testForOffrouteFloor: true (5)");
        return true;
    }
}
