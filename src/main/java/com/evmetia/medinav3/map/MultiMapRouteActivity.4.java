package com.evmetia.medinav3.map;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.DraggableFloatingActionButton;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SpeechHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class MultiMapRouteActivity extends BaseMapRouteActivity implements
        PositionListener,
        MixedMapFragment.MapReadyListener,
        NavigationEventListener,
        OutsideNavigationEventListener,
        MapInteractionEventListener,
        MapDebugDialog.DebugDialogListener {

    /**
     * -1 means no step has been reached yet; the cancel dialog reports this value plus one, so a
     * route cancelled before any step reports step 0.
     */
    private int appCurrentRouteStepIndex = -1; //App is now in this navigation step
    private String routeId;
    /**
     * Keyed by route leg so each leg keeps the last outside directions computed for it; a later
     * result for the same leg replaces the earlier one.
     */
    private final Map<RouteLeg, GoogleDirectionHelper.DirectionResult> outsideLegRouteMap;
    private Route vgRoute;
    private Staff startStaff;
    private Staff destinationStaff;
    private boolean registrationPopupAlreadyShown;
    private List<GoogleDirectionHelper.Leg> legList;

    //Navigation options
    private Boolean accessibleRouteEnabled;
    private Boolean routeSpeechEnabled;
    private boolean configSnapToRoute;

    //Recenter button
    private View layoutMapReCenter;


    //view
    private CardView alertBannerCardView;
    private TextView alertTextView;
    private ImageButton closeAlertBannerBtn;

    //landmark
    private LinearLayout landmarkDirectionPanelLinearLayout;
    private CardView landmarkThumbnailCardView;
    private ImageView landmarkThumbnailImageView;
    private ImageView landmarkFullscreenImageView;
    private ImageView landmarkManeuverImageView;
    private FrameLayout landmarkFullscreenContainer;
    private TextView landmarkInstructionTextView;
    private TextView landmarkDistanceTextView;
    private Map<Integer, Floor> floorMapCache;
    private String distanceUnit;


    // enable camera follow blue dot
    private boolean isCameraFollowingBlueDot;

    private boolean isStartedFromDeepLink;
    private String profileName;

    /**
     * Debug Settings
     */
    private MapDebugDialog mDebugDialog;

    private boolean routeIsStartedOutside() {
        if (getRoute() != null && !getRoute().getLegList().isEmpty()) {
            // A first leg with campus id -1 is an outside leg; an empty or missing route counts as
            // starting inside.
            if (getRoute().getLegList().get(0).getCampusId() == -1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInsideMapReady(MixedMapFragment fragment) {
        SysHelper.logMethod();
        fragment.getInsideMap().setNavigationEventListener(this);
        fragment.getInsideMap().setMapInteractionEventListener(this);
        Log.d(TAG, "onInsideMapReady-1");
        fragment.insideMapLoadPois();
        Log.d(TAG, "onInsideMapReady-2");
        initMap();
        Log.d(TAG, "onInsideMapReady-3");
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment fragment) {
        SysHelper.logMethod();
        initMap();
    }

    @Override
    public void onOutsideRouteCalculated(GoogleDirectionHelper.DirectionResult result) {
        SysHelper.logMethod();

        // The result is stored even when it is null, so a failed calculation also replaces any
        // earlier directions for this leg.
        RouteLeg leg = getCurrentRouteLeg();
        if (leg != null)
            outsideLegRouteMap.put(leg, result);

        if (result != null && result.getRouteLegs() != null && !result.getRouteLegs().isEmpty()) {
            // The route id is created once and reused, so the outside-route event and a later
            // cancel event share one id.
            if (TextUtils.isEmpty(routeId)) {
                routeId = UUID.randomUUID().toString();
            }
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> routeParams = new HashMap<String, String>();
            // Only the first directions leg is logged, giving the overall source and destination
            // addresses.
            params.put("route", String.format("source=%s, destination=%s", result.getRouteLegs().get(0).getStartAddress(), result.getRouteLegs().get(0).getEndAddress()));
            routeParams.put("routeID", routeId);
            AnalyticsKit.logEvent(AnalyticsEventType.ShowGoogleMapOutsideRoute, params, routeParams);
        }

        //Show the outside part of the route
        if (result != null) {
            showOutsideRoute(result);
        }

        // Only when the route is past its first leg and routeView is 1 does navigation start
        // outside without waiting for the start button.
        if (getRouteCurrentLegIndex() > 0) {
            if (routeView == 1) {
                routeStartOutside(getCurrentRouteLeg());
            }
        }

        // The start message is shown once, until registrationPopupAlreadyShown is set.
        if (!registrationPopupAlreadyShown) {
            routeWaypointShowStartMessage(true);
        }
    }

    private void showOutsideRoute(GoogleDirectionHelper.DirectionResult result) {
        SysHelper.logMethod();
        MixedMapFragment fragment = getMapFragment();
        if (fragment == null)
            return;
        GoogleMap map = fragment.getOutsideMap();
        if (map == null)
            return;
        // Padding is cleared before the directions are drawn, and the bottom padding is set again
        // at the end, once the instruction panel is shown and its height can be read.
        map.setPadding(0, 0, 0, 0);
        fragment.outsideMapLegDisplayDirectionResult(result, true);
        legList = result.getRouteLegs();

        String text = getString(R.string.outside_route);
        LocationCoordinate destination = null;
        RouteLeg leg = getCurrentRouteLeg();
        if (leg != null)
            destination = leg.getDestination();
        // With no destination the map still shows the route, but the instruction panel keeps its
        // previous state and the padding stays zero.
        if (destination == null) {
            return;
        }

        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        Place place = dao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), destination);
        // Falls back to the generic outside-route text when no named place lies at the
        // destination.
        if (place != null && !TextUtils.isEmpty(place.getName())) {
            text = String.format(Locale.getDefault(), "%s: %s", getString(R.string.go_to), place.getName());
        }

        findViewById(R.id.layoutMapRouteInstructionNormal).setVisibility(View.GONE);
        findViewById(R.id.layoutMapRouteInstructionClose).setVisibility(View.GONE);
        findViewById(R.id.layoutMapRouteInstructionSegment).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.txtMapRouteInstructionSegmentText)).setText(text);
        ((ImageView) findViewById(R.id.imgMapRouteInstructionSegmentToIcon)).setImageResource(R.drawable.icon_route_preview_parking);
        ((ImageView) findViewById(R.id.imgMapRouteInstructionSegmentFromIcon)).setImageResource(R.drawable.icon_route_preview_start);

        SupportMapFragment outsideMapFragment = fragment.getOutsideMapFragment();
        if (outsideMapFragment == null) {
            return;
        }
        Rect r = new Rect();
        Objects.requireNonNull(outsideMapFragment.getView()).getLocalVisibleRect(r);
        // Bottom padding equals the visible map height minus 80 pixels minus the panel height; for
        // example a 1600-pixel map with a 300-pixel panel gets 1220 pixels of padding.
        map.setPadding(0, 0, 0, r.height() - 80 - findViewById(R.id.layoutMapRouteInstructionSegment).getHeight());
    }

    @Override
    public void onOutsideRouteNotCalculated() {
        SysHelper.logMethod();
    }

    /**
     * Reads route state and settings from the launch bundle. Stored preferences win over app
     * config defaults.
     */
    private void initParams(Bundle bundle) {
        SysHelper.logMethod();
        // The bundle is dereferenced here, before the null check further down.
        startStaff = (Staff) bundle.getSerializable("startStaff");
        destinationStaff = (Staff) bundle.getSerializable("destinationStaff");

        //Get the settings
        Boolean configVal = (Boolean) SharedPreferencesUtils.getFromPreferences(this, "snap_to_route_enabled", Boolean.class);
        // Null means the user never saved the setting, so the app config default applies, which is
        // true if unset.
        if (configVal == null)
            configSnapToRoute = App.config().getBoolean("snap_to_route_enabled", true);
        else
            configSnapToRoute = configVal;


        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        if (bundle != null) {
            RouteEx route = (RouteEx) bundle.getSerializable("route");

            if (route != null) {
                setRoute(route);
                String mapMode = bundle.getString("mapMode", "both");
                // in "inside" mode start at the first inside leg
                int routeLegIndex = -1;
                // In "inside" mode the route starts at the first leg with routing type 1; if there
                // is none, the bundle's routeLegIndex is used instead.
                if (mapMode.equalsIgnoreCase("inside")) {
                    for (int i = 0; i < route.getLegList().size(); i++) {
                        RouteLeg routeLeg = route.getLegList().get(i);
                        if (routeLeg.getRoutingType() == 1) {
                            routeLegIndex = i;
                            break;
                        }
                    }
                }

                if (routeLegIndex == -1) {
                    // -1 is stored as is when the bundle has no leg index.
                    routeLegIndex = bundle.getInt("routeLegIndex", -1);
                }

                //setup route state
                setRouteCurrentLegIndex(routeLegIndex);

                //setup map
                MixedMapFragment mapFragment = getMapFragment();
                if (mapFragment != null)
                    mapFragment.setMapMode(mapMode);

                Log.d(TAG, route.dumpToString());
                //Get the settings
                routeSpeechEnabled = (Boolean) SharedPreferencesUtils.getFromPreferences(this, "speech_enabled", Boolean.class);
                if (routeSpeechEnabled == null)
                    routeSpeechEnabled = App.config().getBoolean("config_voice_enabled", true);

                accessibleRouteEnabled = (Boolean) SharedPreferencesUtils.getFromPreferences(this, "use_accessible_route", Boolean.class);
                if (accessibleRouteEnabled == null)
                    accessibleRouteEnabled = App.config().getBoolean("wheelchair_access_enabled", true);

                // Floors are cached by layer index; floors sharing a layer index keep only the
                // last one read.
                List<Floor> cachedFloors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());
                floorMapCache = new HashMap<>();
                for (Floor floor : cachedFloors) {
                    floorMapCache.put(floor.getLayerIndex(), floor);
                }
            }
            isStartedFromDeepLink = bundle.getBoolean("startedFromDeepLink", false);
            profileName = bundle.getString("profileName", "");
            Venue venue = mapDao.getVenue(App.helper().getSelectedVenue().getID());
            // The venue config is parsed without a null check, so a venue whose config is missing
            // or unparseable stops setup here.
            VenueConfig venueConfig = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {
            }, venue.getConfig());
            // Distance unit defaults to "feet" when neither the Android section nor its unit is
            // set.
            if (venueConfig.getAndroid() != null) {
                distanceUnit = venueConfig.getAndroid().getNavigationDistanceUnit();
                if (distanceUnit == null)
                    distanceUnit = "feet";
            } else
                distanceUnit = "feet";


        }
    }




    /**
     * Binds the landmark instruction views; tapping the thumbnail switches the full-screen
     * landmark sheet between expanded and collapsed.
     */
    private void setupLandmarkFullScreenView() {
        BottomSheetBehavior<View> sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.full_screen_landmark));

        landmarkDirectionPanelLinearLayout = findViewById(R.id.layoutMapLandmarkInstruction);
        landmarkManeuverImageView = findViewById(R.id.imgMapLandmarkInstructionManeuver);
        landmarkInstructionTextView = findViewById(R.id.txtMapLandmarkInstructionText);
        landmarkDistanceTextView = findViewById(R.id.txtMapLandmarkInstructionDistance);
        landmarkThumbnailCardView = findViewById(R.id.landmark_thumbnail_card_view);
        landmarkThumbnailImageView = findViewById(R.id.landmark_thumbnail_image_view);
        landmarkFullscreenImageView = findViewById(R.id.landmark_fullscreen_image_view);

        landmarkFullscreenContainer = findViewById(R.id.landmark_fullscreen_container);
        landmarkThumbnailCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any state other than expanded, including hidden or dragging, is treated as
                // collapsed and expands the sheet.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    /**
     * Builds the route screen. Without a current leg the info panel is hidden and the route
     * buttons, recenter and debug handlers are not wired.
     */
    private void initViews() {
        SysHelper.logMethod();

        alertBannerCardView = findViewById(R.id.alert_banner_cardview);
        alertTextView = findViewById(R.id.alert_banner_textview);
        closeAlertBannerBtn = findViewById(R.id.dismiss_alert_banner_button);

        closeAlertBannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertBannerCardView.setVisibility(View.GONE);

            }
        });

        SlidingUpPanelLayout slidingPanel = findViewById(R.id.slidingPanelLayout);
        setupLandmarkFullScreenView();
        if (getCurrentRouteLeg() == null) {
            if (slidingPanel != null)
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            findViewById(R.id.layoutMapRouteInstructionInfo).setVisibility(View.INVISIBLE);
        } else {
            if (slidingPanel != null) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

            TextView txtMapRouteInfo = (TextView) findViewById(R.id.txtMapRouteInfo);
            String streamlineMsg;

            if (isStartedFromDeepLink) {
                // A deep-link launch with a profile name shows that name as the destination
                // instead of the route's destination name.
                String destinationName = !TextUtils.isEmpty(profileName) ? getString(R.string.to_user_location, profileName) : getDestinationName();
                streamlineMsg = String.format(Locale.getDefault(), "%s: %s<br>%s: <strong>%s</strong>", getString(R.string.from), getStartName(), getString(R.string.to), destinationName);
            } else {
                streamlineMsg = String.format(Locale.getDefault(), "%s: %s<br>%s: <strong>%s</strong>", getString(R.string.from), getStartName(), getString(R.string.to), getDestinationName());
            }

            // The message carries HTML line breaks and bold tags, so the names are rendered
            // through Html.fromHtml.
            txtMapRouteInfo.setText(Html.fromHtml(streamlineMsg));

            routeUpdateStartButton(true);

            //Setup button
            Button btnMapRouteStartOrEndRoute = (Button) findViewById(R.id.btnMapRouteStartOrEndRoute);
            btnMapRouteStartOrEndRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MultiMapRouteActivity.this.vgRoute != null) {
                        // The button's state is read from its label: anything other than the
                        // upper-cased "start" text means navigation is running and this press asks
                        // to cancel it.
                        if (!btnMapRouteStartOrEndRoute.getText().equals(getString(R.string.start).toUpperCase())) {
                            //Route should be ending, no longer waiting to start
                            int step = MultiMapRouteActivity.this.appCurrentRouteStepIndex + 1;
                            finishNavigation(step);
                        } else {
                            //Route should be starting, no longer previewing route
                            if (MultiMapRouteActivity.this.vgRoute.getStepList().isEmpty()) {
                                Toast.makeText(App.get(), MultiMapRouteActivity.this.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
                            } else if (getLastLocation(true) != null) {
                                routeStartInside();
                            } else {
                                RouteLeg leg = getCurrentRouteLeg();
                                if (leg != null) {
                                    if (routeView == 2) {
                                        if (leg.getCampusId() == -1) {
                                            routeStartOutside(leg);
                                        } else {
                                            routeStartInside();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        //outside route

                        RouteLeg leg = getCurrentRouteLeg();
                        if (leg != null) {
                            if (leg.getCampusId() == -1) {
                                if (!btnMapRouteStartOrEndRoute.getText().equals(getString(R.string.start).toUpperCase())) {
                                    routeGotoPreview();
                                } else {
                                    routeStartOutside(leg);
                                }
                            }
                        }
                    }
                }
            });

            initRouteOptions();

            layoutMapReCenter = findViewById(R.id.layoutMapReCenter);
            layoutMapReCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndoorMapManager mapManager = getIndoorMapManager();

                    if (mapManager != null) {
                        // Acts only when a position is known and the camera is not already
                        // following it, so repeat taps do nothing.
                        if (mapManager.getUserLocation() != null && !isCameraFollowingBlueDot) {
                            isCameraFollowingBlueDot = true;
                            showRecenterView(false);
                            // While steps remain after the current one, the route is recalculated
                            // from the current position; at the last step, or with no route, the
                            // camera just moves to the user.
                            if (getRoute() != null && vgRoute != null && vgRoute.getStepList() != null
                                    && appCurrentRouteStepIndex < vgRoute.getStepList().size() - 1) {
                                routeRecalculateFromCurrentLocation(true, true);
                            } else {
                                // move to location
                                LocationCoordinate coordinate = mapManager.getUserLocation();
                                mapManager.animateCameraTo(coordinate, coordinate.getLayerIndex());
                            }
                        }
                    }

                }
            });

            final DraggableFloatingActionButton dragBtnMapDebugOptions = (DraggableFloatingActionButton) findViewById(R.id.dragBtnMapDebugOptions);
            if (dragBtnMapDebugOptions != null) {
                if (App.helper().isDebugModeEnabled())
                    dragBtnMapDebugOptions.show();
                else
                    dragBtnMapDebugOptions.hide();

                dragBtnMapDebugOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // One dialog is reused across taps, but it gets the current route, leg and
                        // map fragment on every tap, since these change during navigation.
                        if (MultiMapRouteActivity.this.mDebugDialog == null)
                            MultiMapRouteActivity.this.mDebugDialog = new MapDebugDialog();
                        MultiMapRouteActivity.this.mDebugDialog.setVgRoute(MultiMapRouteActivity.this.vgRoute);
                        MultiMapRouteActivity.this.mDebugDialog.setRouteLeg(getCurrentRouteLeg());
                        MultiMapRouteActivity.this.mDebugDialog.setMapFragment(getMapFragment());
                        MultiMapRouteActivity.this.mDebugDialog.setMenuListener(MultiMapRouteActivity.this);
                        MultiMapRouteActivity.this.mDebugDialog.showRouteMapDebugDialog(MultiMapRouteActivity.this, MultiMapRouteActivity.this.configSnapToRoute);
                    }
                });
            }
        }

        ImageView closeBtn = findViewById(R.id.close_full_screen_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                landmarkCloseLargePanel();
            }
        });
    }

    /**
     * Display cancel navigation dialog
     *
     * @param step current route step number
     */
    private void finishNavigation(int step) {
        SysHelper.logMethod();
        AlertDialog.Builder builder = new AlertDialog.Builder(MultiMapRouteActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_yes_no_message, null);
        SpeechHelper speechHelper = EvmetiaSdk.getSpeechHelper();
        // The prompt is spoken only when speech output is available; the dialog shows either way.
        if (speechHelper.isAvailable())
            speechHelper.speak(getString(R.string.do_you_want_cancel_navigation));

        builder.setView(dialogView);

        ((TextView) dialogView.findViewById(R.id.txtDialogMessage)).setText(getString(R.string.do_you_want_cancel_navigation));
        ((TextView) dialogView.findViewById(R.id.btnDialogPositive)).setText(getString(R.string.no_resume));
        ((TextView) dialogView.findViewById(R.id.btnDialogNegative)).setText(getString(R.string.yes));

        final AlertDialog dialog = builder.show();
        dialogView.findViewById(R.id.btnDialogPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btnDialogNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (vgRoute != null) {
                    if (TextUtils.isEmpty(routeId)) {
                        routeId = UUID.randomUUID().toString();
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    HashMap<String, String> routeParams = new HashMap<String, String>();
                    params.put("route_current_step", String.valueOf(step));
                    params.put("route_total_steps", String.valueOf(vgRoute.getStepList().size()));
                    routeParams.put("routeID", routeId);
                    AnalyticsKit.logEvent(AnalyticsEventType.RouteCurrentStep, params, routeParams);
                }

                finish();
            }
        });
    }
    
}
