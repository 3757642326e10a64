/*
 * Drives turn-by-turn navigation along a multi-leg route whose legs lie either outside a campus,
 * drawn from map directions and handed to an external navigation app, or inside a venue, drawn on
 * the indoor map as a Route built for the current leg. initParams reads the route and leg index
 * from the intent extras, initViews builds the panels and option tiles, and initMap draws the
 * current leg once the MixedMapFragment reports its maps ready. Indoor map callbacks and location
 * updates then move the shared step and segment indexes, which feed the instruction banners,
 * speech, visual landmarks and the end-of-leg and end-of-route dialogs.
 */
package com.evmetia.medinav3.map;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.ElevatorTransitionFragment;
import com.evmetia.medinav3.ui.RankingDialog;
import com.evmetia.medinav3.ui.RankingOptionItem;
import com.evmetia.medinav3.ui.config.UiConfigYha;
import com.evmetia.medinav3.ui.config.UiFeedbackImage;
import com.evmetia.medinav3.ui.config.landmark.UiLandmark;
import com.evmetia.medinav3.ui.config.landmark.UiNode;
import com.evmetia.medinav3.utils.LandmarkLogger;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.medinav3.utils.ScreenshotUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import android.Manifest;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.ui.ConfirmationDialog;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.model.Waypoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.snackbar.Snackbar;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;
import android.graphics.drawable.Drawable;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.model.RouteSegment;
import com.evmetia.sdk.map.model.RouteStep;
import android.graphics.Rect;
import android.text.Html;
import androidx.appcompat.app.AlertDialog;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.ui.DraggableFloatingActionButton;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.utils.SpeechHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.enums.RouteAlgorithmType;
import com.evmetia.sdk.map.manager.impl.IndoorMapSupportFragment;
import android.graphics.PointF;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.medinav3.ui.config.landmark.UiArrow;
import com.evmetia.medinav3.ui.config.landmark.UiConfigLandmark;
import com.evmetia.medinav3.ui.config.landmark.UiDirection;
import com.evmetia.medinav3.utils.CoordinateConverterUtil;
import com.evmetia.sdk.core.utils.VectorCoordinate;
import java.util.Iterator;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.utils.ManeuverIconUtil;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.utils.Step;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.view.GestureDetector;
import android.view.ViewTreeObserver;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import com.evmetia.medinav3.data.model.CustomAlert;
import com.evmetia.sdk.location.model.RegionAlert;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Route navigation screen combining indoor and outdoor maps.
 */
public class MultiMapRouteActivity extends BaseMapRouteActivity
        implements PositionListener, MixedMapFragment.MapReadyListener,
        NavigationEventListener, OutsideNavigationEventListener,
        MapInteractionEventListener, MapDebugDialog.DebugDialogListener {

    /**
     * Preference key for wheelchair-accessible routing. The accessible-route tile saves under this
     * constant, while initParams reads the literal "use_accessible_route", so the two spellings
     * must stay identical or the saved choice is lost on the next load.
     */
    public static final String ACCESSIBLE_ROUTE_PREFERENCE_KEY = "use_accessible_route";
    /**
     * Preference key for spoken instructions. The audio tile saves under it and initParams reads
     * the same literal "speech_enabled"; a missing value falls back to config_voice_enabled,
     * default true.
     */
    private static final String SPEECH_ENABLE_PREFERENCE_KEY = "speech_enabled";
    /**
     * Names the stored unfinished route. initMap saves the whole route under the literal
     * "unfinished_route" while an outside leg is current, and the entry is removed when the last
     * leg ends or when the parking flow opens.
     */
    private static final String UNFINISHED_ROUTE_PREFERENCE_KEY = "unfinished_route";

    /**
     * Package of one external navigation app the chooser recognizes; the chooser compares the same
     * literal and gives that app a link holding only the destination coordinates.
     */
    private static final String WAZE_PACKAGE = "com.waze";
    /**
     * Package of the maps app that the chooser gives a directions link with origin, destination
     * and, when present, the first waypoint; the chooser compares the same literal.
     */
    private static final String GOOGLE_PACKAGE = "com.google.android.apps.maps";

    /**
     * Column count of the route options grid built by initRouteOptions.
     */
    private static final int OPTIONS_COLUMN_NUMBER = 3;
    /**
     * How long, in milliseconds, the destination's custom message stays visible before a delayed
     * runnable hides it: 10 * 1000 = 10 seconds.
     */
    private static final long CUSTOM_YHA_MESSAGE_TIME = 10 * 1000;

    /**
     * Request code for the route editor; onActivityResult reloads params, views and map from the
     * returned extras when it sees this code.
     */
    private static final int REQUEST_ROUTE_EDIT = 321;
    /**
     * Request code for the save-my-car screen opened from onUpdateLocation; onActivityResult may
     * recalculate the route when that screen returns with RESULT_OK.
     */
    private static final int REQUEST_SAVE_CAR_LOCATION = 322;
    /**
     * Duration in milliseconds of the slide animation that shows or hides the recenter button.
     */
    private static final long ANIMATION_DURATION = 500;

    /**
     * Camera angle passed to the indoor map manager for a near-vertical view on outside layers
     * when CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE is on; routeGotoInstruction passes the same
     * value as the literal -89.0.
     */
    private static final double VERTICAL_CAMERA_ANGLE = -89d;
    /**
     * Camera altitude paired with VERTICAL_CAMERA_ANGLE for outside layers; routeGotoInstruction
     * uses the matching literal 40.0.
     */
    private static final double VERTICAL_CAMERA_ALTITUDE = 40d;

    /**
     * Index into vgRoute's step list of the step being navigated. onRouteCalculated sets it to 0,
     * onRouteNotCalculated to -1, and the instruction callback, swipes and the inside direction
     * list move it; -1 makes onUpdateLocation skip snapping and route camera handling.
     */
    private int appCurrentRouteStepIndex = -1;
    /**
     * Step index whose full instruction was last spoken, or -1. routeInsideUpdateInstructionPanel
     * compares it with the current step so a far instruction is not spoken twice.
     */
    private int appLastSpokenNormalInstructionIndex = -1;
    /**
     * Step index whose short close-range instruction was last spoken, or -1 after a full
     * instruction. It stops a step's short announcement from repeating and stops a floor-change
     * step from being spoken again right after the previous step announced it.
     */
    private int appLastSpokenShortInstructionIndex = -1;
    /**
     * Index into vgRoute's segment list used by the segment preview; onRouteInstructionDisplay
     * derives it from the step index and left or right swipes move it.
     */
    private int appCurrentRouteSegmentIndex = -1;

    /**
     * Reset to false with each calculated route; the registration-waypoint check in the
     * instruction panel reads it.
     */
    private boolean appWaypointIsVisited = false;
    /**
     * Set when the user accepts the registration-waypoint dialog; reset to false with each
     * calculated route.
     */
    private boolean appWaypointShouldShowArrivalMessage = false;

    private final boolean appUseAnimations = true;

    /**
     * Optional staff profiles passed in the extras; when present their names replace the place
     * lookup in getStartName and getDestinationName, and both are forwarded to the route editor.
     */
    private Staff startStaff;
    private Staff destinationStaff;
    /**
     * True while the camera tracks the user's position. A map touch or a manual next-step swipe
     * clears it and shows the recenter button; the recenter button sets it again. Snapping the dot
     * to the route and refreshing the distance panel happen only while it is true.
     */
    private boolean isCameraFollowingBlueDot = true;
    /**
     * Whether the drawn dot is pulled onto the current step's polyline. initParams loads it from
     * preferences, falling back to the snap_to_route_enabled config with default true; the debug
     * dialog toggles and saves it.
     */
    private boolean configSnapToRoute = true;
    /**
     * When true on resume, onResume opens the browse screen and resets it; the web-view launchers
     * clear it before leaving this screen.
     */
    private boolean shouldShowBrowseMode = false;

    /**
     * Identifier attached to route analytics events so they can be grouped. It is created lazily
     * as a random UUID by whichever of initMap, the start button, the outside directions callback
     * or the cancel dialog needs it first.
     */
    private String routeId = null;
    /**
     * Profile name from the extras; when the route came from a deep link and this is non-empty,
     * the header names the destination with R.string.to_user_location.
     */
    private String profileName;
    /**
     * Read from the startedFromDeepLink extra; it selects the deep-link form of the route header
     * in initViews.
     */
    private boolean isStartedFromDeepLink;

    /**
     * Set once the registration dialog has been shown, so onOutsideRouteCalculated does not offer
     * it again for the last leg.
     */
    private boolean registrationPopupAlreadyShown = false;

    /**
     * The external navigation app chooser, kept so onStop can dismiss it when the activity stops.
     */
    private Dialog externalNavigationDialog;
    /**
     * Directions already fetched for each outside leg, keyed by RouteLeg. mapShowRouteLeg and
     * initMap draw a cached result directly and ask the map fragment to calculate only when the
     * lookup yields null.
     */
    private final Map<RouteLeg, GoogleDirectionHelper.DirectionResult> outsideLegRouteMap = new HashMap<>();
    /**
     * Indoor route for the current inside leg, created in initMap and drawn by the indoor map
     * manager. It stays null while only outside legs have been shown, which the start button uses
     * to tell outside legs from inside ones.
     */
    private Route vgRoute = null;
    /**
     * Legs of the latest outside directions result, stored by showOutsideRoute; the outside
     * direction list shows the first of them and refuses to open while this is null or empty.
     */
    private List<GoogleDirectionHelper.Leg> legList;
    /**
     * Venue floors keyed by layer index, rebuilt by initParams whenever it receives a route.
     * Lookups by a step's layer index decide whether that step is on an outside layer; an uncached
     * layer gives null.
     */
    private Map<Integer, Floor> floorMapCache;


    /**
     * Distance in feet from which an instruction counts as far: at or above it the normal panel
     * shows, below it the close panel. With the default 25, a step 30 ft away shows the normal
     * panel and one 20 ft away the close panel.
     */
    private final long NORMAL_STEP_MIN_FEET = App.config().getInt("CONFIG_NORMAL_STEP_MIN_FEET", 25);
    private final double STEP_FEET_ROUNDING = 10;

    /**
     * Landmarks of the floor last passed to initializeLandmarksCoordinates, keyed by id; replaced
     * on every call and null when that floor has none.
     */
    private Map<String, UiLandmark> landmarksMap = new HashMap<>();
    /**
     * Landmark nodes already displayed, keyed by node id. landmarkDisplayIfNeeded2 skips any node
     * found here, so a node is shown at most once while its entry stays in the map.
     */
    private Map<String, UiNode> displayedNodeLandmarksMap = new HashMap<>();
    /**
     * Landmarks found along each step, keyed by step index; findLandmarksInStep writes an entry
     * and landmarkDisplayIfNeeded2 reads it, computing it on demand when missing.
     */
    private HashMap<Integer, List<UiLandmark>> landmarksByStep = new HashMap<>();
    /**
     * Landmark ids whose direction has already been spoken; landmarkShow2 adds to it after
     * speaking, so each landmark is voiced once.
     */
    private Set<String> voicedDirectionsSet = new TreeSet<>();
    /**
     * Step indexes whose deferred instruction landmarkHide2 has spoken. Once a step is here, the
     * normal panel does not speak that step's far instruction again.
     */
    private Set<Integer> previousVoicedInstructionSet = new HashSet<>();
    /**
     * Far instruction text and its step index held back while a landmark panel was visible;
     * landmarkHide2 speaks it with the current distance and then clears it.
     */
    private Pair<String, Integer> previousVoicedInstruction;

    /**
     * Set when the user's distance to the displayed landmark truncates to 0, after which the
     * distance update hides the panel. landmarkShow2 resets it for each new display.
     */
    private boolean wasLandmarkReached = false;

    /**
     * Collects landmark decisions; cleared in onDestroy and saved before the landmark report
     * screen is opened from the debug dialog.
     */
    private LandmarkLogger landmarkLogger = new LandmarkLogger(getClass().getSimpleName());

    private LocationCoordinate oldLocation;

    /**
     * Created on the first tap of the debug button and reused; debug key 4 also uses it to step a
     * simulated route.
     */
    private MapDebugDialog mDebugDialog;
    /**
     * Non-null while an elevator transition screen is showing; it blocks a second screen from
     * being added and is cleared when the fragment reports its end.
     */
    private ElevatorTransitionFragment mElevatorTransitionFragment;

    /**
     * Landmark views bound by setupLandmarkFullScreenView. The direction panel's tag holds the id
     * of the node on display, which the distance update and landmarkHide2 read.
     */
    private LinearLayout landmarkDirectionPanelLinearLayout;
    private TextView landmarkDistanceTextView;
    private TextView landmarkInstructionTextView;
    private ImageView landmarkManeuverImageView;
    private CardView landmarkThumbnailCardView;
    private ImageView landmarkThumbnailImageView;
    private FrameLayout landmarkFullscreenContainer;
    private ImageView landmarkFullscreenImageView;
    /**
     * Recenter button; bound in initViews only when a current leg exists, and slid in or out by
     * showRecenterView.
     */
    private View layoutMapReCenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_map_route);
        // The detector's results decide in dispatchTouchEvent whether a touch reaches the views;
        // MyGestureListener claims touches and flings on the instruction panel.
        gestureDetector = new GestureDetectorCompat(this, new MultiMapRouteActivity.MyGestureListener());

        // initParams runs before initViews because the panels, tiles and start button read the
        // route, leg index and the speech and accessibility flags it sets.
        initParams(getIntent().getExtras());
        initViews();

        MixedMapFragment fragment = getMapFragment();
        // The fragment calls back when its maps are ready, and those callbacks run initMap;
        // registering here, after initParams, means they find the route and leg index already set.
        if (fragment != null) {fragment.setMapReadyListener(this); }

        // Installs the key shortcuts used for testing.
        debugSetupKeys();
    }

    @Override
    public void onResume() {
        super.onResume();

        MixedMapFragment fragment = getMapFragment();

        // Restores the camera viewpoint that onPause pushed, so returning from another screen
        // keeps the previous view.
        if (fragment != null)
            fragment.popCameraViewpoint();

        // Opens the browse screen at the destination and resets the flag, so it happens once per
        // request.
        if (shouldShowBrowseMode) {

            showBrowseMode();
            shouldShowBrowseMode = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MixedMapFragment fragment = getMapFragment();

        // Saves the camera viewpoint for onResume to pop back.
        if (fragment != null)
            fragment.pushCameraViewpoint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the app chooser so it is not still showing when the activity returns.
        if (externalNavigationDialog != null && externalNavigationDialog.isShowing()){
            externalNavigationDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any simulated movement started from the debug tools.
        debugStopSimulatedMovement();

        // Clears the keep-screen-on flag that routeStartInside set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears this session's landmark log.
        landmarkLogger.clear(this);
    }

    private MixedMapFragment getMapFragment() {
        // Looks the fragment up by tag on every call instead of caching it, so callers get
        // whatever instance the fragment manager currently holds.
        Fragment f = getSupportFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
        // A missing fragment is logged and reported, and null is returned; most callers check for
        // null before use.
        if (f == null) {
            Log.e(Config.TAG, "MultiMapRouteActivity.getMapFragment == null, for tag=" + MixedMapFragment.TAG);
            App.helper().forceReport(null);
        }

        return (MixedMapFragment) f;
    }

    /**
     * Set in onCreate and consulted for every touch in dispatchTouchEvent.
     */
    private GestureDetectorCompat gestureDetector;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the detector reports the event handled, as for a down on the instruction panel
        // claimed by onDown or a fling that started there, the method returns false without
        // calling super, so the views never receive that event; all other events are dispatched
        // normally.
        if(gestureDetector.onTouchEvent(event)){
            return false;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onDebugDialogReturnValue(MapDebugDialog.DialogMenuOptions returnValue) {
        // SNAP_ON and SNAP_OFF both flip the current value, whichever the menu sent, and the
        // result is saved so initParams picks it up next time. Only these cases return true; the
        // landmark report and other options return false.
        switch (returnValue){
            case SNAP_ON:
            case SNAP_OFF:
                configSnapToRoute = !configSnapToRoute;
                SharedPreferencesUtils.saveToPreferences(this, "snap_to_route_enabled", configSnapToRoute);
                return true;

            case LANDMARK_REPORT:
                // The report screen opens only when the logger says a launch is valid; its class
                // comes from the factory.
                if (landmarkLogger.isLaunchValid()) {
                    //Save the log before launching the report activity.
                    landmarkLogger.save(this);

                    Bundle bundle = new Bundle();
                    bundle.putString(
                            ContainerActivity.getToolbarTitleTag(),
                            getString(R.string.landmark_report) );

                    Class launchedClass = App.factory().get(BaseClassFactory.CLASS_LANDMARK_REPORT_ACTIVITY);
                    Intent intent = new Intent(this, launchedClass);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
        return false;
    }

    /**
     * Boxed flags set by initParams only when it receives a route; the tiles and the instruction
     * panel unbox them, so they must be set before initViews builds tiles or speech is evaluated.
     */
    private Boolean accessibleRouteEnabled;
    private Boolean routeSpeechEnabled;
    /**
     * Either the venue config's navigation distance unit or "feet"; the code compares it with
     * "feet" and "meters" to pick labels and conversions.
     */
    private String distanceUnit;

    /**
     * Region alert banner views; onRegionAlert fills and shows the banner, and the close button
     * hides it.
     */
    private CardView alertBannerCardView;
    private TextView alertTextView;
    private ImageButton closeAlertBannerBtn;

  /**
   * Handles the route option tiles by their label resource. After any branch the tapped tile's
   * adapter position is refreshed, so icon and status changes made here are redrawn.
   */
  private final RouteOptionTile.OnClickListener tileListener = new RouteOptionTile.OnClickListener() {
        @Override
        public void onClick(RouteOptionTile tile, int adapterPosition) {
            // The current leg index is what the cancel dialog logs as the step number when this
            // tile is used.
            if (tile.getLabel() == R.string.cancel) {
                int index = getRouteCurrentLegIndex();
                finishNavigation(index);
            } else if (tile.getLabel() == R.string.edit_route) {
                // Opens the route editor with the route and both staff profiles; the result is
                // handled under REQUEST_ROUTE_EDIT.
                Class activityClass = App.factory().get(BaseClassFactory.CLASS_EDIT_ROUTE_ACTIVITY);
                Intent intent = new Intent(MultiMapRouteActivity.this, activityClass);

                Bundle bundle = new Bundle();
                bundle.putSerializable("route", getRoute());
                bundle.putSerializable("destinationStaff", destinationStaff);
                bundle.putSerializable("startStaff", startStaff);
                intent.putExtra(ContainerActivity.getBundleTag(), bundle);
                startActivityForResult(intent, REQUEST_ROUTE_EDIT);
            } else if (tile.getLabel() == R.string.preview_route) {
                routeGotoPreview();
            } else if (tile.getLabel() == R.string.direction_list) {
                RouteLeg currentLeg = getCurrentRouteLeg();
                if (currentLeg != null) {
                    // Routing type 1 is treated as inside, as in initParams, and opens the step
                    // list of vgRoute; any other type opens the outside directions list.
                    if (currentLeg.getRoutingType() == 1) {
                        showInsideDirectionListDialog();
                    } else {
                        showOutsideDirectionListDialog();
                    }
                }
            } else if (tile.getLabel() == R.string.audio) {
                // The icon is switched to the opposite of the current status before toggleStatus
                // runs, so an ENABLED tile gets the disabled icon and then becomes DISABLED, and
                // the saved preference matches the new state.
                if (tile.getStatus() == RouteOptionTile.TileStatus.ENABLED) {
                    tile.setIcon(R.drawable.icon_route_options_audio_disabled);
                } else if (tile.getStatus() == RouteOptionTile.TileStatus.DISABLED) {
                    tile.setIcon(R.drawable.icon_route_options_audio_enabled);
                }

                routeSpeechEnabled = !routeSpeechEnabled;
                SharedPreferencesUtils.saveToPreferences(MultiMapRouteActivity.this, SPEECH_ENABLE_PREFERENCE_KEY, routeSpeechEnabled);
                tile.toggleStatus();
            } else if (tile.getLabel() == R.string.accesible_route) {
                // The negated value is saved before the field flips, so preference and field end
                // up equal. Rebuilding views and map makes initMap draw a new vgRoute with the new
                // handicapped-accessible mode.
                SharedPreferencesUtils.saveToPreferences(MultiMapRouteActivity.this, ACCESSIBLE_ROUTE_PREFERENCE_KEY, !accessibleRouteEnabled);
                if (accessibleRouteEnabled) {
                    tile.setIcon(R.drawable.icon_route_options_handicap_disabled);
                } else {
                    tile.setIcon(R.drawable.icon_route_options_handicap_enabled);
                }
                accessibleRouteEnabled = !accessibleRouteEnabled;
                initViews();
                initMap();
            } else if (tile.getLabel() == R.string.faq) {
                // Opens the venue's FAQ page in the web-view container.
                String url = App.helper().getFaqsUrl(App.helper().getSelectedVenue());
                showWebViewFragment(url,
                        getString(R.string.frequently_asked_questions));
            }
            // Refreshes only the tapped tile.
            RecyclerView recyclerOptionList = findViewById(R.id.recyclerOptionList);
            RecyclerView.Adapter adapter = recyclerOptionList.getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(adapterPosition);
            }
        }
    };


    private void showRankingDialog() {
        SysHelper.logMethod();

        // Defaults come from string resources; a YHA navigation config, when present, can replace
        // the title and button text, set whether feedback is mandatory and supply image options.
        String title = getString(R.string.rate_experience);
        String feedbackButtonText= getString(R.string.leave_feedback);
        String nothingThanksText= getString(R.string.no_thanks);

        // The feedback survey button is offered unless a YHA config exists without a localized
        // button label.
        boolean navCompleteSurveyAvailable = true;
        // The ranking_dialog config sets the mandatory flag, but a YHA config overrides it with
        // its own value.
        boolean isFeedbackMandatory = App.config().getBoolean("ranking_dialog", false);
        boolean isCommentMandatory = false;
        List<RankingOptionItem> images = new ArrayList<>();
        if (App.ui().getNavigation() != null && App.ui().getNavigation().getYha() != null) {
            UiConfigYha yha = App.ui().getNavigation().getYha();
            isFeedbackMandatory=yha.isMandatory();

            // Labels are looked up by the device's default language tag; a missing translation
            // keeps the default string.
            if (yha.getTopTitle() != null
                    && yha.getTopTitle().getLocalizedLabel(Locale.getDefault().toLanguageTag()) != null) {
                title = yha.getTopTitle().getLocalizedLabel(Locale.getDefault().toLanguageTag());
            }
            if (yha.getButton() != null
                    && yha.getButton().getLocalizedLabel(Locale.getDefault().toLanguageTag()) != null) {
                feedbackButtonText=yha.getButton().getLocalizedLabel(Locale.getDefault().toLanguageTag());
            } else {
                navCompleteSurveyAvailable = false;
            }

            if (yha.getImages() != null) {
                // Whether all images must be chosen first is passed to the dialog as its
                // comment-mandatory argument.
                isCommentMandatory = yha.getImages().isSelectAllImagesPrior();
                if (yha.getImages().getRows() != null) {
                    List<UiFeedbackImage> imageList = yha.getImages().getRows();
                    // Density is kept fractional and the scaled size rounded, as the ranking
                    // dialog does, so 2.625 fetches a 40x40 image at 105x105.
                    float density = getResources().getDisplayMetrics().density;
                    for (UiFeedbackImage feedbackImage : imageList) {
                        // Both the selected and unselected image of each option are fetched into
                        // Picasso's cache at the pixel size the dialog will request, so the dialog
                        // can show them from the cache.
                        Picasso.get()
                                .load(feedbackImage.getSelectedImgUrl())
                                .resize(Math.round(feedbackImage.getWidth() * density), Math.round(feedbackImage.getHeight() * density))
                                .fetch();

                        Picasso.get()
                                .load(feedbackImage.getImgUrl())
                                .resize(Math.round(feedbackImage.getWidth() * density), Math.round(feedbackImage.getHeight() * density))
                                .fetch();
                        images.add(new RankingOptionItem(
                                feedbackImage.getSelectedImgUrl(),
                                feedbackImage.getImgUrl(),
                                feedbackImage.getWidth(),
                                feedbackImage.getHeight())
                        );
                    }
                }
            }
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null){
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // With no image options the dialog falls back to star ranking.
        RankingDialog dialog = RankingDialog.newInstance(
                title,
                feedbackButtonText,
                nothingThanksText,
                images.isEmpty() ? RankingDialog.RankingStyle.STARS : images,
                isCommentMandatory,
                false,
                navCompleteSurveyAvailable,
                isFeedbackMandatory);
        // The survey button finishes this activity and opens the venue's survey page; a fixed
        // address is used when the venue has none.
        if (navCompleteSurveyAvailable){
            String url = App.helper().getVenueSurveyUrl(App.helper().getSelectedVenue());
            if(TextUtils.isEmpty(url)){
                 url= "https://analytics-dev.example/survey-generator/show/11";
            }
            Log.d(TAG, "survey url:" + url);
            final String finalUrl = url;
            dialog.setOnFeedbackButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    showWebViewFragment(finalUrl,  getString(R.string.comments_feedback_survey));
                }
            });
        }
        // Any dismissal of the ranking dialog ends navigation by finishing the activity, unless it
        // is already finishing.
        dialog.setDismissListener(new RankingDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()){
                    finish();
                }
            }
        });
        // The rank the dialog reports is logged plus one, so a rank of 2 is sent as "3" stars,
        // tagged with the route id.
        dialog.setRankingListener(new RankingDialog.RankingListener() {
            @Override
            public void onRankSelected(int rank) {
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> parameters = new HashMap<>();
                params.put("stars", Integer.toString(rank + 1));
                parameters.put("routeID", routeId);
                AnalyticsKit.logEvent(AnalyticsEventType.RouteRanking, params, parameters);
            }
        });
        // Shown under the tag "dialog" after removing any earlier fragment with that tag, with the
        // transaction added to the back stack.
        dialog.show(ft, "dialog");
    }

    private void showBrowseMode() {
        // Opens the browse screen centred on the route's destination and finishes this one; it
        // does nothing when there is no indoor route destination or no indoor map manager.
        Class activityClass = App.factory().get(BaseClassFactory.CLASS_MAP_BROWSE_ACTIVITY);
        Intent intent = new Intent(MultiMapRouteActivity.this, activityClass);
        LocationCoordinate initialInformation = null;
        // An explicit destination location wins; otherwise the destination place's location is
        // used, but only when its geo location is non-null.
        if (vgRoute != null) {
            if (vgRoute.getDestinationLocation() != null) {
                initialInformation = vgRoute.getDestinationLocation();
            } else if (vgRoute.getDestination() != null && vgRoute.getDestination().getGeoLocation() != null) {
                initialInformation = vgRoute.getDestination().getLocation();
            }
        }
        if (initialInformation == null) {
            return;
        }

        // Keep the current camera heading and pitch at the destination

        IndoorMapManager indoorMapManager = getIndoorMapManager();
        if (indoorMapManager == null) {
            return;
        }
        // Copies the current camera heading and pitch so the browse map opens with the same
        // orientation.
        initialInformation.setBearing(indoorMapManager.getCameraHeading());
        initialInformation.setPitch(indoorMapManager.getCameraPitch());
        intent.putExtra("cameraInitialLocation", initialInformation);
        startActivity(intent);
        finish();
    }


    private void routeGotoNextLeg() {
        SysHelper.logMethod();

        int currentLegIndex = getRouteCurrentLegIndex();
        // Advances only when a later leg exists: with three legs, index 1 moves to 2 and index 2
        // stays. The index is stored before mapShowRouteLeg because that method reads the current
        // leg again through getCurrentRouteLeg.
        if (currentLegIndex < getRoute().getLegList().size()-1) {
            currentLegIndex++;
            setRouteCurrentLegIndex(currentLegIndex);
            mapShowRouteLeg((RouteLeg) getRoute().getLegList().get(currentLegIndex));
        }
    }

  private void routeStartInside() {
    SysHelper.logMethod();

    // Leaves any outside presentation: hides the outside direction panel and turns the start
    // button into the end button, which also logs the route start.
    findViewById(R.id.layoutMapRouteOutsideDirectionListPanel).setVisibility(View.GONE);
    routeUpdateStartButton(false);

    MixedMapFragment mapFragment = getMapFragment();
    if (mapFragment == null) {
      return;
    }

    mapFragment.insideMapShow();

    // Step navigation mode from the first step.
    routeView = 1;
    appCurrentRouteStepIndex = 0;

    // Runs 300 ms later on the main thread; it quits if the activity is finishing or the map
    // manager is gone, and otherwise moves the camera to step 0, offers the registration waypoint
    // and checks the saved car.
    new Handler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                IndoorMapManager mapManager = getIndoorMapManager();
                if (mapManager == null || isFinishing()) {
                  return;
                }
                mapManager.gotoRouteInstruction(vgRoute, appCurrentRouteStepIndex, false);
                routeWaypointShowStartMessage(false);

                // If the user is in a geofenced parking other than the one of the saved car location,
                // offer to route back to the saved car.
                LocationCoordinate savedCarLocation = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(App.get(), "saved_car_location", LocationCoordinate.class);
                // The offer appears only when the saved car and the user each fall inside a
                // geofenced parking and the two parkings have different map ids; a position
                // outside every geofence shows nothing.
                if (savedCarLocation != null) {
                  Place currentParkingPlace = LocationUtils.getGeoFenceParkingFromLocation(getLastLocation(true));
                  if (currentParkingPlace != null) {
                    Place savedParkingPlace = LocationUtils.getGeoFenceParkingFromLocation(savedCarLocation);
                    if (savedParkingPlace != null) {
                      if (!savedParkingPlace.getMapID().equals(currentParkingPlace.getMapID())) {
                        showRedirectToSavedCarLocationMessage();
                      }
                    }
                  }
                }
              }
            },
            300);

    // Keeps the screen on during navigation; routeGotoPreview, when already previewing, and
    // onDestroy clear it.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // When any location is known the blue dot starts at the first position of the first step. This
    // check uses LocationUtils.getLastLocation directly rather than the activity's
    // getLastLocation.
    if (LocationUtils.getLastLocation(this, true) != null) {
      mapFragment.insideMapUpdateMyLocation(vgRoute.getStepList().get(0).getPositionList().get(0));
    }
  }

  private void showRedirectToSavedCarLocationMessage() {
    LocationCoordinate savedCarLocation = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(App.get(), "saved_car_location", LocationCoordinate.class);
    // Resolves the saved car position to a place of the selected venue so the message can name it.
    Place parkingSpace = new MapDao(App.helper().getSelectedMapId()).getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), savedCarLocation);

    String messageText;
    // With a place, an HTML message with a bold title, two line breaks and the parking name;
    // without one, the plain title string. setMessageHTML below makes the dialog render the tags.
    if (parkingSpace != null) {
      messageText = String.format(Locale.getDefault(), "<b>%s</b><br><br>%s<br>%s ", getString(R.string.route_to_saved_car_location),getString(R.string.you_are_currently_parked_at), parkingSpace.getName());
    } else {
        messageText = getString(R.string.route_to_saved_car_location);
    }

    final ConfirmationDialog dialog = ConfirmationDialog.newInstance(
            messageText,
            getString(R.string.ok_lets_go),
            getString(R.string.dont_return_to_car),
            ConfirmationDialog.ConfirmationStyle.VERTICAL,
            getResources().getColor(R.color.dialog_link_button_text_color),
            0
    );

    dialog.setMessageHTML(true);
    dialog.setButtonTextAllCaps(false);
    // Accepting keeps the current route.
    dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only close the dialog on positive click
        dialog.dismiss();
      }
    });

    dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Remove saved car location and recalculate route
        dialog.dismiss();
        // Forgetting the car and recalculating with keepParking false drops parking stops from the
        // carried-over waypoints.
        ParkingUtils.removeSavedCarLocation();
        routeRecalculateFromCurrentLocation(true,false);
      }
    });
    dialog.show(getSupportFragmentManager(), "dialog");
  }
  private void routeWaypointShowStartMessage(boolean isLeg) {
    // With isLeg true the registration waypoint is taken from the last leg, as the outside
    // directions callback asks; otherwise from the current leg. Nothing is shown unless
    // registration_waypoint_enabled is on, the leg's destination waypoint is a registration
    // waypoint and a venue place exists at its location.
    boolean isRegistrationWaypointEnabled = App.config().getBoolean("registration_waypoint_enabled",false);
    RouteLeg leg;
    if (isLeg) {
      leg = getLastLeg();
    } else {
      leg = getCurrentRouteLeg();
    }

    if (isRegistrationWaypointEnabled && leg != null) {

      Waypoint waypoint = leg.getDestinationWaypoint();
      if (waypoint != null) {
        if (waypoint.isRegistrationWaypoint()) {

          String startMessage, positiveButtonText, negativeButtonText;
          LocationCoordinate latLong = waypoint.getLocation();
          Place registrationPlace = new MapDao(App.helper().getSelectedMapId()).getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), latLong);
          if (registrationPlace != null) {
            // The waypoint's own start message goes with the generic button texts; when it is
            // empty, the default check-in message is paired with the place's configured button
            // texts.
            startMessage = waypoint.getStartMessage();
            positiveButtonText = getString(R.string.take_me_to_registration);
            negativeButtonText = getString(R.string.already_registered);
            // Without a start message use the default message and the place's button texts
            if (TextUtils.isEmpty(startMessage)) {
              startMessage = getString(R.string.check_in_at_registration);
              positiveButtonText = registrationPlace.getWaypointRegistrationButtonText();
              negativeButtonText = registrationPlace.getWaypointAlreadyRegisteredButtonText();
            }
            // A trailing newline is appended to the message.
            String messageText = startMessage + "\n";
            final ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                    messageText,
                    positiveButtonText,
                    negativeButtonText,
                    ConfirmationDialog.ConfirmationStyle.VERTICAL,
                    getResources().getColor(R.color.gray),
                    0
            );
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                // Accepting sets the flag read when the user nears the registration waypoint.
                appWaypointShouldShowArrivalMessage = true;
              }
            });

            dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                // Already registered: recalculating with keepProcessedWaypoints false carries no
                // waypoints over, so the new route goes from the user straight to the final
                // destination.
                routeRecalculateFromCurrentLocation(false,false);
              }
            });
            dialog.show(getSupportFragmentManager(), "dialog");

            // Marked only when the dialog was actually shown.
            registrationPopupAlreadyShown = true;
          }
        }
      }
    }
  }

  private void routeUpdateStartButton(boolean isStart) {
    SysHelper.logMethod();

    // The label doubles as state: the start button's click handler compares its text with the
    // uppercase start string to decide between starting and ending.
    Button btn = findViewById(R.id.btnMapRouteStartOrEndRoute);
    if (isStart) {
      // Start look: positive colour and the navigation icon.
      btn.setText(getString(R.string.start).toUpperCase());
      btn.setTextColor(getResources().getColor(R.color.dialog_positive_button_background));
      btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigation, 0);
      btn.setBackgroundResource(R.drawable.app_btn_map_start_route);
    } else {
      // End look with no icon. Switching to it counts as starting the route, so a RouteStart event
      // is logged with the start name and the route id, creating the id if needed.
      btn.setText(getString(R.string.end_route).toUpperCase());
      btn.setTextColor(getResources().getColor(R.color.dialog_negative_button_background));
      btn.setBackgroundResource(R.drawable.app_btn_map_end_route);
      btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

      if (TextUtils.isEmpty(routeId)) {
        routeId = UUID.randomUUID().toString();
      }
      HashMap<String, String> routePlace = new HashMap<>();
      HashMap<String, String> routeID = new HashMap<>();
      routePlace.put("location", String.format("%s",getStartName()));
      routeID.put("routeID", routeId);
      AnalyticsKit.logEvent(AnalyticsEventType.RouteStart, routePlace, routeID);
    }
  }

  private void routeStartOutside(RouteLeg leg) {
    SysHelper.logMethod();

    // Needs a leg with both endpoints; otherwise it logs and returns before changing any view.
    if (leg == null || leg.getStart() == null || leg.getDestination() == null) {
      Log.e("MEDINAV_SDK", "Empty outside leg");
      return;
    }

    // Update button from Start to End
    routeUpdateStartButton(false);

    // Step navigation mode.
    routeView = 1;


    // Shows the outside direction panel; tapping it opens the directions list.
    View directionListPanel = findViewById(R.id.layoutMapRouteOutsideDirectionListPanel);
    directionListPanel.setVisibility(View.VISIBLE);
    directionListPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showOutsideDirectionListDialog();
      }
    });

    // Coordinates are formatted with Locale.US so the decimal separator is a point and a comma can
    // separate latitude from longitude, e.g. 1.5 and 2.25 become "1.500000,2.250000". Only the
    // leg's first waypoint is passed on.
    String start = String.format(Locale.US, "%f,%f", leg.getStart().getLatitude(), leg.getStart().getLongitude());
    String destination = String.format(Locale.US, "%f,%f", leg.getDestination().getLatitude(), leg.getDestination().getLongitude());
    String waypoint = null;
    List<Waypoint> waypointList = leg.getWaypointList();
    if (waypointList != null && !waypointList.isEmpty()) {
      Waypoint mWaypoint = leg.getWaypointList().get(0);
      waypoint = String.format(Locale.US, "%f,%f", mWaypoint.getLocation().getLatitude(), mWaypoint.getLocation().getLongitude());
    }


    // A geo URI to the destination; %s formats the doubles with Double.toString, so 1.5 and 2.25
    // give "geo:1.5,2.25" whatever the locale.
    String uri = String.format(Locale.ENGLISH,
            "geo:%s,%s",
            leg.getDestination().getLatitude(), leg.getDestination().getLongitude());

    Intent externalMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

    PackageManager packageManager = getPackageManager();
    // Lists every installed activity that can view the geo URI, sorted by display name, for the
    // chooser grid.
    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(externalMapIntent, 0);
    Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(packageManager));

    showExternalNavigationAppChooser(resolveInfoList, uri, start, destination, waypoint);

    // Enable my location for google map
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
      // Without either location permission the method stops here, after the chooser was shown, and
      // the Google map's my-location layer stays off.
      return;
    }
    GoogleMap googleMap = getOutsideMap();
    if (googleMap != null) {
      googleMap.setMyLocationEnabled(true);
    }
  }

  private void showExternalNavigationAppChooser(
          List<ResolveInfo> resolveInfoList, String uri, final String start, final String destination, final String waypoint) {

    SysHelper.logMethod();

    // Builds a full-screen dialog with a three-column grid of the apps; the close button only
    // dismisses it.
    externalNavigationDialog = new Dialog(this);
    externalNavigationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    externalNavigationDialog.setContentView(R.layout.dialog_external_app_chooser);

    String appName = getString(R.string.app_name);

    TextView subtitleTextView = externalNavigationDialog.findViewById(R.id.subtitle_text_view);
    // The subtitle reminds the user to reopen this app for indoor navigation, using the app name.
    subtitleTextView.setText(getString(R.string.re_open_app_for_indoor_nav, appName));

    RecyclerView availableAppsRecyclerView = externalNavigationDialog.findViewById(R.id.available_apps_recycler_view);
    View closeImageButton = externalNavigationDialog.findViewById(R.id.close_image_button);

    closeImageButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        externalNavigationDialog.dismiss();
      }
    });

    availableAppsRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    final String finalUri = uri;
    ExternalAppsAdapter adapter = new ExternalAppsAdapter(this, resolveInfoList);
    availableAppsRecyclerView.setAdapter(adapter);
    adapter.setOnExternalAppChooserListener(new ExternalAppsAdapter.OnExternalAppChooserListener() {
      @Override
      public void onAppSelected(ResolveInfo resolveInfo) {
        // The chosen activity is started explicitly by component, so the system does not show its
        // own chooser.
        ActivityInfo activity = resolveInfo.activityInfo;
        ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
        String uriToOpen;
        String mapHref = "https://www.google.com/maps/dir/?api=1&origin=";
        String wazeHref = "https://waze.com/ul?ll=";
        StringBuilder uriBuilder = new StringBuilder();
        // The maps app gets a directions link with origin, destination and an optional waypoints
        // parameter, e.g. origin=1.500000,2.250000&destination=3.000000,4.000000.
        if (componentName.getPackageName().equals("com.google.android.apps.maps")) {
          uriBuilder.append(mapHref);
          uriBuilder.append(start);
          uriBuilder.append("&destination=");
          uriBuilder.append(destination);
          if (waypoint != null) {
            uriBuilder.append("&waypoints=");
            uriBuilder.append(waypoint);
          }
          uriToOpen = uriBuilder.toString();
        } else if (componentName.getPackageName().equals("com.waze")) {
          // The other recognized package gets a link with only the destination; the "lat,lng"
          // string splits cleanly because Locale.US formatting never puts a comma inside a number.
          String firstCoordinate = destination.split(",")[0];
          String secondCoordinate = destination.split(",")[1];
          uriBuilder.append(wazeHref);
          uriBuilder.append(firstCoordinate);
          uriBuilder.append(",");
          uriBuilder.append(secondCoordinate);
          uriToOpen = uriBuilder.toString();
        } else {
          // Any other app receives the plain geo URI.
          uriToOpen = finalUri;
        }
        Intent externalMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriToOpen));
        externalMapIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Started in a new task, reset if needed; the chooser is dismissed after launching.
        externalMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        externalMapIntent.setComponent(componentName);
        startActivity(externalMapIntent);
        externalNavigationDialog.dismiss();
      }
    });
    // Width and height are widened to fill the screen, starting from a copy of the window's
    // attributes so nothing else changes, and applied after show().
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(Objects.requireNonNull(externalNavigationDialog.getWindow()).getAttributes());
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    externalNavigationDialog.show();
    externalNavigationDialog.getWindow().setAttributes(layoutParams);
  }

  /**
   * @param keepProcessedWaypoints: true if the waypoints of the route's remaining legs should be kept
   * @param keepParking: true if route should go to parking segment waypoints
   */
  final void routeRecalculateFromCurrentLocation(boolean keepProcessedWaypoints, boolean keepParking) {
    SysHelper.logMethod();

    // Get previous route params
    Bundle params = getIntent().getExtras();
    // The previous route parameters live in the intent extras and are updated in place with the
    // new route; without them nothing can be rebuilt.
    if (params == null) {
      Log.e(TAG, "Activity has no extras. aborting");
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }

    // Hides the off-route panel and menu, since the new route replaces the one the user left.
    findViewById(R.id.layoutMapRouteInstructionOffroute).setVisibility(View.INVISIBLE);
    findViewById(R.id.layoutMapRouteOffRouteMenu).setVisibility(View.INVISIBLE);

    RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);

    // User current position
    LocationCoordinate currentLocation = getLastLocation(true);
    // Start position fallbacks in order: the activity's last location; else the first position of
    // the current step, converted to lat/lng when it is in scene coordinates; else any known
    // location, accepted only when it is inside the selected venue.
    if (currentLocation == null) {
      if (appCurrentRouteStepIndex >= 0 && appCurrentRouteStepIndex < vgRoute.getStepList().size()) {
        currentLocation = vgRoute.getStepList().get(appCurrentRouteStepIndex).getPositionList().get(0);
        if (!currentLocation.isUsingGeoCoordinates()) {
          currentLocation = getMapFragment().getInsideMap().convertSceneToLatLngPos(currentLocation);
        }
      }
    }
    if (currentLocation == null) {
      currentLocation = LocationUtils.getLastLocation(this, false); // Try to use absolutely any location
      // A location outside the venue aborts with a message, since the rebuilt route must start
      // inside.
      if (currentLocation == null || !(App.helper().getSelectedVenue().isLocationInside(currentLocation))) {
        Log.e(TAG, "Unable to locate use inside. Aborting");
        Snackbar.make(getRootView(), getString(R.string.unable_to_locate_you_inside), Snackbar.LENGTH_SHORT)
                .setAction("Marker Action", null).show();
        return;
      }
    }
    builder.addStart(currentLocation);

    // Carry over the waypoints of the remaining legs
    List<RouteLeg> legList = getRoute().getLegList();
    List<Waypoint> waypointList = new ArrayList<>();
    MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
    // keepProcessedWaypoints carries stops over from the current leg onward. Each later leg's
    // start place becomes a waypoint unless it is an entrance, or a parking while keepParking is
    // false, and each leg's own waypoints pass the same filter. With legs [street to garage,
    // garage to clinic] on leg 0, the garage is kept only when keepParking is true.
    if (keepProcessedWaypoints) {
      // The current leg index is used only when it is above 0 and below
      // the leg count; otherwise recalculation starts from the first leg.
      int fromLegIndex = (getRouteCurrentLegIndex() > 0 && getRouteCurrentLegIndex() < legList.size() ? getRouteCurrentLegIndex() : 0);
      for (int legIndex = fromLegIndex; legIndex < legList.size(); legIndex ++) {
        RouteLeg leg = legList.get(legIndex);
        // Add leg start location aka waypoint
        if (legIndex != fromLegIndex) {
          // The place is looked up by the leg's start map id first and by its start coordinates
          // second; the starting leg's own start is skipped because the user's position replaces
          // it.
          Place place = mapDao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(),  leg.getStartMapId());
          if (place == null) {
            place = mapDao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), leg.getStart());
          }
          if (place != null && !PlaceLocationType.checkIsEntrance(place.getLocationType()) && (keepParking || !PlaceLocationType.checkIsParking(place.getLocationType()))) {
            waypointList.add(new Waypoint(place));
          }
        }

        // Add route leg waypoints
        List<Waypoint> legWaypointList = leg.getWaypointList();
        if (legWaypointList != null && !legWaypointList.isEmpty()) {
          for (Waypoint waypoint : legWaypointList) {
            if (waypoint != null) {
              Place place = waypoint.getPlace();
              if (place == null) {
                // A waypoint without a place is looked up by location; if none is found it is kept
                // without filtering.
                place = mapDao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(),  waypoint.getLocation());
              }
              if (place == null || (!PlaceLocationType.checkIsEntrance(place.getLocationType()) && (keepParking || !PlaceLocationType.checkIsParking(place.getLocationType())))) {
                waypointList.add(waypoint);
              }
            }
          }
        }
      }
    }
    // Added even when empty, so a recalculation with keepProcessedWaypoints false goes straight to
    // the destination.
    builder.addWaypointList(waypointList);

    // Add previous destination
    RouteLeg leg = legList.get(legList.size() - 1);
    // The destination always comes from the last leg, whatever leg the user is on.
    if (leg == null) {
      Log.e(TAG, "Last route leg is null. aborting");
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }
    // The last leg's destination place is used only when it belongs to that leg's campus,
    // comparing the place's venue id with the leg's campus id; otherwise the raw destination
    // coordinates are used.
    if (!TextUtils.isEmpty(leg.getDestinationMapId())) {
      Place place = mapDao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(),  leg.getDestinationMapId());
      if (place != null && place.getVenueID().intValue() == leg.getCampusId()) {
        builder.addDestination(place);
      }
    }
    if (builder.getDestination() == null) {
      builder.addDestination(leg.getDestination());
    }
    if (builder.getDestination() == null) {
      Log.e(TAG, "Unable to get previous route destination. aborting");
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }

    // Build route
    RouteEx route = builder.build();
    // A build with no legs aborts with a message and leaves the current route in place.
    if (route == null || route.getLegList() == null || route.getLegList().isEmpty()) {
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }

    // The route is logged before and after compact so both forms appear in the log.
    route.dump();
    route.compact();
    route.dump();

    // The new route replaces the old one in the extras with leg index 0 and its required map mode,
    // so a later recalculation or rebuild starts from it.
    params.putSerializable("route", route);
    params.putInt("routeLegIndex", 0);
    params.putString("mapMode", route.getRequiredMapMode());

    Venue fromVenue = route.getLegList().get(0).getVenue();
    if (fromVenue != null) {
      // The map of the first leg's venue becomes the selected map, then params, views and map are
      // reinitialized in the same order as onCreate. A first leg without a venue only shows a
      // toast and keeps the previous state.
      int mapId = fromVenue.getMapID();
      App.helper().setSelectedMapId(mapId);
      params.putInt("map_id", mapId);

      getIntent().putExtras(params);
      initParams(params);
      initViews();
      initMap();
    } else {
      Log.e(TAG, "Generated route first leg does not have a valid campus id. Aborting as route should be inside only");
      Toast.makeText(App.get(), getString(R.string.unable_to_locate_you_inside), Toast.LENGTH_SHORT).show();
    }
  }

	private void routeInsideUpdateInstructionPanel(Route curRoute, int currentInstructionIdx, int currentSegmentIdx, double distanceToCurrentInstruction)
	{
		// Chooses one of the instruction panels: in step mode, normal when the step is far and
		// close when it is near; in segment mode, the segment panel. Speech is decided alongside
		// from the last-spoken indexes.
		View normalInstructionPanel = findViewById(R.id.layoutMapRouteInstructionNormal2);
		View closeInstructionPanel = findViewById(R.id.layoutMapRouteInstructionClose);
		View segmentInstructionPanel = findViewById(R.id.layoutMapRouteInstructionSegment);
		View outsideInstructionPanel = findViewById(R.id.layoutMapRouteInstructionOutside);
		FrameLayout minibannerFrameLayout = findViewById(R.id.minibannerFrameLayout);
		// Matches the minibanner width to the distance layout after the next layout pass.
		addInstructionDistanceLayoutListener(minibannerFrameLayout);

		if (routeView == 1)
		{
			// distanceToCurrentInstruction is in feet; with the default threshold 25, 25.0 counts
			// as far and 24.9 as near.
			boolean bFarInstruction = distanceToCurrentInstruction >= NORMAL_STEP_MIN_FEET;

			RouteStep currentInstruction = curRoute.getStepList().get(currentInstructionIdx);
			boolean bFarSpeak;// Speak instruction text?
			// Speaking rule. For a step not yet spoken in full: a floor, layer, modality or end
			// step is spoken only if no short instruction is recorded or the recorded one was not
			// for the previous step, since the previous step's close announcement already spoke
			// it; any other step is spoken. For a step already spoken in full: speak again only
			// when near, its short form unspoken and it is none of those maneuvers.
			if (this.appLastSpokenNormalInstructionIndex != this.appCurrentRouteStepIndex)
			{
				if (stepContainsShortInstructionManeuver(currentInstruction))
				{
					bFarSpeak = (this.appLastSpokenShortInstructionIndex == -1)
						|| (this.appLastSpokenShortInstructionIndex != (this.appCurrentRouteStepIndex - 1));
				}
				else
					{ bFarSpeak = true; }
			}
			else
				{ bFarSpeak = (!bFarInstruction)
					&& (this.appLastSpokenShortInstructionIndex != this.appCurrentRouteStepIndex)
					&& !stepContainsShortInstructionManeuver(currentInstruction); }

			String thenString = getString(R.string.then);
			String shortInstructionToSpeak ;

			if (bFarInstruction)
			{
				// Full text for speech; the panel shows the text without feet, cut at the first
				// colon, so "A: B" displays as "A".
				String instructionToSpeak = currentInstruction.getInstruction();
				String slimClampedInstructions = currentInstruction.getInstructionsWithoutFeet();

				normalInstructionPanel.setVisibility(View.VISIBLE);
				closeInstructionPanel.setVisibility(View.INVISIBLE);
				outsideInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);

				TextView txtMapRouteInstructionText = findViewById(R.id.txtMapRouteInstructionText2);
				String[] componentArray = slimClampedInstructions.split(":");
				String shortInstruction = (componentArray.length > 0) ? componentArray[0] : slimClampedInstructions;
				txtMapRouteInstructionText.setText(String.format(Locale.getDefault(),"%s", shortInstruction));

				TextView instructionCountText = findViewById(R.id.txtMapRouteInstructionStepCount2);
				// Step counter, 1-based and padded to two characters, e.g. index 2 of 12 shows " 3
				// / 12".
				instructionCountText.setText(String.format(Locale.getDefault(), "%2d / %2d", currentInstructionIdx + 1, curRoute.getStepList().size()));

				// Set instruction type pre notification
				int routeInstructionResourceId = this.getResources().getIdentifier(
													"transit_instruction_go_straight",
													"drawable", App.get().getPackageName());
				// The main panel's icon is the drawable named "transit_instruction_go_straight",
				// looked up by name, for every far step; the step's own maneuver icon goes into
				// the minibanner.
				ImageView instructionIconView = findViewById(R.id.imgMapRouteInstructionManeuver2);
				instructionIconView.setImageDrawable(getDrawable(routeInstructionResourceId));

				TextView distanceValueText = findViewById(R.id.txtMapRouteInstructionDistance2);
				// Feet are shown truncated, so 30.9 becomes "30 ft"; otherwise the feet value is
				// converted with MathHelper.feetToMeters and truncated.
				if (this.distanceUnit.equals("feet"))
				{
					distanceValueText.setText(String.format(Locale.getDefault(),"%d ft", (long)distanceToCurrentInstruction));
				}
				else
				{
					double distanceInMeters = MathHelper.feetToMeters(distanceToCurrentInstruction, 0.0);
					distanceValueText.setText(String.format(Locale.getDefault(),"%d m", (long)distanceInMeters));
				}

				// The minibanner is shown only when another step follows, and it carries the
				// current step's maneuver icon.
				if ((currentInstructionIdx + 1) < curRoute.getStepList().size())
				{
					minibannerFrameLayout.setVisibility(View.VISIBLE);
					MixedMapFragment mapFragment = getMapFragment();
					if (mapFragment != null)
					{
						ImageView nextInstructionIconView = findViewById(R.id.imgNextInstructionIcon);
						int instructionIconId = mapFragment.insideMapGetManeuverIcon(currentInstruction);
						Drawable instructionDrawable = getDrawable(instructionIconId);
						nextInstructionIconView.setImageDrawable(instructionDrawable);
					}
				}
				else
					{ minibannerFrameLayout.setVisibility(View.GONE); }

				// Speech needs the audio option on, the speaking rule above and a non-empty text.
				if (this.routeSpeechEnabled && bFarSpeak && !TextUtils.isEmpty(instructionToSpeak))
				{
					// While a landmark panel is visible the instruction is held back with its step
					// index; landmarkHide2 speaks it later with the distance then shown.
					if (landmarkDirectionPanelLinearLayout.getVisibility() == View.VISIBLE)
					{
						this.previousVoicedInstruction = new Pair<>(currentInstruction.getInstruction(), this.appCurrentRouteStepIndex);
					}
					else
					{
						// A step whose deferred instruction landmarkHide2 already spoke is not
						// spoken again.
						if (!previousVoicedInstructionSet.contains(this.appCurrentRouteStepIndex))
						{
							Locale locale = getResources().getConfiguration().locale;
							String measuringUnits = this.distanceUnit;
							// With metres and English, the step's metres wording is spoken; other
							// languages keep the default text.
							if (measuringUnits.equals("meters") && locale.getLanguage().equals("en"))
							{
									instructionToSpeak = currentInstruction.getInstructionMeters();
							}
							App.helper().speakInstructions(instructionToSpeak);
							// Records a full announcement and clears the short record, so the near
							// announcement for this step can still follow.
							this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
							this.appLastSpokenShortInstructionIndex = -1;
						}
					}
				}
			}
			// Else not bFarInstruction
			else
			{
				// Near a step the close panel shows the short text of the following step when that
				// step is a floor, layer, modality or end maneuver, so the user hears it ahead;
				// otherwise, or on the last step, the current step's short text. For a turn
				// followed by GO_UP, the GO_UP step's text is used.
				RouteStep nextStep;
				if (currentInstructionIdx == (curRoute.getStepList().size() - 1))
				{
					nextStep = curRoute.getStepList().get(currentInstructionIdx);
				}
				else
				{
					nextStep = curRoute.getStepList().get(currentInstructionIdx + 1);
					if (!stepContainsShortInstructionManeuver(nextStep))
					{
						nextStep = curRoute.getStepList().get(currentInstructionIdx);
					}
				}

				if( App.config().getBoolean("registration_waypoint_enabled", false))
				{
					if ((nextStep.getManeuver() == ManeuverTypeEnum.CHANGE_WAYPOINT)
						&& (this.getCurrentRouteLeg() != null)
						&& (!this.appWaypointIsVisited)
						&& this.appWaypointShouldShowArrivalMessage)
					{
						RouteLeg currentCampusRouteLeg = this.getCurrentRouteLeg();
						if (currentCampusRouteLeg != null)
						{
							currentCampusRouteLeg.getDestinationWaypoint();
						}
					}
				}
				// The short text receives the localized word for "then" to join its parts.
				shortInstructionToSpeak = nextStep.getShortInstructions(thenString);
				normalInstructionPanel.setVisibility(View.INVISIBLE);
				closeInstructionPanel.setVisibility(View.VISIBLE);
				outsideInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);
				minibannerFrameLayout.setVisibility(View.GONE);

				MixedMapFragment mapFragment = getMapFragment();
				if (mapFragment != null)
				{
					// The close panel's icon is the maneuver of the step whose text is shown.
					ImageView nextInstructionIconView = findViewById(R.id.imgMapRouteInstructionCloseManeuver);
					int instructionIconId = mapFragment.insideMapGetManeuverIcon(nextStep);
					Drawable instructionDrawable = getDrawable(instructionIconId);
					nextInstructionIconView.setImageDrawable(instructionDrawable);
				}

				TextView mapRouteInstructionCloseBriefText = findViewById(R.id.txtMapRouteInstructionCloseBriefText);
				mapRouteInstructionCloseBriefText.setText(String.format(Locale.getDefault(),"%s", shortInstructionToSpeak));

				// Near announcements are dropped, not deferred, while a landmark panel is visible.
				// A spoken one records the step in both indexes, which the next step's speaking
				// rule checks.
				if (this.routeSpeechEnabled
					&& bFarSpeak
					&& !TextUtils.isEmpty(shortInstructionToSpeak))
				{
					if (this.landmarkDirectionPanelLinearLayout.getVisibility() != View.VISIBLE)
					{
						App.helper().speakInstructions(shortInstructionToSpeak);
						this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
						this.appLastSpokenShortInstructionIndex = currentInstructionIdx;
					}
				}
			}
		}
		// Else segment view
		else if (routeView == 2)
		{
			// Segment mode shows only the segment panel, filled with the segment text and its
			// start and end icons.
			normalInstructionPanel.setVisibility(View.INVISIBLE);
			closeInstructionPanel.setVisibility(View.INVISIBLE);
			outsideInstructionPanel.setVisibility(View.INVISIBLE);
			segmentInstructionPanel.setVisibility(View.VISIBLE);
			minibannerFrameLayout.setVisibility(View.GONE);

			setMapRouteInstructionText(curRoute, currentSegmentIdx);
		}
	}

	/**
	 * Updates the instruction panel view
	 * @param curRoute - current route
	 * @param currentInstructionIdx - instruction index of current nearest step
	 * @param currentSegmentIdx - segment index of current nearest segment
	 * @param distanceToCurrentInstruction - distance to nearest step
	 */
	private void routeInsideUpdateInstructionPanel_NOTUSEDYET(Route curRoute, int currentInstructionIdx, int currentSegmentIdx, double distanceToCurrentInstruction)
	{
		// Variant used for steps on outside floors when
		// CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS is on: it shows the outside panel with
		// "follow the route", naming the building or place at the end of the current run of
		// outside steps.
		View normalInstructionPanel = findViewById(R.id.layoutMapRouteInstructionNormal2);
		View closeInstructionPanel = findViewById(R.id.layoutMapRouteInstructionClose);
		View segmentInstructionPanel = findViewById(R.id.layoutMapRouteInstructionSegment);
		View outsideInstructionPanel = findViewById(R.id.layoutMapRouteInstructionOutside);
		FrameLayout minibannerFrameLayout = findViewById(R.id.minibannerFrameLayout);
		addInstructionDistanceLayoutListener(minibannerFrameLayout);

		MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

		String followTheRouteString = getString(R.string.follow_the_route);

		Floor mapFloor = null;
		// The flag starts true and, when a previous step's floor is cached, becomes the negation
		// of that floor's isOutside. Speech below runs only when it is true, so it is spoken for
		// the first step of a run of outside-floor steps and not for the ones after it.
		boolean bCurrentStepIsOutside = true;

		// At index 0 there is no previous step and the flag stays true.
		if (currentInstructionIdx > 0)
		{
			RouteStep previousStep = curRoute.getStepList().get(currentInstructionIdx - 1);
			if (previousStep != null)
			{
				mapFloor = floorMapCache.get(previousStep.getLayerIndex());
				if (mapFloor != null)
				{
					bCurrentStepIsOutside = !mapFloor.isOutside();
				}
			}
		}

		if (routeView == 1)
		{
			// Same far and near threshold and speaking rule as the regular panel, applied to the
			// last step of the outside run.
			boolean bFarInstruction = distanceToCurrentInstruction >= NORMAL_STEP_MIN_FEET;

			// The step whose last position names the target; it can lie several steps ahead of the
			// current one.
			RouteStep currentInstruction = getLastOutsideStep(curRoute.getStepList(), currentInstructionIdx);
			boolean bFarSpeak;// Speak instruction text?
			if (this.appLastSpokenNormalInstructionIndex != this.appCurrentRouteStepIndex)
			{
				if (stepContainsShortInstructionManeuver(currentInstruction))
				{
					bFarSpeak = (this.appLastSpokenShortInstructionIndex == -1)
						|| (this.appLastSpokenShortInstructionIndex != (this.appCurrentRouteStepIndex - 1));
				}
				else
				{ bFarSpeak = true; }
			}
			else
			{ bFarSpeak = (!bFarInstruction)
				&& (this.appLastSpokenShortInstructionIndex != this.appCurrentRouteStepIndex)
				&& !stepContainsShortInstructionManeuver(currentInstruction); }

			String instructionToSpeak;

			if (bFarInstruction)
			{
				// Default text; replaced by "follow the route to" plus the building name of the
				// place at the run's last position, or the place name when the building has no
				// name.
				instructionToSpeak = followTheRouteString;
				List<LocationCoordinate> coordinateList = currentInstruction.getPositionList();
				LocationCoordinate coordinate = coordinateList.get(coordinateList.size() - 1);

				Place place = mapDao.getPlaceAtLocation(coordinate);
				if (place != null)
				{
					Building building = mapDao.getBuildingInVenueFromFloor(place.getVenueID(), place.getFloorID());
					if (building != null && !TextUtils.isEmpty(building.getName()))
					{
						instructionToSpeak = getString(R.string.follow_the_route_to) + " " + building.getName();
					}
					else
					{
						instructionToSpeak = getString(R.string.follow_the_route_to) + " " + place.getName();
					}
				}

				normalInstructionPanel.setVisibility(View.INVISIBLE);
				closeInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);
				outsideInstructionPanel.setVisibility(View.VISIBLE);

				TextView instructionTextView = findViewById(R.id.txtMapRouteInstructionOutsideBriefText);
				instructionTextView.setText(String.format(Locale.getDefault(),"%s", instructionToSpeak));

				TextView instructionCountText = findViewById(R.id.txtMapRouteInstructionStepCount2);
				instructionCountText.setText(String.format(Locale.getDefault(), "%2d / %2d", currentInstructionIdx + 1, curRoute.getStepList().size()));

				// Feet are shown truncated; in metres mode the number shown is the current step's
				// getDurationInstruction value, truncated.
				TextView distanceValueText = findViewById(R.id.txtMapRouteInstructionDistance2);
				RouteStep currentStep = curRoute.getStepList().get(currentInstructionIdx);
				if (this.distanceUnit.equals("feet"))
				{
					distanceValueText.setText(String.format(Locale.getDefault(),"%d ft", (long)distanceToCurrentInstruction));
				}
				else
				{
					double distanceInMeters = currentStep.getDurationInstruction();
					distanceValueText.setText(String.format(Locale.getDefault(),"%d m", (long)distanceInMeters));
				}

				// The minibanner is shown only when another step follows.
				if ((currentInstructionIdx + 1) < curRoute.getStepList().size())
				{
					minibannerFrameLayout.setVisibility(View.VISIBLE);
					ImageView nextInstructionIconView = findViewById(R.id.imgNextInstructionIcon);
					MixedMapFragment mapFragment = getMapFragment();
					if (mapFragment != null)
					{
						int instructionIconId = mapFragment.insideMapGetManeuverIcon(currentInstruction);
						Drawable instructionDrawable = getDrawable(instructionIconId);
						nextInstructionIconView.setImageDrawable(instructionDrawable);
					}
				}
				else
				{ minibannerFrameLayout.setVisibility(View.GONE); }

				// Speech records the full announcement and clears the short record, as in the
				// regular panel.
				if (bCurrentStepIsOutside)
				{
					if (this.routeSpeechEnabled && bFarSpeak && !TextUtils.isEmpty(instructionToSpeak))
					{
						App.helper().speakInstructions(instructionToSpeak);
						this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
						this.appLastSpokenShortInstructionIndex = -1;
					}
				}
			}
			// Else not bFarInstruction
			else
			{
				instructionToSpeak = followTheRouteString;
				List<LocationCoordinate> coordinateList = currentInstruction.getPositionList();
				if (coordinateList != null && !coordinateList.isEmpty())
				{
					LocationCoordinate coordinate = coordinateList.get(coordinateList.size() - 1);

					Place place = mapDao.getPlaceAtLocation(coordinate);
					if (place != null)
					{
						Building building = mapDao.getBuildingInVenueFromFloor(place.getVenueID(), place.getFloorID());
						if (building != null && !TextUtils.isEmpty(building.getName()))
						{
							instructionToSpeak =
								getString(R.string.follow_the_route_to) + " " + building.getName();
						}
						else
						{
							instructionToSpeak = getString(R.string.follow_the_route_to) + " " + place.getName();
						}
					}
				}

				// The near branch also uses the outside panel and hides the minibanner.
				normalInstructionPanel.setVisibility(View.INVISIBLE);
				closeInstructionPanel.setVisibility(View.INVISIBLE);
				segmentInstructionPanel.setVisibility(View.INVISIBLE);
				outsideInstructionPanel.setVisibility(View.VISIBLE);
				minibannerFrameLayout.setVisibility(View.GONE);

				MixedMapFragment mapFragment = getMapFragment();
				if (mapFragment != null)
				{
					ImageView nextInstructionIconView = findViewById(R.id.imgMapRouteInstructionCloseManeuver);
					int instructionIconId = mapFragment.insideMapGetManeuverIcon(currentInstruction);
					Drawable instructionDrawable = getDrawable(instructionIconId);
					nextInstructionIconView.setImageDrawable(instructionDrawable);
				}

				TextView instructionTextText = findViewById(R.id.txtMapRouteInstructionOutsideBriefText);
				instructionTextText.setText(String.format(Locale.getDefault(),"%s", instructionToSpeak));

				// A near announcement records the step as both fully and briefly spoken.
				if (bCurrentStepIsOutside)
				{
					if (this.routeSpeechEnabled && bFarSpeak && !TextUtils.isEmpty(instructionToSpeak))
					{
						App.helper().speakInstructions(instructionToSpeak);
						this.appLastSpokenNormalInstructionIndex = currentInstructionIdx;
						this.appLastSpokenShortInstructionIndex = currentInstructionIdx;
					}
				}
			}
		}

		// Segment view
		else if (routeView == 2)
		{
			// Segment mode in this variant shows the outside panel, not the segment panel, while
			// still filling the segment text and icons.
			normalInstructionPanel.setVisibility(View.INVISIBLE);
			closeInstructionPanel.setVisibility(View.INVISIBLE);
			segmentInstructionPanel.setVisibility(View.INVISIBLE);
			outsideInstructionPanel.setVisibility(View.VISIBLE);
			minibannerFrameLayout.setVisibility(View.GONE);

			setMapRouteInstructionText(curRoute, currentSegmentIdx);
		}
	}

	private void setMapRouteInstructionText(Route curRoute, int currentSegmentIdx)
	{
		// Shows the segment instruction with a period appended, e.g. "Go to X" becomes "Go to X.",
		// then refreshes the start and end icons.
		TextView segmentText = findViewById(R.id.txtMapRouteInstructionSegmentText);
		String instruction = getInsideSegmentInstruction(curRoute, currentSegmentIdx);
		segmentText.setText(String.format(Locale.getDefault(),"%s.", instruction));
		updateInsideSegmentIcons(curRoute, currentSegmentIdx);
	}

	// Returns the last step of the run of outside steps following the given index
	private RouteStep getLastOutsideStep(List<RouteStep> stepList, int currentInstructionIdx)
	{
		RouteStep currentStep;
		int i = currentInstructionIdx;
		// The do-while always takes the step at the given index, then moves on while the next step
		// exists and its floor is cached and outside. With steps 2 to 5 on inside, outside,
		// outside and inside floors, starting at 2 returns step 4.
		do
		{
			currentStep = stepList.get(i);
			i++;
		} while(i < stepList.size()
				&& floorMapCache.get(stepList.get(i).getLayerIndex()) != null
				&& floorMapCache.get(stepList.get(i).getLayerIndex()).isOutside());

		return currentStep;
	}

	private void updateInsideSegmentIcons(Route curRoute, int currentSegmentIdx)
	{
		// The icons describe how the current segment begins and ends, judged from the steps around
		// it.
		RouteSegment currentSegment = curRoute.getSegmentList().get(currentSegmentIdx);

		// Update end route icon
		ImageView endIcon = findViewById(R.id.imgMapRouteInstructionSegmentToIcon);

		// Place lookups below use the current leg's campus id.
		RouteLeg currentLeg = this.getRoute().getLegList().get(this.getRouteCurrentLegIndex());

		// Last segment
		if (currentSegmentIdx + 1 >= curRoute.getSegmentList().size())
		{
			// Last segment: the end icon is parking when the place at the final position of its
			// last step is a car garage, else the end icon.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getEndInstructionIndex());

			LocationCoordinate coordinate = currentStep.getPositionList().get(currentStep.getPositionList().size() - 1);
			MapDao dao = new MapDao(App.helper().getSelectedMapId());
			Place place = dao.getPlaceInVenueAtLocation(currentLeg.getCampusId(), coordinate);

			// Parking location
			if (place != null && place.getLocationType() == PlaceLocationType.CarGarage.getId())
			{
				endIcon.setImageResource(R.drawable.icon_route_preview_parking);
			}

			// Default location
			else
			{
				endIcon.setImageResource(R.drawable.icon_route_preview_end);
			}
		}

		// Not the last segment
		else
		{
			// Other segments: the step right after the segment decides; GO_UP or GO_DOWN shows the
			// elevator, CHANGE_LAYER or CHANGE_MODALITY the entrance/exit icon, anything else the
			// waypoint icon.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getEndInstructionIndex() + 1);

			if (currentStep.getManeuver() == ManeuverTypeEnum.GO_UP ||
				currentStep.getManeuver() == ManeuverTypeEnum.GO_DOWN)
				{
					endIcon.setImageResource(R.drawable.icon_route_preview_elevator);
				}

				else if (currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER ||
						currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_MODALITY)
				{
					endIcon.setImageResource(R.drawable.icon_route_preview_entranceexit);
				}

				else
				{
					endIcon.setImageResource(R.drawable.icon_route_preview_waypoint);
				}
			}

		// Update start route icon
		ImageView startIcon = findViewById(R.id.imgMapRouteInstructionSegmentFromIcon);

		// First segment
		if (currentSegmentIdx == 0)
		{
			// First segment: parking when the first position of its first step lies in a car
			// garage, else the entrance/exit icon.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getStartInstructionIndex());

			LocationCoordinate coordinate = currentStep.getPositionList().get(0);
			MapDao dao = new MapDao(App.helper().getSelectedMapId());
			Place place = dao.getPlaceInVenueAtLocation(currentLeg.getCampusId(), coordinate);

			// Parking location
			if (place != null && place.getLocationType() == PlaceLocationType.CarGarage.getId())
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_parking);
			}

			// Default location
			else
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_entranceexit);
			}
		}

		// Not the first segment
		else
		{
			// Later segments: the step just before the segment picks the start icon with the same
			// maneuver rules as the end icon.
			RouteStep currentStep = curRoute.getStepList().get(currentSegment.getStartInstructionIndex() - 1);

			if (currentStep.getManeuver() == ManeuverTypeEnum.GO_UP ||
				currentStep.getManeuver() == ManeuverTypeEnum.GO_DOWN)
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_elevator);
			}

			else if (currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER ||
					currentStep.getManeuver() == ManeuverTypeEnum.CHANGE_MODALITY)
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_entranceexit);
			}

			else
			{
				startIcon.setImageResource(R.drawable.icon_route_preview_waypoint);
			}
		}
	}

	private boolean routeIsToSavedCarLocation()
	{
		// True when the route's destination coordinates equal the saved car location or, when the
		// destination is a place, when it equals the saved car place. Without an indoor route it
		// is false.
		boolean routeIsToSavedCarLocation = false;

		if (vgRoute != null)
		{
			if (vgRoute.getDestinationLocation() != null)
			{
				LocationCoordinate coordinate = (LocationCoordinate)SharedPreferencesUtils.getFromPreferences(this, "saved_car_location", LocationCoordinate.class);

				if (coordinate != null)
				{
					if (coordinate.equalTo(vgRoute.getDestinationLocation()))
					{
						routeIsToSavedCarLocation = true;
					}
				}
			}

			else if (vgRoute.getDestination() != null)
			{
				Place place = (Place)SharedPreferencesUtils.getFromPreferences(this, "saved_car_place", Place.class);

				if (place != null)
				{
					if (place.equalTo(vgRoute.getDestination()))
					{
						routeIsToSavedCarLocation = true;
					}
				}
			}
		}

		return routeIsToSavedCarLocation;
	}

    private boolean routeIsStartedOutside() {
        // True when the first leg lies outside any campus; a missing or empty route gives false.
        if (getRoute() != null && !getRoute().getLegList().isEmpty()) {
            if (getRoute().getLegList().get(0).getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInsideMapReady(MixedMapFragment fragment) {
        SysHelper.logMethod();
        // Listeners are registered before initMap so the callbacks of the route it draws reach
        // this activity.
        fragment.getInsideMap().setNavigationEventListener(this);
        fragment.getInsideMap().setMapInteractionEventListener(this);
        Log.d(TAG, "onInsideMapReady-1");
        fragment.insideMapLoadPois();
        Log.d(TAG, "onInsideMapReady-2");
        // initMap returns early while the outside map is still loading in "both" mode; the outside
        // map's ready callback then calls it again, so whichever map is ready last draws the leg.
        initMap();
        Log.d(TAG, "onInsideMapReady-3");
    }

    @Override
    public void onOutsideMapReady(MixedMapFragment fragment) {
        SysHelper.logMethod();
        // Second half of the readiness handshake with onInsideMapReady.
        initMap();
    }

    @Override
    public void onOutsideRouteCalculated(GoogleDirectionHelper.DirectionResult result) {
        SysHelper.logMethod();

        // The result is cached under the current leg even when null, in which case a later lookup
        // still finds null and asks for a new calculation.
        RouteLeg leg = getCurrentRouteLeg();
        if (leg != null)
            outsideLegRouteMap.put(leg, result);

        // A result with legs is logged with the first leg's start and end addresses and the route
        // id.
        if (result != null && result.getRouteLegs() != null && !result.getRouteLegs().isEmpty()) {
            if (TextUtils.isEmpty(routeId)) {
                routeId = UUID.randomUUID().toString();
            }
            HashMap<String, String> params = new HashMap<String, String>();
            HashMap<String, String> routeParams = new HashMap<String, String>();
            params.put("route", String.format("source=%s, destination=%s", result.getRouteLegs().get(0).getStartAddress(), result.getRouteLegs().get(0).getEndAddress()));
            routeParams.put("routeID", routeId);
            AnalyticsKit.logEvent(AnalyticsEventType.ShowGoogleMapOutsideRoute, params, routeParams);
        }

        //Show the outside part of the route
        if (result != null) {
            showOutsideRoute(result);
        }

        // When the leg is not the first and step mode is on, routeStartOutside runs at once, so
        // reaching a later outside leg in step mode opens the app chooser without pressing start.
        if (getRouteCurrentLegIndex() > 0) {
            if (routeView == 1) {
                routeStartOutside(getCurrentRouteLeg());
            }
        }

        // Offers the registration waypoint of the last leg, unless that dialog was already shown.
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
        // Padding is cleared before drawing; the final padding is set at the end only when the
        // outside map fragment has a view.
        map.setPadding(0, 0, 0, 0);
        fragment.outsideMapLegDisplayDirectionResult(result, true);
        // Keeps the legs for the outside directions list.
        legList = result.getRouteLegs();

        String text = getString(R.string.outside_route);
        LocationCoordinate destination = null;
        RouteLeg leg = getCurrentRouteLeg();
        if (leg != null)
            destination = leg.getDestination();
        // Without a current leg destination the panel is left as it was.
        if (destination == null) {
            return;
        }

        MapDao dao = new MapDao(App.helper().getSelectedMapId());
        // The segment panel shows "Go to: name" when the destination resolves to a named place of
        // the selected venue, else the generic outside route text, with start and parking icons.
        Place place = dao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), destination);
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
        // Bottom padding is the visible map height minus 80 minus the segment panel height; with
        // an 1800 px map and a 300 px panel it is 1420 px.
        Rect r = new Rect();
        Objects.requireNonNull(outsideMapFragment.getView()).getLocalVisibleRect(r);
        map.setPadding(0, 0, 0, r.height() - 80 - findViewById(R.id.layoutMapRouteInstructionSegment).getHeight());
    }

    @Override
    public void onOutsideRouteNotCalculated() {
        // Only logs; the panels stay as they were.
        SysHelper.logMethod();
    }

    private void initParams(Bundle bundle) {
        SysHelper.logMethod();
        // The staff extras are read before the null check below, so callers pass a non-null
        // bundle.
        startStaff = (Staff) bundle.getSerializable("startStaff");
        destinationStaff = (Staff) bundle.getSerializable("destinationStaff");

        //Get the settings
        Boolean configVal = (Boolean) SharedPreferencesUtils.getFromPreferences(this, "snap_to_route_enabled", Boolean.class);
        // A saved snap preference wins; otherwise the snap_to_route_enabled config, default true.
        if (configVal == null)
            configSnapToRoute = App.config().getBoolean("snap_to_route_enabled", true);
        else
            configSnapToRoute = configVal;


        MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
        if (bundle != null) {
            RouteEx route = (RouteEx) bundle.getSerializable("route");

            if (route != null) {
                setRoute(route);
                // mapMode defaults to "both"; in "inside" mode the current leg becomes the first
                // leg of routing type 1.
                String mapMode = bundle.getString("mapMode", "both");
                // in "inside" mode start at the first inside leg
                int routeLegIndex = -1;
                if (mapMode.equalsIgnoreCase("inside")) {
                    for (int i = 0; i < route.getLegList().size(); i++) {
                        RouteLeg routeLeg = route.getLegList().get(i);
                        if (routeLeg.getRoutingType() == 1) {
                            routeLegIndex = i;
                            break;
                        }
                    }
                }

                // Other modes, or "inside" with no such leg, take routeLegIndex from the extras;
                // -1 means no current leg, so initViews hides the route panels and initMap stops
                // early. Legs of types [2, 1, 2] in "inside" mode start at index 1.
                if (routeLegIndex == -1) {
                    routeLegIndex = bundle.getInt("routeLegIndex", -1);
                }

                //setup route state
                setRouteCurrentLegIndex(routeLegIndex);

                //setup map
                MixedMapFragment mapFragment = getMapFragment();
                // The fragment's map mode tells initMap which maps must be ready.
                if (mapFragment != null)
                    mapFragment.setMapMode(mapMode);

                Log.d(TAG, route.dumpToString());
                //Get the settings
                routeSpeechEnabled = (Boolean) SharedPreferencesUtils.getFromPreferences(this, "speech_enabled", Boolean.class);
                // Speech uses the saved preference or config_voice_enabled, default true;
                // accessibility likewise falls back to wheelchair_access_enabled, default true.
                if (routeSpeechEnabled == null)
                    routeSpeechEnabled = App.config().getBoolean("config_voice_enabled", true);

                accessibleRouteEnabled = (Boolean) SharedPreferencesUtils.getFromPreferences(this, "use_accessible_route", Boolean.class);
                if (accessibleRouteEnabled == null)
                    accessibleRouteEnabled = App.config().getBoolean("wheelchair_access_enabled", true);

                // The floor cache is rebuilt from the selected venue's floors keyed by layer
                // index; a later floor with the same layer index replaces an earlier one.
                List<Floor> cachedFloors = mapDao.getFloorsForVenue(App.helper().getSelectedVenue().getID());
                floorMapCache = new HashMap<>();
                for (Floor floor : cachedFloors) {
                    floorMapCache.put(floor.getLayerIndex(), floor);
                }
            }
            // The deep-link flag and profile name are read whether or not a route was passed.
            isStartedFromDeepLink = bundle.getBoolean("startedFromDeepLink", false);
            profileName = bundle.getString("profileName", "");
            // The distance unit comes from the venue's config JSON.
            Venue venue = mapDao.getVenue(App.helper().getSelectedVenue().getID());
            VenueConfig venueConfig = JsonUtils.jsonToObject(new TypeToken<VenueConfig>() {
            }, venue.getConfig());
            // Distance unit defaults to "feet" when the config, its Android section or its unit
            // is missing.
            if (venueConfig != null && venueConfig.getAndroid() != null) {
                distanceUnit = venueConfig.getAndroid().getNavigationDistanceUnit();
                if (distanceUnit == null)
                    distanceUnit = "feet";
            } else
                distanceUnit = "feet";


        }
    }




    private void setupLandmarkFullScreenView() {
        // Binds the landmark views; tapping the thumbnail expands the full-screen bottom sheet, or
        // collapses it when it is already expanded.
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

                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
    }

    private void initViews() {
        SysHelper.logMethod();

        // Runs on create and after each edit, recalculation or accessibility change, so every
        // listener here is reassigned each time.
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
        // Without a current leg the sliding panel is hidden, the route info is made invisible and
        // the start, options, recenter and debug controls are not set up.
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
                // A deep-linked route names the destination with the profile name when one was
                // given, otherwise with the destination name.
                String destinationName = !TextUtils.isEmpty(profileName) ? getString(R.string.to_user_location, profileName) : getDestinationName();
                streamlineMsg = String.format(Locale.getDefault(), "%s: %s<br>%s: <strong>%s</strong>", getString(R.string.from), getStartName(), getString(R.string.to), destinationName);
            } else {
                streamlineMsg = String.format(Locale.getDefault(), "%s: %s<br>%s: <strong>%s</strong>", getString(R.string.from), getStartName(), getString(R.string.to), getDestinationName());
            }

            // Parsed as HTML so the line break and bold destination render.
            txtMapRouteInfo.setText(Html.fromHtml(streamlineMsg));

            // Each rebuild returns the button to its start state.
            routeUpdateStartButton(true);

            //Setup button
            Button btnMapRouteStartOrEndRoute = (Button) findViewById(R.id.btnMapRouteStartOrEndRoute);
            btnMapRouteStartOrEndRoute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an indoor route: any label other than START ends navigation, logging
                    // the 1-based step. With START and no steps it reports failure; with a known
                    // location it starts inside; without one it starts only in segment mode,
                    // outside or inside according to the leg's campus.
                    if (MultiMapRouteActivity.this.vgRoute != null) {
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
                                        if (leg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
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
                        // Without an indoor route only an outside leg reacts: END ROUTE goes back
                        // to preview and START opens the external navigation chooser.
                        if (leg != null) {
                            if (leg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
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
                        // Acts only when the user's position is known and the camera is not
                        // already following.
                        if (mapManager.getUserLocation() != null && !isCameraFollowingBlueDot) {
                            isCameraFollowingBlueDot = true;
                            showRecenterView(false);
                            // With steps left after the current one the route is recalculated from
                            // the user's position, keeping waypoints and parking; on the last
                            // step, or without a route, the camera just moves to the user. With 10
                            // steps, index 3 recalculates and index 9 moves the camera.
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
            // The debug button is visible only in debug mode; each tap hands the dialog the
            // current route, leg and map fragment before showing it.
            if (dragBtnMapDebugOptions != null) {
                if (App.helper().isDebugModeEnabled())
                    dragBtnMapDebugOptions.show();
                else
                    dragBtnMapDebugOptions.hide();

                dragBtnMapDebugOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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

        // The close button of the full-screen landmark view restores the thumbnail panel.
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
        // Asks for confirmation before ending; the question is also spoken when the speech engine
        // is available, whatever the audio option.
        AlertDialog.Builder builder = new AlertDialog.Builder(MultiMapRouteActivity.this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_yes_no_message, null);
        SpeechHelper speechHelper = EvmetiaSdk.getSpeechHelper();
        if (speechHelper.isAvailable())
            speechHelper.speak(getString(R.string.do_you_want_cancel_navigation));

        builder.setView(dialogView);

        ((TextView) dialogView.findViewById(R.id.txtDialogMessage)).setText(getString(R.string.do_you_want_cancel_navigation));
        ((TextView) dialogView.findViewById(R.id.btnDialogPositive)).setText(getString(R.string.no_resume));
        ((TextView) dialogView.findViewById(R.id.btnDialogNegative)).setText(getString(R.string.yes));

        // The positive button is labeled to resume and only closes the dialog; the negative "yes"
        // button ends navigation.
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

                // The step reached and the total step count are logged only when an indoor route
                // exists; the activity finishes either way.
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

    //=======================================================================================================================

    private void initRouteOptions() {

        SysHelper.logMethod();

        // A fixed-size three-column grid of option tiles wired to tileListener.
        RecyclerView list = findViewById(R.id.recyclerOptionList);
        list.setHasFixedSize(true);
        list.setLayoutManager(new GridLayoutManager(this, OPTIONS_COLUMN_NUMBER));

        List<RouteOptionTile> listItems = initRouteOptionsTiles();

        RouteOptionTilesAdapter adapter = new RouteOptionTilesAdapter(listItems);
        adapter.setOnOptionTileListener(tileListener);

        list.setAdapter(adapter);
    }

    private List<RouteOptionTile> initRouteOptionsTiles() {

        SysHelper.logMethod();

        // Tile order: cancel, edit, preview, direction list, share unless disable_share_route is
        // set, FAQ, then audio and accessible route, whose icon and status follow the current
        // flags.
        List<RouteOptionTile> tiles = new ArrayList<>();
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_cancel, R.string.cancel, RouteOptionTile.TileStatus.ENABLED));
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_edit, R.string.edit_route, RouteOptionTile.TileStatus.ENABLED));
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_preview, R.string.preview_route, RouteOptionTile.TileStatus.ENABLED));
        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_direction_list, R.string.direction_list, RouteOptionTile.TileStatus.ENABLED));

        if (!App.config().getBoolean("disable_share_route", false)) {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_share, R.string.share, RouteOptionTile.TileStatus.ENABLED));
        }

        tiles.add(new RouteOptionTile(R.drawable.icon_route_options_help, R.string.faq, RouteOptionTile.TileStatus.ENABLED));

        // Unboxes the flags set in initParams; initViews builds the tiles only when a current leg
        // exists, which requires a route from initParams.
        if (routeSpeechEnabled) {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_audio_enabled, R.string.audio, RouteOptionTile.TileStatus.ENABLED));
        } else {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_audio_disabled, R.string.audio, RouteOptionTile.TileStatus.DISABLED));
        }

        if (accessibleRouteEnabled) {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_handicap_enabled, R.string.accesible_route, RouteOptionTile.TileStatus.ENABLED));
        } else {
            tiles.add(new RouteOptionTile(R.drawable.icon_route_options_handicap_disabled, R.string.accesible_route, RouteOptionTile.TileStatus.DISABLED));
        }

        return tiles;
    }

    //======================================================================================================================

    private RouteLeg getCurrentRouteLeg() {

        // Index -1 means no current leg; any other index is used directly against the leg list.
        int legIndex = getRouteCurrentLegIndex();
        if (legIndex == -1) {
            return null;
        }

        return getRoute().getLegList().get(legIndex);
    }

    private RouteLeg getLastLeg() {
        // The route must hold at least one leg.
        int lastIndex = getRoute().getLegList().size() - 1;
        return getRoute().getLegList().get(lastIndex);
    }

    private String getStartName() {

        SysHelper.logMethod();

        String result;

        // A start staff profile supplies the name directly.
        if (startStaff != null) {
            result = startStaff.getConcatenatedProfileName();
        } else {
            // Otherwise the first leg's start is resolved to a place, by map id when present and
            // else by coordinates, and its name is used only when the place's geo location equals
            // the start exactly.
            RouteLeg leg = getRoute().getLegList().get(0);

            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            Place place;

            if (!TextUtils.isEmpty(leg.getStartMapId())) {
                place = dao.getPlaceInVenueByMapId(leg.getCampusId(), leg.getStartMapId());
            } else {
                place = dao.getPlaceInVenueAtLocation(leg.getCampusId(), leg.getStart());
            }

            if (place != null && place.getGeoLocation().equalTo(leg.getStart())) {
                result = place.getName();
            } else {
                // An unresolved start reads as the saved car location when it equals the saved car
                // coordinates, else as the current location.
                Log.e("MEDINAV_SDK", "Unable to locate place at " + leg.getStart().toString());
                LocationCoordinate coordinate = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(this, "saved_car_location", LocationCoordinate.class);
                if (coordinate != null && coordinate.equalTo(leg.getStart())) {
                    result = getString(R.string.saved_car_location);
                } else {
                    result = getString(R.string.current_location);
                }
            }
        }

        return result;
    }

    private String getDestinationName() {

        SysHelper.logMethod();

        RouteEx route = getRoute();
        String result;

        // Same lookup as getStartName, applied to the last leg's destination.
        if (destinationStaff != null) {
            result = destinationStaff.getConcatenatedProfileName();
        } else {

            int rc = route.getLegList().size() - 1;
            RouteLeg leg = route.getLegList().get(rc);

            LocationCoordinate coordinate = leg.getDestination();

            MapDao dao = new MapDao(App.helper().getSelectedMapId());
            Place place;

            if (!TextUtils.isEmpty(route.getLegList().get(route.getLegList().size() - 1).getDestinationMapId())) {
                String mapId = route.getLegList().get(route.getLegList().size() - 1).getDestinationMapId();
                place = dao.getPlaceInVenueByMapId(route.getLegList().get(route.getLegList().size() - 1).getCampusId(), mapId);
            } else {
                place = dao.getPlaceInVenueAtLocation(route.getLegList().get(route.getLegList().size() - 1).getCampusId(), coordinate);
            }

            if (place != null && place.getGeoLocation().equalTo(coordinate)) {
                result = place.getName();
            } else {
                Log.e("MEDINAV_SDK", "Unable to locate place at " + coordinate.toString());
                LocationCoordinate savedCarCoordinate = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(this, "saved_car_location", LocationCoordinate.class);
                if (savedCarCoordinate != null && savedCarCoordinate.equalTo(coordinate)) {
                    result = getString(R.string.saved_car_location);
                } else {
                    // The last fallback prints the raw coordinates as x (longitude), y (latitude)
                    // and altitude with six decimals in the default locale, e.g. "[2.250000,
                    // 1.500000, 0.000000]".
                    result = String.format(Locale.getDefault(), "[%f, %f, %f]",
                            coordinate.getLongitudeOrX(), coordinate.getLatitudeOrY(), coordinate.getAltitude());
                }
            }
        }

        return result;
    }

    private void mapShowRouteLeg(RouteLeg leg) {

        SysHelper.logMethod();

        MixedMapFragment mapFragment = getMapFragment();
        if (mapFragment == null) {
            return;
        }

        // Outside legs need the outside map; without it a message is shown and nothing changes.
        if (leg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) { //outside

            if (!mapFragment.outsideMapIsAvailable()) {
                Toast.makeText(App.get(), getString(R.string.google_play_services_missing), Toast.LENGTH_SHORT).show();
                return;
            }

            mapFragment.outsideMapShow();

            // Directions are looked up for getCurrentRouteLeg, not the parameter, so callers set
            // the leg index first, as routeGotoNextLeg and routeGotoPreviousLeg do; an uncached
            // leg is calculated and returns through onOutsideRouteCalculated.
            RouteLeg outsideRouteLeg = getCurrentRouteLeg();
            GoogleDirectionHelper.DirectionResult directionResult = outsideLegRouteMap.get(outsideRouteLeg);

            if (directionResult == null) {
                mapFragment.outsideMapRouteLegCalculate(outsideRouteLeg, this);
            } else {
                showOutsideRoute(directionResult);
            }
        } else { //inside

            // Inside legs: if the leg's venue map is already loaded, initMap draws the leg;
            // otherwise the map id is selected and the indoor fragment loads it, unless a
            // background download of that map is running.
            Venue venue = leg.getVenue();
            if (venue != null) {

                int mapId = venue.getMapID();
                Log.e(Config.TAG, "venue = " + mapId);

                if (mapId == mapFragment.insideMapLoadedId) {
                    initMap();
                } else {
                    App.helper().setSelectedMapId(mapId);

                    boolean mapIsDownloading = MapKit.isDownloadingInBackground(mapId);
                    if (!mapIsDownloading) {

                        Log.e(Config.TAG, "venue (1)");

                        IndoorMapSupportFragment indoorMapSupportFragment = mapFragment.getInsideMapFragment();
                        if (indoorMapSupportFragment != null)
                            indoorMapSupportFragment.loadMap(mapId);

                    } else {
                        Log.e(Config.TAG, "venue (2)");
                    }
                }
            } else {
                Log.e(Config.TAG, "Null venue");
            }
        }
    }

    private void initMap() {
        SysHelper.logMethod();

        MixedMapFragment mapFragment = getMapFragment();

        if (mapFragment == null) {
            Log.d(TAG, "initMap: Something went wrong with MixedMapFragment instance");
            return;
        }

        // A map is required by the fragment's mode: "outside" needs the outside map, "inside" the
        // inside map and "both" both; any missing one stops the method until its ready callback
        // calls again.
        boolean mapReady = true;

        if (!mapFragment.outsideMapIsReady() && (mapFragment.getMapMode().equalsIgnoreCase("outside")
                || mapFragment.getMapMode().equalsIgnoreCase("both"))) {
            Log.d("MEDINAV_SDK", "Waiting for outside map to become ready...");
            mapReady = false;
        }

        if (!mapFragment.insideIsMapReady() && (mapFragment.getMapMode().equalsIgnoreCase("inside")
                || mapFragment.getMapMode().equalsIgnoreCase("both"))) {
            Log.d("MEDINAV_SDK", "Waiting for inside map to become ready...");
            mapReady = false;
        }

        if (!mapReady) {
            Log.e("MEDINAV_SDK", "Map not ready");
            return;
        } else {
            Log.d("MEDINAV_SDK", "Map is ready");
        }

        RouteLeg currentLeg = getCurrentRouteLeg();

        // With no current leg the screen stays in its browsing state.
        if (currentLeg == null) {
            Log.e("MEDINAV_SDK", "Map went to browse mode (current leg is null)");
            return;
        }

        if (routeId == null) {
            routeId = UUID.randomUUID().toString();
        }

        // start
        if (getLastLocation(true) == null) { // no current location, no blue dot

            // check for legs of routing type 2

            boolean outdoorRoute = true;
            // Without a location, any leg of routing type 2 selects segment preview (2), otherwise
            // step mode (1); with a location step mode is chosen directly.
            for (RouteLeg leg : getRoute().getLegList()) {
                if (leg.getRoutingType() == 2) {
                    outdoorRoute = false;
                    break;
                }
            }

            if (outdoorRoute) {
                routeView = 1;
            } else {
                routeView = 2;
            }
        } else {
            routeView = 1;
        }

        if (currentLeg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {

            // While an outside leg is current the whole route is saved as unfinished, to be
            // removed when the route ends or the parking flow starts.
            SharedPreferencesUtils.saveToPreferences(this, "unfinished_route", getRoute());

            if (!mapFragment.outsideMapIsAvailable()) {
                return;
            }

            mapFragment.outsideMapShow();

            RouteLeg outsideRouteLeg = getCurrentRouteLeg();
            // Cached directions are drawn directly; otherwise the fragment calculates them and
            // calls onOutsideRouteCalculated.
            GoogleDirectionHelper.DirectionResult directionResult = outsideLegRouteMap.get(outsideRouteLeg);

            if (directionResult == null) {
                mapFragment.outsideMapRouteLegCalculate(outsideRouteLeg, this);
            } else {
                showOutsideRoute(directionResult);
            }

            // On the first leg a saved car location is forgotten unless it was saved during this
            // session.
            if (getRouteCurrentLegIndex() == 0 && !App.helper().wasCarSavedOnThisSession()) {
                ParkingUtils.removeSavedCarLocation();
            }

        } else {

            mapFragment.insideMapShow();
            IndoorMapManager indoorMapManager = mapFragment.getInsideMap();

            if (indoorMapManager == null) {
                Log.d(TAG, "initMap: Unable to initialize the inside route: IndoorMapManager instance does not exists");
                return;
            }

            // A start whose altitude matches no layer is retried at altitude 0, which changes the
            // leg's start; if still no layer matches, a message is shown, a report is sent and no
            // route is drawn.
            if (indoorMapManager.getLayerIndexFromPosition(currentLeg.getStart()) == -1) {
                currentLeg.getStart().setAltitude(0);
            }

            int startLayer = indoorMapManager.getLayerIndexFromPosition(currentLeg.getStart());

            if (startLayer == -1) {
                Snackbar.make(getRootView(), "Unable to initialize inside route: " + currentLeg.getStart().toString(), Snackbar.LENGTH_LONG)
                        .setAction("Marker Action", null).show();

                App.helper().forceReport(null);
            } else {
                // The camera moves to the start layer before drawing.
                indoorMapManager.setCameraLayer(startLayer, false);

                MapDao dao = new MapDao(App.helper().getSelectedMapId());
                Place place;

                // A fresh indoor route for this leg: start and destination are places when their
                // map ids resolve to places of the leg's campus, else raw coordinates.
                vgRoute = new Route();

                if (!TextUtils.isEmpty(currentLeg.getStartMapId())) {
                    place = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), currentLeg.getStartMapId());
                    if (place != null && place.getVenueID().intValue() == currentLeg.getCampusId()) {
                        vgRoute.setStart(place);
                    }
                }

                if (vgRoute.getStart() == null)
                    vgRoute.setStartLocation(currentLeg.getStart());


                if (!TextUtils.isEmpty(currentLeg.getDestinationMapId())) {
                    place = dao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(), currentLeg.getDestinationMapId());
                    if (place != null && place.getVenueID().intValue() == currentLeg.getCampusId()) {
                        vgRoute.setDestination(place);
                    }
                }

                if (vgRoute.getDestination() == null)
                    vgRoute.setDestinationLocation(currentLeg.getDestination());


                // Accessibility follows the current option, and the INTERSECTION algorithm is
                // used.
                vgRoute.setHandicappedAccessibleMode(accessibleRouteEnabled);
                vgRoute.setRouteAlgorithmType(RouteAlgorithmType.INTERSECTION);

                // Both branches draw the same way; the leg's first waypoint is attached only when
                // registration waypoints are enabled.
                if (currentLeg.getWaypointList().isEmpty()) {
                    indoorMapManager.drawRoute(vgRoute);
                } else {

                    if (App.config().getBoolean("registration_waypoint_enabled", false)) {
                        vgRoute.setWaypoint(currentLeg.getWaypointList().get(0));
                    }

                    indoorMapManager.drawRoute(vgRoute);
                }

                // Set the route steps instruction messages threshold from the configuration
                indoorMapManager.setNextInstructionThreshold(
                        App.config().getDouble("CONFIG_NEXT_INSTRUCTION_THRESHOLD_METERS", 4.0));

                // Set the previous steps instruction messages threshold from the configuration
                indoorMapManager.setPrevInstructionThreshold(
                        App.config().getDouble("CONFIG_PREVIOUS_INSTRUCTION_THRESHOLD_METERS", 3.0));

                // The off-route distance is overridden only when the venue defines one.
                Double offrouteDistanceThreshold = App.helper().getVenueOffrouteDistanceThreshold(currentLeg.getVenue());
                if (offrouteDistanceThreshold != null)
                    indoorMapManager.setOffrouteDistanceThreshold(offrouteDistanceThreshold);

            }
        }

    }


    //======================================================================================================================

    @Override
    public void onRouteCalculated() {
        SysHelper.logMethod();

        // A new route starts at step and segment 0 with no speech recorded and the waypoint flags
        // cleared.
        appCurrentRouteStepIndex = 0;
        appLastSpokenNormalInstructionIndex = -1;
        appLastSpokenShortInstructionIndex = -1;
        appCurrentRouteSegmentIndex = 0;
        appWaypointIsVisited = false;
        appWaypointShouldShowArrivalMessage = false;

        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> values = new HashMap<>();

        // Logged with the start and destination names and the route id.
        params.put("route", String.format("source=%s, destination=%s", getStartName(), getDestinationName()));
        values.put("routeID", routeId);

        AnalyticsKit.logEvent(AnalyticsEventType.ShowRouteInMap, params, values);

        View instructionInfoView = findViewById(R.id.layoutMapRouteInstructionInfo);

        // Step mode starts inside navigation right away; segment mode shows segment 0.
        if (routeView == 1) {
            routeStartInside();

        } else if (routeView == 2) {

            IndoorMapManager indoorMapManager = getIndoorMapManager();
            if (indoorMapManager != null) {
                indoorMapManager.gotoRouteSegmentInstruction(vgRoute, appCurrentRouteSegmentIndex, true);
            }
        }

        // The route info panel becomes visible in both modes.
        instructionInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapAction(MotionEvent motionEvent) {
        SysHelper.logMethod();

        // A touch on the map while the user's position is known stops the camera from following
        // and slides in the recenter button; later touches do nothing until recentering.
        IndoorMapManager indoorMapManager = getIndoorMapManager();

        if (indoorMapManager != null && indoorMapManager.getUserLocation() != null && isCameraFollowingBlueDot) {
            isCameraFollowingBlueDot = false;
            showRecenterView(true);
        }
    }

    @Override
    public void onRouteNotCalculated() {
        SysHelper.logMethod();

        String message = getString(R.string.unable_to_calculate_route);

        // Clears all indexes to -1, so location updates stop route camera handling and snapping.
        appCurrentRouteStepIndex = -1;
        appLastSpokenNormalInstructionIndex = -1;
        appLastSpokenShortInstructionIndex = -1;
        appCurrentRouteSegmentIndex = -1;

        Log.e("MEDINAV_SDK", message);

        // Posted to the UI thread so the toast and the hidden route panel work whatever thread
        // reports the failure.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.get(), message, Toast.LENGTH_SHORT).show();
                findViewById(R.id.layoutMapRouteInstructionInfo).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onRouteInstructionDisplay(int index) {
        SysHelper.logMethod();
        if (vgRoute == null) {
            return;
        }

        // Update instruction panel

        Log.d("MEDINAV_SDK", "Instruction #" + index);

        // The step index is stored before the segment lookup, so it changes even when that lookup
        // fails.
        appCurrentRouteStepIndex = index;

        // Find segment index from step index
        int segmentIndexToFind = -1;
        // The segment is the first whose start and end step indexes include the step; with
        // segments [0..3] and [4..9], step 4 is in segment 1.
        for (segmentIndexToFind = 0; segmentIndexToFind < vgRoute.getSegmentList().size(); segmentIndexToFind++) {
            RouteSegment routeSegment = vgRoute.getSegmentList().get(segmentIndexToFind);
            if (routeSegment.getStartInstructionIndex() <= index &&
                    index <= routeSegment.getEndInstructionIndex()) {
                break; // we found it
            }
        }
        // if not found, this is an internal error
        if (segmentIndexToFind == vgRoute.getSegmentList().size()) {
            // No panel is updated in that case.
            Log.d(TAG, "onRouteInstructionDisplay: Invalid Segment index");
            return;
        }
        appCurrentRouteSegmentIndex = segmentIndexToFind;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RouteStep routeStep = vgRoute.getStepList().get(index);

                // Round DistanceInstruction up to the next multiple of 5 feet before display
                double distanceFeet = MathHelper.metersToFeet(routeStep.getDistanceInstruction());
                // Floor to a multiple of 5, then add 5: 23.4 ft gives 20 + 5 = 25, and an exact 25
                // ft gives 30.
                double roundedValue = 5.0 * Math.floor(distanceFeet / 5.0);
                roundedValue += 5; // add 5 feet
                distanceFeet = (int) roundedValue;

                // Outside floors with CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS use the simple
                // outside panel; otherwise map_use_updated_instruction_banner selects the regular
                // panel plus the landmark lookup. With neither flag the panel is not refreshed
                // here.
                Floor mapFloor = floorMapCache.get(routeStep.getLayerIndex());
                Boolean configUpdateInstructionPanel = false;
                if (mapFloor != null && mapFloor.isOutside() && App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS", configUpdateInstructionPanel)) {
                    routeInsideUpdateInstructionPanel_NOTUSEDYET(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceFeet);
                } else if (App.config().getBoolean("map_use_updated_instruction_banner", configUpdateInstructionPanel)){
                    routeInsideUpdateInstructionPanel(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceFeet);

                    // update landmarks
                    if (mapFloor != null && App.config().getBoolean("display_visual_landmarks",true)) {
                        // Landmarks are reloaded for the step's floor and the step's candidates
                        // computed, unless display_visual_landmarks is off.
                        initializeLandmarksCoordinates(mapFloor);
                        findLandmarksInStep(routeStep);
                    }
                }

                // Check if this is the end of the route
                if (appCurrentRouteStepIndex == vgRoute.getStepList().size() - 1) {

                    // Is this the end of the route?
                    // Is there a next leg?

                    int currentLegIndex = getRouteCurrentLegIndex();

                    // On the last step of the last leg the route ends: the unfinished route is
                    // removed, the destination message and ranking dialog appear and RouteEnd is
                    // logged. On the last step of another leg a dialog offers the next leg.
                    if (currentLegIndex == getRoute().getLegList().size() - 1) {
                        // the current route is over. there are no more legs
                        SharedPreferencesUtils.removeFromPreferences(MultiMapRouteActivity.this, "unfinished_route");
                        // check for destination success messages
                        showCustomYhaMessage();

                        // Show user ranking dialog
                        showRankingDialog();

                        // Log the route end with analytics
                        HashMap<String, String> routeDetails = new HashMap<>();
                        HashMap<String, String> globalFields = new HashMap<>();

                        routeDetails.put("location", String.format("%s", getDestinationName()));
                        globalFields.put("routeID", routeId);

                        AnalyticsKit.logEvent(AnalyticsEventType.RouteEnd, routeDetails, globalFields);
                    } else showNextLegTransitionMessage();
                } else {
                    // Any step before the last goes through the elevator transition check.
                    showElevatorTransitionUI(index, routeStep);
                }
            }
        });
    }

    private void showNextLegTransitionMessage() {
        String message;
        String positiveButtonText;

        // With a saved car the message tells the user to head to the parking exit and the saved
        // car is forgotten; otherwise a plain message is used.
        LocationCoordinate savedParkingCoordinate = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(App.get(), "saved_car_location", LocationCoordinate.class);
        if (savedParkingCoordinate != null) {
            // Generate message for parking location
            String proceedToParkingExit = getString(R.string.proceed_to_parking_exit);
            String routeWillContinue = getString(R.string.route_will_continue);
            message = String.format(Locale.getDefault(), "<b>%s</b><br><br>%s<br>", proceedToParkingExit, routeWillContinue);
            // The saved car location is no longer needed
            ParkingUtils.removeSavedCarLocation();
        } else {
            // Do not apply bold style to default string
            message = getString(R.string.continue_to_outside_navigation);
        }

        positiveButtonText = getString(R.string.continue_navigation);
        // Only a continue button; it switches to the next leg before closing.
        ConfirmationDialog dialog = ConfirmationDialog.newInstance(message, positiveButtonText, null, ConfirmationDialog.ConfirmationStyle.VERTICAL, getResources().getColor(R.color.dialog_link_button_text_color), 0);
        dialog.setMessageHTML(true);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeGotoNextLeg();
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    private void showCustomYhaMessage() {
        SysHelper.logMethod();
        // Shows the destination place's custom message, if any, and hides it after
        // CUSTOM_YHA_MESSAGE_TIME unless the activity is finishing.
        if (vgRoute != null && vgRoute.getDestination() != null && !TextUtils.isEmpty(vgRoute.getDestination().getCustomYhaMessage())) {
            final String msg = vgRoute.getDestination().getCustomYhaMessage();
            final TextView txtCustomYhaMessage = (TextView) findViewById(R.id.txtCustomYhaMessage);
            txtCustomYhaMessage.setText(msg);
            txtCustomYhaMessage.setVisibility(View.VISIBLE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        txtCustomYhaMessage.setVisibility(View.GONE);
                    }
                }
            }, CUSTOM_YHA_MESSAGE_TIME);
        }

    }

    private boolean stepContainsShortInstructionManeuver(RouteStep routeStep) {
        // Maneuvers announced with a short instruction: floor changes, the end, and layer or
        // modality changes.
        return routeStep.getManeuver() == ManeuverTypeEnum.GO_UP
                || routeStep.getManeuver() == ManeuverTypeEnum.GO_DOWN
                || routeStep.getManeuver() == ManeuverTypeEnum.END
                || routeStep.getManeuver() == ManeuverTypeEnum.CHANGE_LAYER
                || routeStep.getManeuver() == ManeuverTypeEnum.CHANGE_MODALITY;
    }

    @Override
    public void onUserOffRoute(boolean otherFloor) {
        SysHelper.logMethod();
        if (isFinishing()) return;

        Log.e(TAG, "User is off-route" + (otherFloor ? "(WRONG FLOOR)." : "."));
        final View instructionPanel = findViewById(R.id.layoutMapRouteInstructionOffroute);
        // While the off-route panel is visible further reports are ignored; recalculation hides it
        // again.
        if (instructionPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        // Hiding the landmark may speak a deferred instruction for the current step.
        landmarkHide2();

        Log.e(TAG, "Showing off-route panel");
        instructionPanel.setVisibility(View.VISIBLE);
        findViewById(R.id.layoutMapRouteOffRouteMenu).setVisibility(View.VISIBLE);

        // Logs the position and selected map id when any location is known.
        LocationCoordinate mapMyIndoorLocation = LocationUtils.getLastLocation(MultiMapRouteActivity.this, false);
        if (mapMyIndoorLocation != null) {
            HashMap<String, String> dictionary = new HashMap<>();
            dictionary.put("off_route_xyz", String.format(Locale.getDefault(), "%s", mapMyIndoorLocation.toString()));
            dictionary.put("off_route_map_id", String.format(Locale.getDefault(), "%s", App.helper().getSelectedMapId()));
            AnalyticsKit.logEvent(AnalyticsEventType.OffRoute, dictionary);
        }

        ((Button)findViewById(R.id.btnMapRouteOffrouteRecalculate)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recalculate keeps waypoints and parking stops.
                        routeRecalculateFromCurrentLocation(true, true);
                    }
                });
        ((Button)findViewById(R.id.btnMapRouteOffrouteCancel)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel asks for confirmation and logs the 1-based step.
                        int step = appCurrentRouteStepIndex + 1;
                        finishNavigation(step);
                    }
                });
    }

    @Override
    public void onUpdateLocation(LocationCoordinate location) {
        // The base class handles the update first.
        super.onUpdateLocation(location);

        if (location == null) return;
        MixedMapFragment mixedMapFragment = getMapFragment();
        if (mixedMapFragment == null) {
            return;
        }

        // Check the indoor map manager instance
        final IndoorMapManager indoorMapManager = mixedMapFragment.getInsideMap();
        if (indoorMapManager == null) {
            return;
        }

        // Skips updates until the indoor map is ready, and ignores network fixes and GPS fixes
        // that LocationUtils rejects.
        if (!mixedMapFragment.insideIsMapReady()) {
            return;
        }

        // Do not update map with network locations
        if (LocationUtils.isNetworkLocation(location)) {
            return;
        }

        if (LocationUtils.isGPSLocation(location) && !LocationUtils.shouldUseGPSLocation(this, location)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread; the map's layer is updated from the location before
                // anything else.
                indoorMapManager.updateLayerIndex(location);
                Log.d("MEDINAV_SDK", "onUpdateLocation: " + location.getDetails());

                if (App.helper().isDebugModeEnabled()) {
                    debugUpdateLocationInfo(location);
                }

                // Check proximity on last segment
                if (location.hasLayerIndex() == false) {
                    // A location without a layer index counts as outdoors: on the last leg, being
                    // near its destination opens the ranking dialog, and the method returns
                    // without moving the dot.
                    RouteLeg currentLegOutside = getCurrentRouteLeg();
                    if (currentLegOutside != null && getRouteCurrentLegIndex() == getRoute().getLegList().size() - 1) {
                        if (LocationUtils.isUserNearOutsideLocation(MultiMapRouteActivity.this, currentLegOutside.getDestination())) {
                            showRankingDialog();
                        }
                    }
                    return;
                }

                // Check whether the parking has been reached if routing from outside
                if (routeIsStartedOutside() &&
                        !routeIsToSavedCarLocation() &&
                        App.config().getBoolean("CONFIG_PARKING_PLANNER_ENABLED", true) &&
                        LocationUtils.isParkingLocation(location) &&
                        App.helper().wasCarSavedOnThisSession() == false) {
                    // Reached parking on a route that started outside and does not lead to the
                    // car: the session flag is set first so this fires once, the unfinished route
                    // is removed and the save-car screen opens in inside mode.
                    App.helper().setCarSavedOnThisSession(true);
                    SharedPreferencesUtils.removeFromPreferences(MultiMapRouteActivity.this, "unfinished_route");
                    Intent intent = new Intent(MultiMapRouteActivity.this, App.factory().get(BaseClassFactory.CLASS_SAVE_MY_CAR_ACTIVITY));
                    intent.putExtra("mapMode", "inside");
                    // REQUEST_SAVE_CAR_LOCATION is the request code the activity result handler must match.
                    startActivityForResult(intent, REQUEST_SAVE_CAR_LOCATION);
                }

                // Update user location
                boolean updatePosition;
                boolean locationChangedLayer = false;
                // A first fix is one where the map has no user location yet; the layer-change test
                // must run before setUserLocation overwrites the old location.
                if (indoorMapManager.getUserLocation() == null) {
                    updatePosition = true;
                } else {
                    updatePosition = false;
                }
                // On a first fix the second operand is not evaluated, which avoids reading the
                // missing user location.
                locationChangedLayer = updatePosition
                        || indoorMapManager.getUserLocation().getLayerIndex() != location.getLayerIndex();
                indoorMapManager.setUserLocation(location);

                // Create a new route when the car location is saved
                if (updatePosition || (App.helper().wasCarSavedOnThisSession() && LocationUtils.isGPSLocation(location) == false && routeView == 2)) {
                    // An outside current leg is recalculated from the position on a first fix, or
                    // on a non-GPS fix in segment mode after the car was saved this session.
                    if (getCurrentRouteLeg() != null && getCurrentRouteLeg().getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID) {
                        routeRecalculateFromCurrentLocation(true, true);
                    }
                }

                LocationCoordinate blueDotLocation = null;
                // The dot is drawn in scene coordinates; a scene location is copied so snapping
                // below does not alter it.
                if (location.isUsingGeoCoordinates()) {
                    blueDotLocation = indoorMapManager.convertLatLngToScenePos(location);
                } else {
                    blueDotLocation = new LocationCoordinate(location);
                }

                if (configSnapToRoute && isCameraFollowingBlueDot) {
                    // Snapping while following moves the dot to the nearest point of the current
                    // step's polyline. Each pair of consecutive positions is one piece, so a step
                    // with 3 positions checks 2 pieces; distances use the points' y and x as
                    // latitude and longitude.
                    if (vgRoute != null && appCurrentRouteStepIndex != -1) {
                        RouteStep routeStep = vgRoute.getStepList().get(appCurrentRouteStepIndex);
                        PointF closestPointF = null;
                        int numPositions = routeStep.getPositionList().size() - 1;
                        for (int i = 0; i < numPositions; i++) {
                            LocationCoordinate start = routeStep.getPositionList().get(i);
                            // The end point is the position that follows the start.
                            LocationCoordinate end = routeStep.getPositionList().get(i + 1);
                            PointF startPoint = new PointF((float)start.getX(), (float)start.getY());
                            PointF endPoint = new PointF((float)end.getX(), (float)end.getY());
                            PointF blueDotPoint = new PointF((float)blueDotLocation.getX(), (float)blueDotLocation.getY());

                            PointF cp = MathHelper.getClosestPoint(startPoint, endPoint, blueDotPoint, true);

                            if (closestPointF == null) {
                                closestPointF = cp;
                            } else {
                                double closestDistanceInMeters = GeoHelper.calcDistanceM(
                                        blueDotPoint.y, blueDotPoint.x, closestPointF.y, closestPointF.x
                                );
                                double currentDistanceInMeters = GeoHelper.calcDistanceM(blueDotPoint.y, blueDotPoint.x, cp.y, cp.x);
                                if (currentDistanceInMeters < closestDistanceInMeters) {
                                    closestPointF = cp;
                                }
                            }
                        }
                        if (closestPointF != null) {
                            Log.d("MEDINAV_SDK", "Closest: " + closestPointF);
                            // A NaN projection is logged and the dot stays unsnapped.
                            if (Double.isNaN(closestPointF.x) || Double.isNaN(closestPointF.y)) {
                                Log.e("MEDINAV_SDK", ". location: " + location);
                                Log.e("MEDINAV_SDK", ". blueDotLocation: " + blueDotLocation);
                            } else {
                                blueDotLocation.setX(closestPointF.x);
                                blueDotLocation.setY(closestPointF.y);
                            }
                        }
                    }
                }

                // Without an active route the camera follows freely: a first fix or a floor change
                // sets the layer and places the camera at angle -70 keeping the heading; otherwise
                // it animates toward the user only when more than 3 from the camera, heading
                // toward the user.
                if (vgRoute == null ||
                        vgRoute.getStepList().isEmpty() ||
                        appCurrentRouteStepIndex == -1) {
                    double heading = indoorMapManager.getCameraHeading();
                    // Handle camera
                    if (updatePosition) {
                        indoorMapManager.setCameraLayer(location.getLayerIndex(), false);
                        indoorMapManager.setCamera(location, -70.0, heading);
                    } else if (locationChangedLayer) {
                        indoorMapManager.setCameraLayer(location.getLayerIndex(), false);
                        indoorMapManager.setCamera(location, -70.0, heading);
                    } else {
                        double distanceToCamera = indoorMapManager.getUserLocationDistanceFromCamera();
                        if (distanceToCamera > 3) {
                            LocationCoordinate cameraPosition = indoorMapManager.getCameraPosition();
                            double headingToLocation = indoorMapManager.computeHeading(cameraPosition, location);
                            indoorMapManager.animateCameraTo(location, location.getLayerIndex(), -70, headingToLocation);
                        }
                    }
                } else {

                    // Adjust bearing to next path segment
                    if (routeView == 1) {

                        // Step mode: the manager returns the closest step; outside floors use the
                        // near-vertical camera when CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE is on,
                        // and an uncached floor takes the regular branch.
                        boolean animate = isCameraFollowingBlueDot;

                        // If the user is on a ElevatorStep and gets back on track: need to update the most near appCurrentRouteStepIndex
                        int closestStepIndex;
                        // Can be null when the layer is not in the cache; the landmark call below
                        // is then skipped.
                        Floor floor = floorMapCache.get(location.getLayerIndex());
                        if (App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false) && floor !=null
                                && floor.isOutside()) {
                            // Outside layer: 90 degrees perspective
                            closestStepIndex = indoorMapManager.updateRouteNavigation(vgRoute, appCurrentRouteStepIndex, animate, VERTICAL_CAMERA_ANGLE, VERTICAL_CAMERA_ALTITUDE);
                        } else {
                            // 70 degrees perspective
                            closestStepIndex = indoorMapManager.updateRouteNavigation(vgRoute, appCurrentRouteStepIndex, animate);
                        }
                        // Camera and distance updates run only when the closest step is the
                        // current one.
                        if (closestStepIndex == appCurrentRouteStepIndex) { // only leg with same layer as user

                            // When the user is more than 15 from the camera while following, a
                            // first fix only switches the layer; later fixes animate the camera to
                            // the user, near-vertical on outside floors.
                            if (indoorMapManager.getUserLocationDistanceFromCamera() > 15 && isCameraFollowingBlueDot) {
                                if (updatePosition) {
                                    // Ensure camera changes floors.
                                    indoorMapManager.setCameraLayer(location.getLayerIndex(), false);
                                } else {
                                    if (App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false) && floor !=null && floor.isOutside()) {
                                        double heading = indoorMapManager.getCameraHeading();
                                        indoorMapManager.animateCameraTo(location, location.getLayerIndex(), VERTICAL_CAMERA_ANGLE, heading,VERTICAL_CAMERA_ALTITUDE);
                                    } else {
                                        indoorMapManager.animateCameraTo(location, location.getLayerIndex());
                                    }
                                }
                            }

                            // Distance from the user to the last position of the current step,
                            // with scene coordinates read as latitude and longitude, converted to
                            // feet for the panel.
                            LocationCoordinate blueDotLocalLocation;
                            if (location.isUsingGeoCoordinates()) {
                                blueDotLocalLocation = indoorMapManager.convertLatLngToScenePos(location);
                            } else {
                                blueDotLocalLocation = location;
                            }
                            // Compute distance to endpoint of current step
                            RouteStep routeStep = vgRoute.getStepList().get(appCurrentRouteStepIndex);
                            LocationCoordinate locationCoordinate = routeStep.getPositionList().get(routeStep.getPositionList().size() - 1);
                            double distanceMeters = GeoHelper.calcDistanceM(blueDotLocalLocation.getY(),
                                    blueDotLocalLocation.getX(),
                                    locationCoordinate.getY(), locationCoordinate.getX());
                            double distanceToDestination = MathHelper.metersToFeet(distanceMeters, 10.0);

                            // Update the distance shown in the instruction panel
                            if (isCameraFollowingBlueDot) {
                                // The panel is refreshed only while following, so a step the user
                                // swiped to is not overwritten; the same flags as
                                // onRouteInstructionDisplay choose the panel.
                                Floor mapFloor = floorMapCache.get(routeStep.getLayerIndex());
                                if (mapFloor != null && mapFloor.isOutside() && App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS", false)) {
                                    routeInsideUpdateInstructionPanel_NOTUSEDYET(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceToDestination);
                                } else if (App.config().getBoolean("map_use_updated_instruction_banner", false)){
                                    routeInsideUpdateInstructionPanel(vgRoute, appCurrentRouteStepIndex, appCurrentRouteSegmentIndex, distanceToDestination);
                                }
                            }
                        }

                        // Update landmarks
                        RouteStep routeStep = vgRoute.getStepList().get(appCurrentRouteStepIndex);
                        // Landmarks are checked on every step-mode fix with a cached floor,
                        // passing the floor's map id as the building id and the unsnapped
                        // location.
                        if (floor != null && App.config().getBoolean("display_visual_landmarks",true)) {
                            landmarkDisplayIfNeeded2(location, floor.getMapId(), routeStep);
                        }
                    }
                }
                // The dot is drawn last, at its snapped position when snapping applied.
                mixedMapFragment.insideMapUpdateMyLocation(blueDotLocation);
            }
        });
    }

    /**
     * Fixed view ids given to the arrow images added at run time, so landmarkSetUpArrow can find
     * and remove the previous arrows; they must differ from other ids in those containers.
     */
    private final static int ARROW_THUMBNAIL_ID = 88888888;
    private final static int ARROW_FULLSCREEN_ID = 99999999;

    /**
     * Initialize Landmarks Geo coordinate
     * Sets the geo coordinate of every landmark of the floor, of its origins and of their sub-origins
     */
    private void initializeLandmarksCoordinates(Floor mapFloor) {
        // Replaces landmarksMap with the floor's landmarks, which may be null, and converts the
        // configured location of each landmark, origin and sub-origin to the geo coordinate the
        // distance checks use. It runs each time an instruction is displayed with landmarks
        // enabled.
        UiConfigLandmark configLandmark = App.ui().getLandmark();
        if (configLandmark != null) {
            landmarksMap = configLandmark.getLandmarksByFloor(mapFloor.getMapId());
            if (landmarksMap != null) {
                for (Map.Entry<String, UiLandmark> entry : landmarksMap.entrySet()) {
                    UiLandmark landmark = entry.getValue();
                    landmark.setGeoCoordinate(CoordinateConverterUtil.getGeoCoordinate(landmark.getUiGeoLocation()));
                    if (entry.getValue().getOrigins() != null) {
                        for (UiNode origins : entry.getValue().getOrigins()) {
                            origins.setGeoCoordinate(CoordinateConverterUtil.getGeoCoordinate(origins.getGeoLocation()));
                            //Get Sub-origins if any
                            if (origins.getSubOrigins() != null) {
                                for (UiNode subOrigin : origins.getSubOrigins()) {
                                    subOrigin.setGeoCoordinate(CoordinateConverterUtil.getGeoCoordinate(subOrigin.getGeoLocation()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This method gets the list of landmarks that are on a route step.
     * Takes all the landmarks in the map whose distance from the start of the routeStep is less
     * than the distance of the routeStep, then keeps only those within 5 meters of a step position
     *
     * @param routeStep current route step
     */
    private void findLandmarksInStep(RouteStep routeStep) {
        landmarkLogger.setMethod(LandmarkLogger.Method.findLandmarksInStep);
        landmarkLogger.log(String.format(Locale.getDefault(), "The current step instruction is: %s", routeStep.getInstruction()));
        // An end step hides any landmark and records nothing, so landmarkDisplayIfNeeded2 finds no
        // list and returns.
        if (routeStep.getManeuver() == ManeuverTypeEnum.END) {
            landmarkHide2();
        }
        if (landmarksMap != null && routeStep.getManeuver() != ManeuverTypeEnum.END) {
            List<LocationCoordinate> geoPositionStepList = routeStep.getGeoPositionList();
            List<UiLandmark> candidates = new ArrayList<>();
            for (Map.Entry<String, UiLandmark> entry : landmarksMap.entrySet()) {
                UiLandmark innerEntry = entry.getValue();
                // First filter: straight-line distance from the step's first geo position below
                // the step's distance.
                double distanceSPToLandmark = GeoHelper.calcDistance(geoPositionStepList.get(0), innerEntry.getGeoCoordinate());
                if (distanceSPToLandmark < routeStep.getDistance()) {
                    candidates.add(innerEntry);
                }
            }
            Iterator<UiLandmark> it = candidates.iterator();
            while (it.hasNext()) {
                UiLandmark candidateLandmark = it.next();
                double minVal = GeoHelper.calcDistance(geoPositionStepList.get(0), candidateLandmark.getGeoCoordinate());
                // Each candidate's distance from the route's first position is stored for the
                // landmark log.
                candidateLandmark.setDistanceFromStart(GeoHelper.calcDistance(vgRoute.getStepList().get(0).getGeoPositionList().get(0), candidateLandmark.getGeoCoordinate()));
                for (int i = 1; i < geoPositionStepList.size(); i++) {
                    double tmpMin = GeoHelper.calcDistance(geoPositionStepList.get(i), candidateLandmark.getGeoCoordinate());
                    if (tmpMin < minVal) {
                        minVal = tmpMin;
                    }
                }
                // Second filter: a candidate is dropped unless some position of the step is within
                // 5 of it; one 12 from the start and 8 from every position is removed, one 3 from
                // a position stays.
                if (minVal > 5) {
                    it.remove();
                }
            }
            for (UiLandmark landmark : candidates) {
                landmarkLogger.log(String.format(Locale.getDefault(), "The landmark: %s is on this route step", landmark.getId()));
            }
            // Stored under the current step index, replacing any earlier list for that index.
            landmarksByStep.put(appCurrentRouteStepIndex, candidates);
        }
    }

    /**
     * Method to get if a node is on a direction of a landmark
     *
     * @param landMark currentLandmark
     * @param node     current node
     * @param step     latest Route step
     * @return true / false
     */
    private boolean isNodeOnDirection(UiLandmark landMark, UiNode node, RouteStep step) {
        // Compares the direction from the node to the landmark with the direction from the node to
        // the end of the step; an angle below 25.0 means the landmark lies ahead along the step. A
        // landmark straight ahead gives about 0, one to the side about 90.
        landmarkLogger.setMethod(LandmarkLogger.Method.isNodeOnDirection);
        LocationCoordinate geoPositionCurrentStep = step.getGeoPositionList().get(step.getGeoPositionList().size() - 1);
        VectorCoordinate originToLandmarkVector = new VectorCoordinate(node.getGeoCoordinate(), landMark.getGeoCoordinate());
        VectorCoordinate originToEndOfStepVector = new VectorCoordinate(node.getGeoCoordinate(), geoPositionCurrentStep);
        double angle = VectorCoordinate.getAngleBetweenVectors(originToLandmarkVector, originToEndOfStepVector);
        landmarkLogger.log(String.format(Locale.getDefault(), "angle = %f", angle));
        landmarkLogger.log(String.format(Locale.getDefault(), "directionOL = %f", VectorCoordinate.getDirection(originToLandmarkVector)), LandmarkLogger.Priority.LOW);
        landmarkLogger.log(String.format(Locale.getDefault(), "directionOE = %f", VectorCoordinate.getDirection(originToEndOfStepVector)), LandmarkLogger.Priority.LOW);
        return angle < 25.0;
    }

    /**
     * Method that verifies if a node is on the current threshold(meters) of the user to the node.
     *
     * @param landMark currentLandmark
     * @param node     current node
     * @param userPos  current user position
     * @param step     latest Route step
     * @return true / false
     */
    private boolean isNodeOnThreshold(UiLandmark landMark, UiNode node, LocationCoordinate userPos, RouteStep step) {
        landmarkLogger.setMethod(LandmarkLogger.Method.isNodeOnThreshold);
        double distanceUserToNode = GeoHelper.calcDistance(userPos, node.getGeoCoordinate());
        // The user-to-node distance is stored on the node, where the logs read it back after the
        // candidate list is sorted.
        node.setDistanceUserToNode(distanceUserToNode);
        double distanceUserToLandmark = GeoHelper.calcDistance(userPos, landMark.getGeoCoordinate());
        landmarkLogger.log(String.format(Locale.getDefault(), "distanceUserToNode = %f", distanceUserToNode), LandmarkLogger.Priority.MEDIUM);
        landmarkLogger.log(String.format(Locale.getDefault(), "distanceUserToLandmark = %f", distanceUserToLandmark), LandmarkLogger.Priority.MEDIUM);
        // Evaluate if the distance to the node is less than 2 meters and if is closer to the node
        // than to the landmark
        if (distanceUserToNode < 2 && distanceUserToNode < distanceUserToLandmark) {
            landmarkLogger.log(String.format(Locale.getDefault(), "Node: %s is on threshold", node.getId()));
            return isNodeOnDirection(landMark, node, step);
        } else return false;
    }

    /**
     * Method that calculates if a landmark is between D1 and D3 distance
     * of the route step. D1 <= Distance <= D3
     *
     * @param currentLandMark    current landmark
     * @param currentRouteStep current RouteStep
     * @return true / false
     */
    private boolean isLandmarkInTheMiddle(UiLandmark currentLandMark, RouteStep currentRouteStep) {
        landmarkLogger.setMethod(LandmarkLogger.Method.isLandmarkInTheMiddle);
        int totalStepDistance = currentRouteStep.getDistance();
        // Integer thresholds from the step distance: D1 is a quarter and D3 adds half. A 30-long
        // step gives D1 = 7 and D3 = 7 + 15 = 22.
        int d1Threshold = totalStepDistance / 4;
        int d3Threshold = d1Threshold + (totalStepDistance / 2);
        List<LocationCoordinate> positionList = currentRouteStep.getGeoPositionList();
        double distance = GeoHelper.calcDistance(positionList.get(0), currentLandMark.getGeoCoordinate());
        // The distance from the step start is rounded up, so 10.2 counts as 11 and lies in the
        // middle of that step.
        distance = Math.ceil(distance);
        boolean landmarkIsInTheMiddle;
        landmarkIsInTheMiddle = (int) distance >= d1Threshold && (int) distance <= d3Threshold;
        if (landmarkIsInTheMiddle) {
            landmarkLogger.log("Landmark is between D1 and D3");
        }
        if (!landmarkIsInTheMiddle) {
            // Before D1 the landmark still counts as middle when the angle between
            // start-to-landmark and start-to-next-step-start is below 25.0; this reads the step
            // after the current one. Beyond D3 it is not middle.
            if (distance < d1Threshold) {
                landmarkLogger.log("Landmark is in D1");
                VectorCoordinate ocVector = new VectorCoordinate(currentRouteStep.getGeoPositionList().get(0), currentLandMark.getGeoCoordinate());
                RouteStep nextStep = vgRoute.getStepList().get(appCurrentRouteStepIndex + 1);
                VectorCoordinate ocENextVector = new VectorCoordinate(currentRouteStep.getGeoPositionList().get(0), nextStep.getGeoPositionList().get(0));
                double angle = VectorCoordinate.getAngleBetweenVectors(ocVector, ocENextVector);
                landmarkLogger.log(String.format(Locale.getDefault(), "angle = %f", angle));
                landmarkIsInTheMiddle = angle < 25.0;

            } else if (distance > d3Threshold) {
                landmarkLogger.log("Landmark is in D4");
            }
        }
        return landmarkIsInTheMiddle;
    }

    public void landmarkDisplayIfNeeded2(LocationCoordinate cameraGeoPos, String buildingId, RouteStep currentRouteStep) {
        landmarkLogger.setMethod(LandmarkLogger.Method.landmarkDisplayIfNeeded2);
        // Candidates for the current step, computed on demand; with none available the method
        // returns.
        List<UiLandmark> landmarkList = landmarksByStep.get(appCurrentRouteStepIndex);
        if (landmarkList == null) {
            findLandmarksInStep(currentRouteStep);
            landmarkList = landmarksByStep.get(appCurrentRouteStepIndex);
            landmarkLogger.log("Landmark was re-initiated");
            if (landmarkList == null) {
                return;
            }
        }
        for (UiLandmark currentLandMark : landmarkList) {
            landmarkLogger.log(String.format(Locale.getDefault(), "Evaluating Landmark: %s", currentLandMark.getId()), LandmarkLogger.Priority.HIGH);
            List<UiNode> candidateNodes = new ArrayList<>();
            List<UiDirection> tmpDirections = null;
            if (currentLandMark.getOrigins() != null) {
                // Every origin and sub-origin that passes the distance and direction tests becomes
                // a candidate node.
                for (UiNode currentNode : currentLandMark.getOrigins()) {
                    //Evaluate Origin
                    landmarkLogger.log(String.format(Locale.getDefault(), "Evaluating Origin: %s", currentNode.getId()), LandmarkLogger.Priority.LOW);
                    if (isNodeOnThreshold(currentLandMark, currentNode, cameraGeoPos, currentRouteStep)) {
                        candidateNodes.add(currentNode);
                    }
                    //Evaluate Sub-origin if any
                    if (currentNode.getSubOrigins() != null) {
                        for (UiNode subOrigin : currentNode.getSubOrigins()) {
                            landmarkLogger.log(String.format(Locale.getDefault(), "Evaluating Sub-Origin: %s", subOrigin.getId()), LandmarkLogger.Priority.LOW);
                            if (isNodeOnThreshold(currentLandMark, subOrigin, cameraGeoPos, currentRouteStep)) {
                                candidateNodes.add(subOrigin);
                            }
                        }
                    }
                }
                if (!candidateNodes.isEmpty()) {
                    if (candidateNodes.size() > 1) {
                        // After sorting by UiNode's natural order the first node is taken.
                        Collections.sort(candidateNodes);
                    }
                    for (UiNode n : candidateNodes) {
                        landmarkLogger.log(String.format(Locale.getDefault(),
                                "Candidate node : %s has DistanceUserToNode = %f",
                                n.getId(), n.getDistanceUserToNode()));
                    }
                    UiNode closestNode = candidateNodes.get(0);
                    landmarkLogger.log(String.format(Locale.getDefault(), "closetNode = %s", closestNode.getId()));
                    if (!displayedNodeLandmarksMap.containsKey(closestNode.getId())) {
                        //Initialize directions list for the current node, condition if sub-Origin
                        if (closestNode.isSubNode()) { //If it is a sub-origin
                            // A sub-origin's directions come from the landmark config by building,
                            // landmark and parent node; an origin uses its own list.
                            tmpDirections = App.ui().getLandmark().getOriginDirectionsList(buildingId,
                                    closestNode.getLandmark(), closestNode.getParentNode());
                        } else tmpDirections = closestNode.getDirections();
                        /*If the landmark is in the middle of the route step the evaluated direction
                         * is Go Straight, otherwise it is the maneuver of the current step */
                        if (tmpDirections != null) {
                            // In the middle of the step the node's GO_STRAIGHT direction is shown;
                            // otherwise the direction whose maneuver equals the current step's.
                            // The node is recorded as displayed only when a direction is shown.
                            if (isLandmarkInTheMiddle(currentLandMark, currentRouteStep)) {
                                landmarkLogger.log("Landmark is IN the Middle");
                                for (UiDirection direction : tmpDirections) {
                                    if (direction.getManeuverType() == ManeuverTypeEnum.GO_STRAIGHT.getType()) {
                                        //Display landmark
                                        displayedNodeLandmarksMap.put(closestNode.getId(), closestNode);
                                        landmarkLogger.addDisplayedNode(closestNode.getId(), closestNode.isSubNode());
                                        landmarkLogger.addCandidateLandmark(currentLandMark.getId(), currentLandMark.getDistanceFromStart());
                                        landmarkShow2(direction, closestNode.getId(), closestNode.getLandmark());
                                        break;
                                    }
                                }
                            } else {
                                landmarkLogger.log("Landmark is NOT in the Middle");
                                //If the node has a direction that matches the current step direction,
                                //display landmark
                            /* If the landmark is not in the middle
                             Match the nodes' directions against the current Step maneuver, if there
                             is any accord, display landmark, if not do not display landmark */
                                int currentStepManeuver = vgRoute.getStepList().get(appCurrentRouteStepIndex).getManeuver().getType();
                                UiDirection matchedDirection = null;
                                for (UiDirection direction : tmpDirections) {
                                    if (direction.getManeuverType() == currentStepManeuver) {
                                        matchedDirection = direction;
                                        break;
                                    }
                                }
                                if (matchedDirection != null) {
                                    displayedNodeLandmarksMap.put(closestNode.getId(), closestNode);
                                    landmarkLogger.addDisplayedNode(closestNode.getId(), closestNode.isSubNode());
                                    landmarkLogger.addCandidateLandmark(currentLandMark.getId(), currentLandMark.getDistanceFromStart());
                                    //display landmark
                                    landmarkShow2(matchedDirection, closestNode.getId(), closestNode.getLandmark());
                                }
                            }
                        } else {
                            landmarkLogger.log(String.format(Locale.getDefault(), "Node : %s doesn't have directions list", closestNode.getId()));
                        }
                    } else  // Evaluate if the closest node was already Displayed
                        landmarkLogger.log(String.format(Locale.getDefault(), "Node : %s was already displayed", closestNode.getId()), LandmarkLogger.Priority.LOW);
                }
                /* Update Distance Counter & Landmark mechanism*/
                if (landmarkDirectionPanelLinearLayout.getVisibility() == View.VISIBLE) {
                    // While a landmark panel is visible, the node on display, taken from the
                    // panel's tag, is looked up under this landmark; for a match the user's
                    // distance to its landmark is shown or the panel hidden, and a null lookup
                    // leaves the panel as is.
                    String direction = landmarkDirectionPanelLinearLayout.getTag().toString();
                    UiNode displayedNode = App.ui().getLandmark().getNodeById(buildingId, currentLandMark.getId(), direction);
                    if (displayedNode != null) {
                        UiLandmark displayedLandmark = App.ui().getLandmark().getLandmarkById(displayedNode.getLandmark());
                        double currentDistance = GeoHelper.calcDistance(cameraGeoPos, displayedLandmark.getGeoCoordinate());
                        // A distance that truncates to 0 marks the landmark reached; reached or
                        // under 2 hides the panel.
                        if ((int) currentDistance == 0) {
                            wasLandmarkReached = true;
                        }
                        if (!wasLandmarkReached && !(currentDistance < 2)) {
                            if (distanceUnit.equals("feet")) {
                                // Feet use MathHelper.metersToFeet; metres show the truncated
                                // value plus one, so 4.6 and 4.0 both show "5 m".
                                double finalDistance = MathHelper.metersToFeet(currentDistance, 10);
                                landmarkDistanceTextView.setText(String.format(Locale.getDefault(), "%d ft", (long) finalDistance));
                            } else {
                                landmarkDistanceTextView.setText(String.format(Locale.getDefault(), "%d m", (long) currentDistance + 1));
                            }
                        } else {
                            landmarkHide2();
                            landmarkLogger.log(String.format(Locale.getDefault(), "Landmark : %s was dismissed", displayedLandmark.getId()));
                        }
                    }
                }
            }
        }
    }

    private void landmarkSetUpArrow(UiArrow fullscreenArrowUi, UiArrow thumbnailArrowUi) {
        landmarkLogger.setMethod(LandmarkLogger.Method.landmarkSetUpArrow);
        // Previous arrows are found by their fixed ids and removed before new ones are added.
        ImageView arrowFullImg = findViewById(ARROW_FULLSCREEN_ID);
        ImageView arrowThumbImg = findViewById(ARROW_THUMBNAIL_ID);
        if (arrowThumbImg != null) {
            landmarkThumbnailCardView.removeView(arrowThumbImg);
        }
        if (arrowFullImg != null) {
            landmarkFullscreenContainer.removeView(arrowFullImg);
        }
        // Without configured arrow images nothing is added.
        if (App.ui().getLandmark().getArrowImages() != null) {
            if (thumbnailArrowUi != null) {
                // Arrow position and size are fractions of the container: in a 400 by 300
                // thumbnail, left 0.25, top 0.5, width 0.2 and height 0.3 give margins 100 and 150
                // and an 80 by 90 arrow. Container sizes are read at call time.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(landmarkThumbnailCardView.getWidth(), landmarkThumbnailCardView.getHeight());
                layoutParams.leftMargin = (int) (landmarkThumbnailCardView.getWidth() * thumbnailArrowUi.getLeft());
                layoutParams.topMargin = (int) (landmarkThumbnailCardView.getHeight() * thumbnailArrowUi.getTop());
                layoutParams.width = (int) (layoutParams.width * thumbnailArrowUi.getWidth());
                layoutParams.height = (int) (layoutParams.height * thumbnailArrowUi.getHeight());
                arrowThumbImg = new ImageView(MultiMapRouteActivity.this);
                arrowThumbImg.setId(ARROW_THUMBNAIL_ID);
                landmarkThumbnailCardView.addView(arrowThumbImg, layoutParams);
                Picasso.get().load(App.ui().getLandmark().getArrowImages().getArrowById(thumbnailArrowUi)).into(arrowThumbImg);
            } else landmarkLogger.log("Thumbnail Arrow not found");
            if (fullscreenArrowUi != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(landmarkFullscreenContainer.getWidth(), landmarkFullscreenContainer.getHeight());
                layoutParams.leftMargin = (int) (landmarkFullscreenContainer.getWidth() * fullscreenArrowUi.getLeft());
                layoutParams.topMargin = (int) (landmarkFullscreenContainer.getHeight() * fullscreenArrowUi.getTop());
                layoutParams.width = (int) (layoutParams.width * fullscreenArrowUi.getWidth());
                layoutParams.height = (int) (layoutParams.height * fullscreenArrowUi.getHeight());
                arrowFullImg = new ImageView(MultiMapRouteActivity.this);
                arrowFullImg.setId(ARROW_FULLSCREEN_ID);
                landmarkFullscreenContainer.addView(arrowFullImg, layoutParams);
                Picasso.get().load(App.ui().getLandmark().getArrowImages().getArrowById(fullscreenArrowUi)).into(arrowFullImg);
            } else landmarkLogger.log("Full Arrow not found!");
        } else Log.e(TAG + "- landmarkSetUpArrow:", "No arrows urls were found for this landmark!");
    }


    private void landmarkShow2(UiDirection landmarkDirection, String nodeId, String voicedInstruction) {
        landmarkLogger.log(String.format(Locale.getDefault(), "Displaying Node: %s", nodeId), LandmarkLogger.Priority.MEDIUM);
        landmarkLogger.log("landmarkDirection = " + landmarkDirection.getInstructionText(), LandmarkLogger.Priority.MEDIUM);
        // A new display resets the reached flag; the tag keeps the node id for the distance update
        // and landmarkHide2.
        wasLandmarkReached = false;
        landmarkDirectionPanelLinearLayout.setTag(nodeId); // used as store for nodeId values so we can hide right nodes


        ManeuverIconUtil maneuverIcon = new ManeuverIconUtil();
        ManeuverTypeEnum maneuverEnum = ManeuverTypeEnum.fromInt(landmarkDirection.getManeuverType());
        // The maneuver icon is loaded through Picasso from its resource id.
        Picasso.get().load(maneuverIcon.getManeuverResourceId(this, maneuverEnum)).into(landmarkManeuverImageView);

        boolean isMetersAtEnd = true;
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        Locale currentLocale = config.locale;

        String voiceInstruction = "";
        // Localized text follows the device language, choosing English, Russian, Spanish or
        // Chinese text with HTML stripped; any other language, or no localized text, uses the
        // default instruction text. isMetersAtEnd stays true for English and the default text.
        if (landmarkDirection.getLocalizedInstructionText() != null) {
            isMetersAtEnd = true;
            switch (currentLocale.getLanguage()) {
                case "en":
                    voiceInstruction = Html.fromHtml(landmarkDirection.getLocalizedInstructionText().getEnglish()).toString();
                    landmarkInstructionTextView.setText(voiceInstruction);
                    break;
                case "ru":
                    voiceInstruction = Html.fromHtml(landmarkDirection.getLocalizedInstructionText().getRussian()).toString();
                    landmarkInstructionTextView.setText(voiceInstruction);
                    isMetersAtEnd = false;
                    break;
                case "es":
                    voiceInstruction = Html.fromHtml(landmarkDirection.getLocalizedInstructionText().getSpanish()).toString();
                    landmarkInstructionTextView.setText(voiceInstruction);
                    isMetersAtEnd = false;
                    break;
                case "zh":
                    voiceInstruction = Html.fromHtml(landmarkDirection.getLocalizedInstructionText().getChinese()).toString();
                    landmarkInstructionTextView.setText(voiceInstruction);
                    isMetersAtEnd = false;
                    break;
                default:
                    voiceInstruction = Html.fromHtml(landmarkDirection.getInstructionText()).toString();
                    landmarkInstructionTextView.setText(voiceInstruction);
            }
        } else {
            voiceInstruction = Html.fromHtml(landmarkDirection.getInstructionText()).toString();
            landmarkInstructionTextView.setText(voiceInstruction);
        }
        // The third parameter receives the landmark id from its callers, so each landmark is
        // spoken at most once. In metres mode the text is converted with instructionToMeters when
        // isMetersAtEnd is true.
        if (routeSpeechEnabled && !TextUtils.isEmpty(voiceInstruction) && !voicedDirectionsSet.contains(voicedInstruction)) {
            if (distanceUnit.equals("meters") && isMetersAtEnd) {
                voiceInstruction = RouteStep.instructionToMeters(voiceInstruction, -1.0);
            }

            App.helper().speakInstructions(voiceInstruction);
            voicedDirectionsSet.add(voicedInstruction);
            landmarkLogger.markNodeAsVoiced(nodeId);
        }
        // The panel shows even when speech is skipped.
        landmarkDirectionPanelLinearLayout.setVisibility(View.VISIBLE);


        String imageUrl = landmarkDirection.getImageUrl();
        String thumbnailImageUrl = landmarkDirection.getThumbnailUrl();

        landmarkLogger.setNodeInstruction(nodeId, voiceInstruction);
        landmarkLogger.setNodeThumbnail(nodeId, thumbnailImageUrl);

        // The thumbnail and full image, with their arrows, appear only when both URLs are set.
        if (imageUrl != null && thumbnailImageUrl != null) {

            landmarkSetUpArrow(landmarkDirection.getFullArrow(), landmarkDirection.getThumbArrow());

            Picasso.get().load(thumbnailImageUrl).fit().centerInside().into(landmarkThumbnailImageView);
            Picasso.get().load(imageUrl).fit().centerInside().into(landmarkFullscreenImageView);
            landmarkThumbnailCardView.setVisibility(View.VISIBLE);
        }
    }


    private void landmarkHide2() {
        landmarkLogger.setMethod(LandmarkLogger.Method.landmarkHide2);
        String tag = (String) landmarkDirectionPanelLinearLayout.getTag();
        if (tag != null) {
            landmarkLogger.log("Hiding landmark " + tag);
        }

        // Hides the panel and thumbnail and clears the node tag.
        landmarkDirectionPanelLinearLayout.setVisibility(View.INVISIBLE);
        landmarkThumbnailCardView.setVisibility(View.INVISIBLE);
        landmarkDirectionPanelLinearLayout.setTag(null);

        // A far instruction deferred for the current step is spoken now, once per step.
        if (previousVoicedInstruction != null && !previousVoicedInstructionSet.contains(appCurrentRouteStepIndex)) {
            if (previousVoicedInstruction.second == appCurrentRouteStepIndex) {
                final TextView txtView = findViewById(R.id.txtMapRouteInstructionDistance2);
                String currentInstruction = txtView.getText().toString();
                // The unit is stripped from the distance in the normal panel, so "35 ft" becomes
                // "35", which replaces the first run of digits in the deferred text: "Walk 60 ft"
                // becomes "Walk 35 ft".
                if (distanceUnit.equals("feet")) {
                    currentInstruction = currentInstruction.replace("ft", "").trim();
                } else {
                    currentInstruction = currentInstruction.replace("m", "").trim();
                }

                String finalInstruction = previousVoicedInstruction.first;
                landmarkLogger.log("Previous instruction: " + finalInstruction);
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(finalInstruction);
                if (m.find()) {
                    finalInstruction =  m.replaceFirst(currentInstruction);
                }
                landmarkLogger.log("Current distance instruction: " + finalInstruction);
                // The step is recorded, which also stops the normal panel from speaking it again,
                // and the deferred text is cleared.
                previousVoicedInstructionSet.add(appCurrentRouteStepIndex);
                App.helper().speakInstructions(finalInstruction);
                previousVoicedInstruction = null;
            }
        }
    }

    private void landmarkCloseLargePanel() {
        SysHelper.logMethod();
        Log.e(TAG, "Close landmark big panel.");
        // Swaps the big landmark panel for the thumbnail panel; onBackPressed calls it first when
        // the big panel is visible.
        findViewById(R.id.layoutMapRouteLandmarkBigPanel).setVisibility(View.INVISIBLE);
        Log.e(TAG, "Show landmark thumb panel.");
        findViewById(R.id.layoutMapRouteLandmarkThumbPanel).setVisibility(View.VISIBLE);
    }



    ///////////////////////////////////
    // DEBUG HELPERS
    ///////////////////////////////////

    private void debugUpdateLocationInfo(LocationCoordinate locationCoordinate) {
        if (locationCoordinate == null) return;

        final IndoorMapManager indoorMapManager = getIndoorMapManager();

        if (indoorMapManager == null) return;

        // A scene-coordinate location is copied and given the converted latitude, longitude and
        // altitude, so the original is not changed.
        if (!locationCoordinate.isUsingGeoCoordinates()) {
            LocationCoordinate posLatLng = indoorMapManager.convertSceneToLatLngPos(locationCoordinate);
            LocationCoordinate convertedLocation = new LocationCoordinate(locationCoordinate);
            convertedLocation.setUsingGeoCoordinates(posLatLng.isUsingGeoCoordinates());
            convertedLocation.setLatitude(posLatLng.getLatitude());
            convertedLocation.setLongitude(posLatLng.getLongitude());
            convertedLocation.setAltitude(posLatLng.getAltitude());
            locationCoordinate = convertedLocation;
        }

        final LocationCoordinate finalLocationCoordinate = locationCoordinate;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getRootView() != null) {
                    TextView textView = findViewById(R.id.txtMapDebug);
                    if (textView == null) return;

                    int layerIndex = indoorMapManager.getLayerIndexFromPosition(finalLocationCoordinate);
                    String provider = finalLocationCoordinate.getProviderName();

                    // Formatted with Locale.US so numbers use a decimal point; shows app version,
                    // provider, MEMS state, session start, last update, position, layer and
                    // accuracy.
                    final String text = String.format(Locale.US, "<b>%s (%d)</b>"
                                    + "   <b>PROVIDER:</b> %s"
                                    + "   <b>MEMS:</b> %3s"

                                    + "<br><b>NAO START:</b> %s"

                                    + "<br><b>LAST UPDATE:</b>%s"

                                    + "<br><b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)"
                                    + "<br><b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f"
                            ,
                            SysHelper.getAppVersionName(App.get()), SysHelper.getAppVersionCode(App.get())
                            , provider
                            , finalLocationCoordinate.getMems() ? "ON" : "off"

                            , StringHelper.toDateString(LocationKit.getLocationProvider().getSessionStartTime())

                            , StringHelper.toDateString(finalLocationCoordinate.getTime())

                            , finalLocationCoordinate.getLatitudeOrY()
                            , finalLocationCoordinate.getLongitudeOrX()
                            , finalLocationCoordinate.isInside() ? "in" : "out"

                            , finalLocationCoordinate.getAltitude()
                            , layerIndex != -1
                                    ? String.format(Locale.getDefault(), "(%d, %s)",
                                    layerIndex, indoorMapManager.getLayerName(layerIndex))
                                    : ""

                            , finalLocationCoordinate.getAccuracy()
                            , finalLocationCoordinate.getBearing()
                    );

                    Log.d(BaseLocationAwareActivity.TAG, text);

                    textView.setText(Html.fromHtml(text));
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });

        oldLocation = locationCoordinate;
    }




    private void debugSetupKeys() {
        // The root view takes focus in touch mode so it receives key events. On key release: 1
        // simulates going off route, 3 shows debug info for the route's first position and 4 steps
        // the debug dialog's simulated route; key 4 is not reported as consumed.
        getRootView().setFocusableInTouchMode(true);
        getRootView().requestFocus();
        getRootView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_1) {
                        onUserOffRoute(false);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_3) {
                        if (vgRoute != null) {
                            debugUpdateLocationInfo(vgRoute.getStepList().get(0).getPositionList().get(0));
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_4) {
                        if (mDebugDialog != null) mDebugDialog.debugTakeStepInSimulatedRoute();
                    }
                }
                return false;
            }
        });
    }

    private void debugStopSimulatedMovement() {
        // Stops the helper's test location feed.
        App.helper().testLocationStop();
    }



    // =========================================================================
    // RECEIVING DATA
    // =========================================================================

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        SysHelper.logMethod();

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results carrying data are handled.
        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;

        switch (requestCode) {
            case REQUEST_ROUTE_EDIT:
                // The edited route arrives in the result extras and is loaded with the same
                // sequence as onCreate.
                initParams(data.getExtras());

                initViews();

                initMap();
                break;

            case ScreenshotUtils.REQUEST_CODE_SCREENSHOT:
                // The screenshot data is passed on; 300 ms later the camera viewpoint is restored
                // and the log with screenshot is sent.
                App.helper().getScreenshotUtils().setData(data);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MixedMapFragment mapFragment = getMapFragment();
                        if (mapFragment != null) {
                            mapFragment.popCameraViewpoint();
                        }
                        App.helper().sendLogWithScreenshot(MultiMapRouteActivity.this);
                    }
                }, 300);
                break;

            case REQUEST_SAVE_CAR_LOCATION:
                // reroute
                RouteLeg activeRouteLeg = getCurrentRouteLeg();

                // A route made of a single outside leg has nothing to recalculate; otherwise, once
                // a car location is saved, the route is rebuilt keeping waypoints but dropping
                // parking stops.
                if (activeRouteLeg != null && activeRouteLeg.getCampusId() == RouteLeg.OUTSIDE_CAMPUS_ID && getRoute().getLegList().size() == 1) {
                    // single leg without a campus: nothing to recalculate
                } else if (ParkingUtils.getSavedCarLocation(getApplicationContext()) != null) {
                    routeRecalculateFromCurrentLocation(true, false);
                }
        }
    }



    // =========================================================================
    // LOGIC
    // =========================================================================

    private void showWebViewFragment(String url, String title) {
        SysHelper.logMethod();
        // Opens the container activity with the web-view fragment, title and URL, clearing the
        // browse-mode request first.
        Intent startActivity = new Intent(this, App.factory().get(BaseClassFactory.CLASS_MAIN_CONTAINER_ACTIVITY));
        startActivity.putExtra(MainContainerActivity.getFragmentClassTag(), BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        startActivity.putExtra(MainContainerActivity.getToolbarTitleTag(), title);
        startActivity.putExtra("url", url);
        shouldShowBrowseMode = false;
        startActivity(startActivity);
    }

    private void routeGotoPreview() {
        SysHelper.logMethod();

        RouteLeg activeRouteLeg = getCurrentRouteLeg();

        if (activeRouteLeg == null) return;

        // From step mode it switches to segment preview, resets the button to START and hides the
        // outside panel, with a toast for inside legs. Already in preview, it moves the camera
        // back to step 0 and lets the screen turn off.
        if (routeView == 1) {
            routeView = 2;
            routeUpdateStartButton(true);
            if (activeRouteLeg.getCampusId() != RouteLeg.OUTSIDE_CAMPUS_ID) {
                Toast.makeText(App.get(), this.getString(R.string.already_previeving_route),
                        Toast.LENGTH_SHORT).show();
            }
            findViewById(R.id.layoutMapRouteOutsideDirectionListPanel).setVisibility(View.GONE);
        }
        else {
            final IndoorMapManager indoorMapManager = getIndoorMapManager();

            if (indoorMapManager != null) {
                indoorMapManager.gotoRouteInstruction(vgRoute, 0, true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onBackPressed() {
        SysHelper.logMethod();

        // Back first closes the big landmark panel. Otherwise, with fragments on the back stack
        // such as the elevator screen, the fragment container is hidden before the default
        // handling pops them.
        if (findViewById(R.id.layoutMapRouteLandmarkBigPanel).getVisibility() == View.VISIBLE) {
            landmarkCloseLargePanel();
        }
        else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                findViewById(R.id.fragment_container).setVisibility(View.GONE);
            }
            super.onBackPressed();
        }
    }


    private void showOutsideDirectionListDialog() {
        SysHelper.logMethod();

        // Needs a stored directions result.
        if (legList == null || legList.isEmpty()) {
            Toast.makeText(App.get(), this.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_outside_map_direction_steps_list);
        TextView txtRouteOrigin = dialog.findViewById(R.id.txtRouteOrigin);
        // Only the first directions leg is listed.
        txtRouteOrigin.setText(legList.get(0).getStartAddress());
        TextView txtRouteDest = dialog.findViewById(R.id.txtRouteDestination);
        txtRouteDest.setText(legList.get(0).getEndAddress());

        ListView listViewRoute = dialog.findViewById(R.id.listViewRoute);
        listViewRoute.setAdapter(new OutsideRouteDirectionStepsAdapter(this, R.layout.item_outside_map_directions_step, legList.get(0).getStepList()));
        listViewRoute.setBackgroundColor(Color.WHITE);
        listViewRoute.setCacheColorHint(Color.TRANSPARENT);
        listViewRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                GoogleMap map = getOutsideMap();
                if (map == null) return;
                // Tapping a step closes the dialog and animates the Google map to that step's
                // start over 1000 ms at zoom 17 and tilt 60.
                Step step = legList.get(0).getStepList().get(position);
                LatLng startLatLng = new LatLng(step.getStartLocation().getLatitude(), step.getStartLocation().getLongitude());
                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(startLatLng).zoom(17).tilt(60).build()),
                        1000, null
                );
            }
        });

        // The dialog is widened to the screen width and shown only when it has a window.
        Window window = dialog.getWindow();
        if (window != null){
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            window.setAttributes(params);
        }
    }


    private void showInsideDirectionListDialog() {
        SysHelper.logMethod();

        final Dialog dialog = new Dialog(this);
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_inside_map_direction_steps_list, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView txtRouteOrigin = viewDialog.findViewById(R.id.txtRouteOrigin);
        // The header uses the same start and destination names as the route info.
        txtRouteOrigin.setText(getStartName());
        TextView txtRouteDest = viewDialog.findViewById(R.id.txtRouteDestination);
        txtRouteDest.setText(getDestinationName());

        ImageView imgRouteOrigin = viewDialog.findViewById(R.id.imgRouteOrigin);
        imgRouteOrigin.setImageDrawable(getResources().getDrawable(R.drawable.track_start));
        ImageView imgRouteDest = viewDialog.findViewById(R.id.imgRouteDestination);
        imgRouteDest.setImageDrawable(getResources().getDrawable(R.drawable.track_end));

        ListView listViewRoute = viewDialog.findViewById(R.id.listViewRoute);
        List<RouteStep> stepList = new ArrayList<>();
        for (RouteStep step : vgRoute.getStepList()) {
            // Steps with a single position are left out of the list. List positions can therefore
            // differ from indices in vgRoute's step list, so the tapped step is mapped back to its
            // route step index.
            if (step.getPositionList().size() > 1) {
                stepList.add(step);
            }
        }
        listViewRoute.setAdapter(new InsideRouteDirectionStepsAdapter(this, R.layout.item_inside_map_directions_step, stepList));
        listViewRoute.setBackgroundColor(Color.WHITE);
        listViewRoute.setCacheColorHint(Color.TRANSPARENT);
        listViewRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                IndoorMapManager mapManager = getIndoorMapManager();
                if (mapManager == null) return;
                // indexOf maps the tapped item back to its route step; when step 0 has one
                // position, list position 0 is step 1.
                appCurrentRouteStepIndex = vgRoute.getStepList().indexOf(stepList.get(position));
                mapManager.gotoRouteInstruction(vgRoute, appCurrentRouteStepIndex, true);
            }
        });

        Window window = dialog.getWindow();
        if (window != null){
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.show();
            window.setAttributes(params);
        }

    }

    private void showRecenterView(boolean recenterFlag) {
        SysHelper.logMethod();

        // Showing slides the button up from one button-height below; hiding starts the slide down
        // and sets GONE at once.
        if (recenterFlag) {
            layoutMapReCenter.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, layoutMapReCenter.getHeight(), 0);
            translateAnimation.setDuration(ANIMATION_DURATION);
            layoutMapReCenter.startAnimation(translateAnimation);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, layoutMapReCenter.getHeight());
            translateAnimation.setDuration(ANIMATION_DURATION);
            layoutMapReCenter.startAnimation(translateAnimation);
            layoutMapReCenter.setVisibility(View.GONE);
        }
    }

    private void showElevatorTransitionUI(int nextInstructionIndex, RouteStep routeStep) {
        // Runs only with CONFIG_USE_ELEVATOR_TRANSITION_SCREEN on.
        if (!App.config().getBoolean("CONFIG_USE_ELEVATOR_TRANSITION_SCREEN", false)) {
            return;
        }

        if (routeStep.getManeuver() == ManeuverTypeEnum.GO_UP || routeStep.getManeuver() == ManeuverTypeEnum.GO_DOWN) {

            // Only one transition screen at a time.
            if (mElevatorTransitionFragment != null) {
                return;
            }

            // The step after the floor change is handed to the screen; the only caller passes
            // steps before the last, so it exists.
            RouteStep nextRouteStep = vgRoute.getStepList().get(nextInstructionIndex + 1);

            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

            String className = BaseClassFactory.CLASS_ELEVATOR_TRANSITION_FRAGMENT;
            mElevatorTransitionFragment = (ElevatorTransitionFragment) App.factory().build(className);

            mElevatorTransitionFragment.setNextStep(nextRouteStep);

            // The transport type follows the user's last location.
            mElevatorTransitionFragment.setTransportationTypeByCurrentLocation(getLastLocation(true));

            mElevatorTransitionFragment.setResumeRouteListener(new ElevatorTransitionFragment.ElevatorTransitionListener() {
                @Override
                public void onCallResumeRoute() {
                    // Resuming recalculates from the user's position, keeping waypoints and
                    // parking.
                    routeRecalculateFromCurrentLocation(true, true);
                }

                @Override
                public void onTransitionUIEnd() {
                    if (mElevatorTransitionFragment != null) {
                        mElevatorTransitionFragment = null;
                    }
                }
            });

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Added to the back stack so back removes it; the container was made visible first.
            fragmentTransaction.add(R.id.fragment_container, mElevatorTransitionFragment, className);
            fragmentTransaction.addToBackStack(null);

            fragmentTransaction.commit();
        } else {
            // Not a floor change: close any open transition screen

            if (mElevatorTransitionFragment != null) {
                // Any other step closes an open transition screen.
                mElevatorTransitionFragment.closeFragment();
            }
        }
    }

    private IndoorMapManager getIndoorMapManager() {
        MixedMapFragment mixedMapFragment = getMapFragment();
        // Null when the map fragment is missing.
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
                // Removed on its first call, so each panel update adds one listener that fires
                // once after the next layout, copying the distance layout's width to the
                // minibanner.
                instructionDistanceLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) minibannerFrameLayout.getLayoutParams();

                layoutParams.width = instructionDistanceLayout.getWidth();
                minibannerFrameLayout.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onRegionAlert(RegionAlert regionAlert) {
        super.onRegionAlert(regionAlert);
        // On entering a region with a message a banner appears for 15 seconds; on exit it is
        // hidden.
        if (regionAlert.isEnter()) {

            String message = regionAlert.getMessage();

            if (message != null) {

                int hasCustomAlert = -1;
                List<CustomAlert> alerts = new ArrayList<>();

              // Custom zone alerts are checked only with CONFIG_COVID_19_INFO on; an index other
              // than -1 selects the matching alert.
              if (App.config().getBoolean("CONFIG_COVID_19_INFO", false)) {
                    alerts = App.helper().getCustomZoneAlertsForVenue(App.helper().getSelectedVenue());
                    hasCustomAlert = App.helper().checkCustomZoneAlerts(alerts, regionAlert);
                }
                if (hasCustomAlert != -1) {
                    CustomAlert zoneAlert = alerts.get(hasCustomAlert);
                    String htmlText = zoneAlert.getRichText();
                    // A matched alert colours the banner from its colour string, shows its rich
                    // text and opens its URL on tap; otherwise the banner uses a fixed colour and
                    // the plain message.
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
                    alertBannerCardView.setCardBackgroundColor(Color.rgb(0, 169, 244));
                    alertTextView.setText(message);
                }

                // The timer task runs on the timer's thread, cancels the timer and posts the
                // hiding to the UI thread.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        MultiMapRouteActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                alertBannerCardView.setVisibility(View.GONE);
                            }
                        });
                    }
                };

                // 15 * 1000 ms = 15 seconds.
                timer.schedule(task, 15 * 1000);
                alertBannerCardView.setVisibility(View.VISIBLE);
            }
        } else if (regionAlert.isExit()) {
            alertBannerCardView.setVisibility(View.GONE);
        }
    }
    private void showZoneAlertWebViewFragment(Activity context, String url) {
        SysHelper.logMethod();
        // Same container as showWebViewFragment but without a title.
        Intent intent = new Intent(context, App.factory().get(BaseClassFactory.CLASS_MAIN_CONTAINER_ACTIVITY));
        intent.putExtra(MainContainerActivity.getFragmentClassTag(), BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        intent.putExtra("url", url);
        shouldShowBrowseMode = false;

        context.startActivity(intent);
    }

    /**
     * Switching between indoor and outdoor location needs no action here.
     */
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

        /**
         * Horizontal fling speed in pixels per second needed to change steps; -800 counts as a
         * left fling, while 600 in either direction changes nothing.
         */
        private static final double FLING_VELOCITY = 700;

        @Override
        public boolean onDown(MotionEvent e) {

            // Claims a down event only when it lands on the instruction info panel while the
            // sliding panel is not expanded and not on the debug button, the landmark close button
            // or the visible outside directions panel; claimed events are withheld from the views
            // by dispatchTouchEvent.
            SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout)findViewById(R.id.slidingPanelLayout);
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
                if (directionsListPanel.getVisibility() == View.VISIBLE) {
                    return super.onDown(e);
                }
            }
            View instView = findViewById(R.id.layoutMapRouteInstructionInfo);

            if(!isViewTouched(instView, (int)e.getX(), (int)e.getY())){
                return super.onDown(e);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
            final SlidingUpPanelLayout slidingUpPanelLayout = (SlidingUpPanelLayout)findViewById(R.id.slidingPanelLayout);
            // While the sliding panel is being dragged, the fling's end event is forwarded to it.
            if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.DRAGGING){
                slidingUpPanelLayout.dispatchTouchEvent(e2);
                return true;
            }
            View instView = findViewById(R.id.layoutMapRouteInstructionInfo);
            // A fling that starts on the instruction panel is consumed even when too slow to
            // change anything. Left goes to the next step in step mode or the next segment in
            // preview; right goes back. The landmark is hidden either way.
            if (isViewTouched(instView, (int)e1.getX(), (int)e1.getY())) {

                // Try to determine left/right fling
                if (velocityX < -FLING_VELOCITY) {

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

            // Moves forward only from a valid index before the last step; browsing by hand stops
            // following the user.
            if (appCurrentRouteStepIndex > -1 && appCurrentRouteStepIndex < vgRoute.getStepList().size() - 1) {

                // User browses steps manually: stop following the blue dot and offer to recenter
                IndoorMapManager indoorMap = getIndoorMapManager();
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

            // Outside-floor steps use the near-vertical camera when
            // CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE is on; all others use the regular jump.
            boolean enable90Perspective = App.config().getBoolean("CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE", false);

            if (enable90Perspective) {
                RouteStep routeStep = route.getStepList().get(appCurrentRouteStepIndex);
                if (routeStep != null) {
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

            // Stops at step 0.
            if (appCurrentRouteStepIndex > 0) {
                appCurrentRouteStepIndex--;
                indoorMap.gotoRouteInstruction(vgRoute, appCurrentRouteStepIndex, true);
            }
        }

        private void routeGotoNextSegment() {

            SysHelper.logMethod();

            // On a routing type 1 leg with an indoor route, segments advance until the last, then
            // the next leg follows; other legs move straight to the next leg. The last leg's last
            // segment does nothing.
            boolean isLastLeg = getRouteCurrentLegIndex() == getRoute().getLegList().size() - 1;
            boolean isCurrentlySegment = getRoute().getLegList().get(getRouteCurrentLegIndex()).getRoutingType() == 1;

            if (isCurrentlySegment && vgRoute != null) {
                boolean isLastSegment = appCurrentRouteSegmentIndex == vgRoute.getSegmentList().size() - 1;
                if (isLastSegment) {
                    if (!isLastLeg) {
                        routeGotoNextLeg();
                    }
                } else {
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

            // Mirror of routeGotoNextSegment: back through segments, then to the previous leg,
            // stopping at the first leg's first segment.
            boolean isFirstLeg = getRouteCurrentLegIndex() == 0;
            boolean isCurrentlySegment = getRoute().getLegList().get(getRouteCurrentLegIndex()).getRoutingType() == 1;
            boolean isFirstSegment = appCurrentRouteSegmentIndex == 0;

            if (isCurrentlySegment) {
                if (isFirstSegment) {
                    if (!isFirstLeg) {
                        routeGotoPreviousLeg();
                    }
                } else {
                    if(vgRoute != null){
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

            // Steps back a leg when one exists; the index is set before mapShowRouteLeg reads it.
            int legIndex = getRouteCurrentLegIndex();

            if (legIndex > 0) {
                --legIndex;
                setRouteCurrentLegIndex(legIndex);
                mapShowRouteLeg(getRoute().getLegList().get(legIndex));
            }
        }
    }
}
