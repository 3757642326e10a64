package com.evmetia.medinav3.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.ElevatorTransitionFragment;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import com.google.android.gms.maps.GoogleMap;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This activity handles dual map display: an inside view (indoor map) and an outside view (outdoor map).
 */
public class MultiMapRouteActivity
        extends BaseMapRouteActivity implements
        PositionListener,
        MixedMapFragment.MapReadyListener,
        NavigationEventListener,
        OutsideNavigationEventListener,
        MapInteractionEventListener,
        MapDebugDialog.DebugDialogListener {

    private Route vgRoute; // Route shown on the indoor map

    private int appCurrentRouteStepIndex = -1;
    private int appCurrentRouteSegmentIndex = -1;

    private ElevatorTransitionFragment mElevatorTransitionFragment;

    // False => user moves camera, True => we move camera automatically when user moves around
    private boolean isCameraFollowingBlueDot;

    private Map<Integer, Floor> floorMapCache;

    // Banner Alert ---------------------------------------------------------------------------------------------------------------------------------

    private boolean shouldShowBrowseMode;

    private TextView alertTextView;
    private CardView alertBannerCardView;

    private void showElevatorTransitionUI(int nextInstructionIndex, RouteStep routeStep) {
        // The transition screen is off unless the config flag is set; with the flag off neither
        // opening nor closing happens here.
        if (!App.config().getBoolean("CONFIG_USE_ELEVATOR_TRANSITION_SCREEN", false)) {
            return;
        }

        if (routeStep.getManeuver() == ManeuverTypeEnum.GO_UP || routeStep.getManeuver() == ManeuverTypeEnum.GO_DOWN) {

            // Only one transition screen at a time: while a fragment is held, further floor-change
            // steps are ignored until onTransitionUIEnd clears the field.
            if (mElevatorTransitionFragment != null) {
                return;
            }

            // Reads the step after the current one, so the current index must not be the last
            // step; on a final GO_UP or GO_DOWN step this get would throw
            // IndexOutOfBoundsException.
            RouteStep nextRouteStep = vgRoute.getStepList().get(nextInstructionIndex + 1);

            // The container must be visible before the fragment is added, or the transition screen
            // is attached but not shown.
            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

            String className = BaseClassFactory.CLASS_ELEVATOR_TRANSITION_FRAGMENT;
            mElevatorTransitionFragment = (ElevatorTransitionFragment) App.factory().build(className);

            mElevatorTransitionFragment.setNextStep(nextRouteStep);

            mElevatorTransitionFragment.setTransportationTypeByCurrentLocation(getLastLocation(true));

            mElevatorTransitionFragment.setResumeRouteListener(new ElevatorTransitionFragment.ElevatorTransitionListener() {
                @Override
                public void onCallResumeRoute() {
                    // Resuming recalculates the route from the current location instead of
                    // continuing from the stored step index.
                    routeRecalculateFromCurrentLocation(true, true);
                }

                @Override
                public void onTransitionUIEnd() {
                    if (mElevatorTransitionFragment != null) {
                        // Clearing the field is what lets the next floor-change step open a new
                        // transition screen.
                        mElevatorTransitionFragment = null;
                    }
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.fragment_container, mElevatorTransitionFragment, className);
            // Added to the back stack so the back button removes the transition screen rather than
            // leaving the activity.
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        } else {
            // Not a floor change: close any open transition screen

            if (mElevatorTransitionFragment != null) {
                mElevatorTransitionFragment.closeFragment();
            }
        }
    }

    private IndoorMapManager getIndoorMapManager() {
        MixedMapFragment mixedMapFragment = getMapFragment();
        return (mixedMapFragment != null) ? mixedMapFragment.getInsideMap() : null;
    }

    private GoogleMap getOutsideMap() {
        MixedMapFragment mixedMapFragment = getMapFragment();
        return (mixedMapFragment != null) ? mixedMapFragment.getOutsideMap() : null;
    }

    private void addInstructionDistanceLayoutListener(final FrameLayout minibannerFrameLayout) {
        final LinearLayout instructionDistanceLayout = findViewById(R.id.instructionDistanceLayout);

        instructionDistanceLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the width is copied once, after the first
                // layout pass, when getWidth no longer returns zero.
                instructionDistanceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) minibannerFrameLayout.getLayoutParams();

                // The mini banner takes the measured width of the instruction distance row so both
                // line up.
                layoutParams.width = instructionDistanceLayout.getWidth();
                minibannerFrameLayout.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onRegionAlert(RegionAlert regionAlert) {
        super.onRegionAlert(regionAlert);
        if (regionAlert.isEnter()) {

            String message = regionAlert.getMessage();

            if (message != null) {

                // Index into alerts of the matching custom zone alert, or -1 when none matches or
                // the config flag is off.
                int hasCustomAlert = -1;
                List<CustomAlert> alerts = new ArrayList<>();

              if (App.config().getBoolean("CONFIG_COVID_19_INFO", false)) {
                    alerts = App.helper().getCustomZoneAlertsForVenue(App.helper().getSelectedVenue());
                    hasCustomAlert = App.helper().checkCustomZoneAlerts(alerts, regionAlert);
                }
                if (hasCustomAlert != -1) {
                    CustomAlert zoneAlert = alerts.get(hasCustomAlert);
                    String htmlText = zoneAlert.getRichText();
                    // Color.parseColor throws IllegalArgumentException if the alert's background
                    // color string is not a recognised color format.
                    alertBannerCardView.setCardBackgroundColor(Color.parseColor(zoneAlert.getBackgroundColor()));
                    alertTextView.setText(Html.fromHtml(htmlText));
                    alertTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shouldShowBrowseMode = false;
                            showZoneAlertWebViewFragment(MultiMapRouteActivity.this, zoneAlert.getUrl());
                        }
                    });
                } else {
                    // Default banner color for plain region messages without a custom alert.
                    alertBannerCardView.setCardBackgroundColor(Color.rgb(0, 169, 244));
                    alertTextView.setText(message);
                }

                // Each entry schedules its own timer, so a banner from an earlier entry can be
                // hidden by an older timer before its own 15 seconds pass.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on a background thread; view changes must go back to the
                        // UI thread.
                        MultiMapRouteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertBannerCardView.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                // 15 * 1000 ms = 15 seconds before the banner hides itself.
                timer.schedule(task, 15 * 1000);
                alertBannerCardView.setVisibility(View.VISIBLE);
            }
        } else if (regionAlert.isExit()) {
            // Leaving a region hides the banner at once, whatever timer is still pending.
            alertBannerCardView.setVisibility(View.GONE);
        }
    }
    private void showZoneAlertWebViewFragment(Activity context, String url) {
        SysHelper.logMethod();
        Intent intent = new Intent(context, App.factory().get(BaseClassFactory.CLASS_MAIN_CONTAINER_ACTIVITY));
        intent.putExtra(MainContainerActivity.getFragmentClassTag(), BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        intent.putExtra("url", url);
        shouldShowBrowseMode = false;

        context.startActivity(intent);
    }

    @Override
    public void onLocationTypeChange(boolean locationTypeIsIndoor) {

    }

    // Gesture handler ---------------------------------------------------------------------------------------------------------------------------------

    /**
     * Manages swipe gesture on instruction wheen we have route
     * Left swipe => Next route instruction
     * Right swipe => Previous route instruction
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final double FLING_VELOCITY = 700;

        @Override
        public boolean onDown(MotionEvent e) {

            SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout)findViewById(R.id.slidingPanelLayout);
            // With the panel expanded the gesture is left to the default handling so the panel
            // receives it.
            if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                return super.onDown(e);
            }

            View dragBtn = findViewById(R.id.dragBtnMapDebugOptions);
            if(isViewTouched(dragBtn, (int)e.getX(), (int)e.getY())){
                return super.onDown(e);
            }

            View closeButton = findViewById(R.id.close_full_screen_button);
            if (isViewTouched(closeButton, (int)e.getX(), (int)e.getY())){
                return super.onDown(e);
            }
            View directionsListPanel = findViewById(R.id.layoutMapRouteOutsideDirectionListPanel);
            if(isViewTouched(directionsListPanel, (int)e.getX(), (int)e.getY())){
                // The directions list only blocks the swipe while it is visible; a hidden panel
                // still occupies its bounds.
                if (directionsListPanel.getVisibility() == View.VISIBLE) {
                    return super.onDown(e);
                }
            }
            View instView = findViewById(R.id.layoutMapRouteInstructionInfo);

            // Only touches that start on the instruction view are claimed; returning true here is
            // what lets onFling be delivered for them.
            if(!isViewTouched(instView, (int)e.getX(), (int)e.getY())){
                return super.onDown(e);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
            final SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout)findViewById(R.id.slidingPanelLayout);
            // While the panel is being dragged the fling is forwarded to it instead of changing
            // the instruction.
            if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING){
                slidingUpPanelLayout.dispatchTouchEvent(e2);
                return true;
            }
            View instView = findViewById(R.id.layoutMapRouteInstructionInfo);
            // The fling counts only when it started on the instruction view, checked with the down
            // event e1.
            if (isViewTouched(instView, (int)e1.getX(), (int)e1.getY())) {

                // Try to determine left/right fling
                if (velocityX < -FLING_VELOCITY) {

                    // routeView 1 browses single steps of the indoor route; routeView 2 browses
                    // segments and legs.
                    if (vgRoute != null && routeView == 1) {
                        routeGotoNextStep();
                    } else if (routeView == 2) {
                        routeGotoNextSegment();
                    }

                    landmarkHide2();
                } else if (velocityX > FLING_VELOCITY) {

                    if (vgRoute != null && routeView == 1) {
                        routeGotoPreviousStep();
                    } else if (routeView == 2) {
                        routeGotoPreviousSegment();
                    }

                    landmarkHide2();
                }

                return true;
            }

            return false;
        }

        // Private utilities for route step display ---------------------------------------------------------------------------------------------------------------------------------

        private void routeGotoNextStep() {

            SysHelper.logMethod();

            // Moves forward only from a valid index that is not already the last step; -1 means no
            // step has been selected yet.
            if (appCurrentRouteStepIndex > -1 && appCurrentRouteStepIndex < vgRoute.getStepList().size() - 1) {

                // User browses steps manually: stop following the blue dot and offer to recenter
                IndoorMapManager indoorMap = getIndoorMapManager();
                // Browsing ahead stops the camera following the user, but only when a user
                // location exists to recenter on.
                if (indoorMap != null && indoorMap.getUserLocation() != null) {
                    if (isCameraFollowingBlueDot) {
                        isCameraFollowingBlueDot = false;
                        showRecenterView(true);
                    }
                }

                appCurrentRouteStepIndex++;
                routeGotoInstruction(vgRoute);
            }
        }

        private void routeGotoInstruction(Route route) {

            IndoorMapManager indoorMap = getIndoorMapManager();
            if (indoorMap == null) {
                return;
            }

            // With this flag, steps on an outside floor are shown with a fixed tilted camera
            // instead of the default framing.
            boolean enable90Perspective = App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false);

            if (enable90Perspective) {
                RouteStep routeStep = route.getStepList().get(appCurrentRouteStepIndex);
                if (routeStep != null) {
                    // floorMapCache is keyed by layer index; an unknown layer falls through to the
                    // default framing.
                    Floor floor = floorMapCache.get(routeStep.getLayerIndex());
                    if (floor != null) {
                        if (floor.isOutside()) {
                            indoorMap.gotoRouteInstruction(route, appCurrentRouteStepIndex, -89.0, 40.0, true);
                            return;
                        }
                    }
                }
            }

            indoorMap.gotoRouteInstruction(route, appCurrentRouteStepIndex, true);
        }


        private void routeGotoPreviousStep() {

            SysHelper.logMethod();

            IndoorMapManager indoorMap = getIndoorMapManager();
            if (indoorMap == null) {
                return;
            }

            // Stops at step 0; unlike moving forward, this does not stop the camera following the
            // user.
            if (appCurrentRouteStepIndex > 0) {
                appCurrentRouteStepIndex--;
                indoorMap.gotoRouteInstruction(vgRoute, appCurrentRouteStepIndex, true);
            }
        }

        private void routeGotoNextSegment() {

            SysHelper.logMethod();

            // Both flags read the current leg from the full route; the leg index must be within
            // its leg list.
            boolean isLastLeg = getRouteCurrentLegIndex() == getRoute().getLegList().size() - 1;
            // Routing type 1 marks a leg that is browsed segment by segment through vgRoute.
            boolean isCurrentlySegment = getRoute().getLegList().get(getRouteCurrentLegIndex()).getRoutingType() == 1;

            if (isCurrentlySegment && vgRoute != null) {
                // At the last segment the swipe moves to the next leg; on the last leg it does
                // nothing.
                boolean isLastSegment = appCurrentRouteSegmentIndex == vgRoute.getSegmentList().size() - 1;
                if (isLastSegment) {
                    if (!isLastLeg) {
                        routeGotoNextLeg();
                    }
                } else {
                    // The index is raised before the map check, so it can move ahead even when the
                    // indoor map is not available.
                    appCurrentRouteSegmentIndex += 1;

                    IndoorMapManager indoorMap = getIndoorMapManager();
                    if (indoorMap == null) {
                        return;
                    }

                    indoorMap.gotoRouteSegmentInstruction(vgRoute, appCurrentRouteSegmentIndex, true);
                }
            } else {
                if (!isLastLeg) {
                    routeGotoNextLeg();
                }
            }
        }

        private void routeGotoPreviousSegment() {

            SysHelper.logMethod();

            boolean isFirstLeg = getRouteCurrentLegIndex() == 0;
            boolean isCurrentlySegment = getRoute().getLegList().get(getRouteCurrentLegIndex()).getRoutingType() == 1;
            // Segment index 0 marks the first segment; a swipe back from there goes to the
            // previous leg if one exists.
            boolean isFirstSegment = appCurrentRouteSegmentIndex == 0;

            if (isCurrentlySegment) {
                if (isFirstSegment) {
                    if (!isFirstLeg) {
                        routeGotoPreviousLeg();
                    }
                } else {
                    if(vgRoute != null){
                        // The index is lowered before the map check, so it can move back even when
                        // the indoor map is not available.
                        appCurrentRouteSegmentIndex -= 1;

                        IndoorMapManager indoorMap = getIndoorMapManager();
                        if (indoorMap == null) {
                            return;
                        }

                        indoorMap.gotoRouteSegmentInstruction(vgRoute, appCurrentRouteSegmentIndex, true);
                    }

                }
            } else {
                if (!isFirstLeg) {
                    routeGotoPreviousLeg();
                }
            }
        }

        private void routeGotoPreviousLeg() {
            SysHelper.logMethod();

            int legIndex = getRouteCurrentLegIndex();

            // Leg 0 is the lower bound; the leg index is stored before the leg is shown so both
            // agree.
            if (legIndex > 0) {
                --legIndex;
                setRouteCurrentLegIndex(legIndex);
                mapShowRouteLeg(getRoute().getLegList().get(legIndex));
            }
        }
    }
}
