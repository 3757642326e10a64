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

/**
 * Route navigation screen combining indoor and outdoor maps.
 */
public class MultiMapRouteActivity extends BaseMapRouteActivity
        implements PositionListener, MixedMapFragment.MapReadyListener,
        NavigationEventListener, OutsideNavigationEventListener,
        MapInteractionEventListener, MapDebugDialog.DebugDialogListener {

    /**
     * Public because other screens read the same preference key. The other two keys are used only
     * inside this activity.
     */
    public static final String ACCESSIBLE_ROUTE_PREFERENCE_KEY = "use_accessible_route";
    private static final String SPEECH_ENABLE_PREFERENCE_KEY = "speech_enabled";
    private static final String UNFINISHED_ROUTE_PREFERENCE_KEY = "unfinished_route";

    private static final String WAZE_PACKAGE = "com.waze";
    private static final String GOOGLE_PACKAGE = "com.google.android.apps.maps";

    private static final int OPTIONS_COLUMN_NUMBER = 3;
    /**
     * 10 * 1000 milliseconds, so 10 seconds.
     */
    private static final long CUSTOM_YHA_MESSAGE_TIME = 10 * 1000;

    private static final int REQUEST_ROUTE_EDIT = 321;
    private static final int REQUEST_SAVE_CAR_LOCATION = 322;
    private static final long ANIMATION_DURATION = 500;

    private static final double VERTICAL_CAMERA_ANGLE = -89d;
    private static final double VERTICAL_CAMERA_ALTITUDE = 40d;

    /**
     * -1 means no step, spoken instruction or segment has been reached yet, so index 0 still
     * counts as new.
     */
    private int appCurrentRouteStepIndex = -1;
    private int appLastSpokenNormalInstructionIndex = -1;
    private int appLastSpokenShortInstructionIndex = -1;
    private int appCurrentRouteSegmentIndex = -1;

    private boolean appWaypointIsVisited = false;
    private boolean appWaypointShouldShowArrivalMessage = false;

    private final boolean appUseAnimations = true;

    private Staff startStaff;
    private Staff destinationStaff;
    private boolean isCameraFollowingBlueDot = true;
    private boolean configSnapToRoute = true;
    private boolean shouldShowBrowseMode = false;

    private String routeId = null;
    private String profileName;
    private boolean isStartedFromDeepLink;

    private boolean registrationPopupAlreadyShown = false;

    private Dialog externalNavigationDialog;
    private final Map<RouteLeg, GoogleDirectionHelper.DirectionResult> outsideLegRouteMap = new HashMap<>();
    private Route vgRoute = null;
    private List<GoogleDirectionHelper.Leg> legList;
    private Map<Integer, Floor> floorMapCache;


    /**
     * Read once per instance from app config, with 25 as the default when the key is absent.
     */
    private final long NORMAL_STEP_MIN_FEET = App.config().getInt("CONFIG_NORMAL_STEP_MIN_FEET", 25);
    private final double STEP_FEET_ROUNDING = 10;

    private Map<String, UiLandmark> landmarksMap = new HashMap<>();
    private Map<String, UiNode> displayedNodeLandmarksMap = new HashMap<>();
    private HashMap<Integer, List<UiLandmark>> landmarksByStep = new HashMap<>();
    /**
     * A TreeSet keeps the voiced direction strings sorted and free of duplicates.
     */
    private Set<String> voicedDirectionsSet = new TreeSet<>();
    private Set<Integer> previousVoicedInstructionSet = new HashSet<>();
    private Pair<String, Integer> previousVoicedInstruction;

    private boolean wasLandmarkReached = false;

    private LandmarkLogger landmarkLogger = new LandmarkLogger(getClass().getSimpleName());

    private LocationCoordinate oldLocation;

    private MapDebugDialog mDebugDialog;
    private ElevatorTransitionFragment mElevatorTransitionFragment;

    private LinearLayout landmarkDirectionPanelLinearLayout;
    private TextView landmarkDistanceTextView;
    private TextView landmarkInstructionTextView;
    private ImageView landmarkManeuverImageView;
    private CardView landmarkThumbnailCardView;
    private ImageView landmarkThumbnailImageView;
    private FrameLayout landmarkFullscreenContainer;
    private ImageView landmarkFullscreenImageView;
    private View layoutMapReCenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_map_route);
        // Created before any touch can arrive, because dispatchTouchEvent uses it without a null
        // check.
        gestureDetector = new GestureDetectorCompat(this, new MultiMapRouteActivity.MyGestureListener());

        // Intent extras are parsed before the views are built, since the view setup may depend on
        // those values.
        initParams(getIntent().getExtras());
        initViews();

        MixedMapFragment fragment = getMapFragment();
        // The ready callback is registered only when the fragment exists. getMapFragment reports a
        // missing fragment but still returns null.
        if (fragment != null) {fragment.setMapReadyListener(this); }

        debugSetupKeys();
    }

    @Override
    public void onResume() {
        super.onResume();

        MixedMapFragment fragment = getMapFragment();

        // Restores the camera viewpoint that onPause pushed, so these two calls must stay paired.
        if (fragment != null)
            fragment.popCameraViewpoint();

        if (shouldShowBrowseMode) {

            showBrowseMode();
            // The flag is cleared after use so the browse screen opens at most once for each time
            // it is set.
            shouldShowBrowseMode = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MixedMapFragment fragment = getMapFragment();

        if (fragment != null)
            fragment.pushCameraViewpoint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed on stop so the dialog's window does not outlive the visible activity.
        if (externalNavigationDialog != null && externalNavigationDialog.isShowing()){
            externalNavigationDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        debugStopSimulatedMovement();

        // Clears the keep-screen-on flag so the screen can time out again once navigation is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        landmarkLogger.clear(this);
    }

    private MixedMapFragment getMapFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
        if (f == null) {
            Log.e(Config.TAG, "MultiMapRouteActivity.getMapFragment == null, for tag=" + MixedMapFragment.TAG);
            // A missing fragment is force-reported but not thrown. Every caller must handle a null
            // result.
            App.helper().forceReport(null);
        }

        return (MixedMapFragment) f;
    }

    private GestureDetectorCompat gestureDetector;


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the gesture detector consumes the event, false is returned and super is skipped.
        // Child views, including the map, never see that touch.
        if(gestureDetector.onTouchEvent(event)){
            return false;
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onDebugDialogReturnValue(MapDebugDialog.DialogMenuOptions returnValue) {
        switch (returnValue){
            // Both options flip the current value instead of setting it. Choosing SNAP_ON while
            // snapping is already on turns it off.
            case SNAP_ON:
            case SNAP_OFF:
                configSnapToRoute = !configSnapToRoute;
                SharedPreferencesUtils.saveToPreferences(this, "snap_to_route_enabled", configSnapToRoute);
                // Only the snap options report true. LANDMARK_REPORT and any other option fall
                // through to false.
                return true;

            case LANDMARK_REPORT:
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

    private Boolean accessibleRouteEnabled;
    private Boolean routeSpeechEnabled;
    private String distanceUnit;

    private CardView alertBannerCardView;
    private TextView alertTextView;
    private ImageButton closeAlertBannerBtn;

  private final RouteOptionTile.OnClickListener tileListener = new RouteOptionTile.OnClickListener() {
        @Override
        public void onClick(RouteOptionTile tile, int adapterPosition) {
            if (tile.getLabel() == R.string.cancel) {
                // Navigation is finished at the leg the user is currently on.
                int index = getRouteCurrentLegIndex();
                finishNavigation(index);
            } else if (tile.getLabel() == R.string.edit_route) {
                Class activityClass = App.factory().get(BaseClassFactory.CLASS_EDIT_ROUTE_ACTIVITY);
                Intent intent = new Intent(MultiMapRouteActivity.this, activityClass);

                Bundle bundle = new Bundle();
                bundle.putSerializable("route", getRoute());
                bundle.putSerializable("destinationStaff", destinationStaff);
                bundle.putSerializable("startStaff", startStaff);
                intent.putExtra(ContainerActivity.getBundleTag(), bundle);
                // The result comes back under REQUEST_ROUTE_EDIT. The route and both staff objects
                // must be Serializable for the bundle.
                startActivityForResult(intent, REQUEST_ROUTE_EDIT);
            } else if (tile.getLabel() == R.string.preview_route) {
                routeGotoPreview();
            } else if (tile.getLabel() == R.string.direction_list) {
                RouteLeg currentLeg = getCurrentRouteLeg();
                if (currentLeg != null) {
                    // Routing type 1 shows the indoor direction list. Any other value shows the
                    // outdoor list. Nothing is shown when there is no current leg.
                    if (currentLeg.getRoutingType() == 1) {
                        showInsideDirectionListDialog();
                    } else {
                        showOutsideDirectionListDialog();
                    }
                }
            } else if (tile.getLabel() == R.string.audio) {
                // The icon is picked from the status before it is toggled below. An ENABLED tile
                // gets the disabled icon, because it is about to become disabled.
                if (tile.getStatus() == RouteOptionTile.TileStatus.ENABLED) {
                    tile.setIcon(R.drawable.icon_route_options_audio_disabled);
                } else if (tile.getStatus() == RouteOptionTile.TileStatus.DISABLED) {
                    tile.setIcon(R.drawable.icon_route_options_audio_enabled);
                }

                // Unboxing a Boolean, so routeSpeechEnabled must be set before any audio tile tap.
                routeSpeechEnabled = !routeSpeechEnabled;
                SharedPreferencesUtils.saveToPreferences(MultiMapRouteActivity.this, SPEECH_ENABLE_PREFERENCE_KEY, routeSpeechEnabled);
                tile.toggleStatus();
            } else if (tile.getLabel() == R.string.accesible_route) {
                // The negated value is saved first, while the field still holds the old one. The
                // icon choice below also reads the old value, and the field flips only after that.
                SharedPreferencesUtils.saveToPreferences(MultiMapRouteActivity.this, ACCESSIBLE_ROUTE_PREFERENCE_KEY, !accessibleRouteEnabled);
                if (accessibleRouteEnabled) {
                    tile.setIcon(R.drawable.icon_route_options_handicap_disabled);
                } else {
                    tile.setIcon(R.drawable.icon_route_options_handicap_enabled);
                }
                accessibleRouteEnabled = !accessibleRouteEnabled;
                // Views and map are rebuilt so the route is recomputed with the new accessibility
                // setting.
                initViews();
                initMap();
            } else if (tile.getLabel() == R.string.faq) {
                String url = App.helper().getFaqsUrl(App.helper().getSelectedVenue());
                showWebViewFragment(url,
                        getString(R.string.frequently_asked_questions));
            }
            // Every tile tap ends here, so the tapped row is redrawn with its new icon or status.
            RecyclerView recyclerOptionList = findViewById(R.id.recyclerOptionList);
            RecyclerView.Adapter adapter = recyclerOptionList.getAdapter();
            if (adapter != null) {
                adapter.notifyItemChanged(adapterPosition);
            }
        }
    };


    private void showRankingDialog() {
        SysHelper.logMethod();

        String title = getString(R.string.rate_experience);
        String feedbackButtonText= getString(R.string.leave_feedback);
        String nothingThanksText= getString(R.string.no_thanks);

        boolean navCompleteSurveyAvailable = true;
        // This config value is only a default. A yha navigation block overrides it with
        // yha.isMandatory().
        boolean isFeedbackMandatory = App.config().getBoolean("ranking_dialog", false);
        boolean isCommentMandatory = false;
        List<RankingOptionItem> images = new ArrayList<>();
        if (App.ui().getNavigation() != null && App.ui().getNavigation().getYha() != null) {
            UiConfigYha yha = App.ui().getNavigation().getYha();
            isFeedbackMandatory=yha.isMandatory();

            if (yha.getTopTitle() != null
                    && yha.getTopTitle().getLocalizedLabel(Locale.getDefault().toLanguageTag()) != null) {
                title = yha.getTopTitle().getLocalizedLabel(Locale.getDefault().toLanguageTag());
            }
            if (yha.getButton() != null
                    && yha.getButton().getLocalizedLabel(Locale.getDefault().toLanguageTag()) != null) {
                feedbackButtonText=yha.getButton().getLocalizedLabel(Locale.getDefault().toLanguageTag());
            } else {
                // Without a localized button label there is no survey button. When there is no yha
                // config at all, the survey stays available with the default texts.
                navCompleteSurveyAvailable = false;
            }

            if (yha.getImages() != null) {
                isCommentMandatory = yha.getImages().isSelectAllImagesPrior();
                if (yha.getImages().getRows() != null) {
                    List<UiFeedbackImage> imageList = yha.getImages().getRows();
                    // Density is truncated to an int, so 2.625 becomes 2 and a 40x40 image is
                    // fetched at 80x80.
                    int density = (int) getResources().getDisplayMetrics().density;
                    for (UiFeedbackImage feedbackImage : imageList) {
                        // Both the selected and unselected images are prefetched into Picasso's
                        // cache, so the dialog can swap them without waiting on the network.
                        Picasso.get()
                                .load(feedbackImage.getSelectedImgUrl())
                                .resize(feedbackImage.getWidth() * density, feedbackImage.getHeight() * density)
                                .fetch();

                        Picasso.get()
                                .load(feedbackImage.getImgUrl())
                                .resize(feedbackImage.getWidth() * density, feedbackImage.getHeight() * density)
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
            // Any earlier fragment tagged "dialog" is removed first, so only one ranking dialog is
            // ever shown.
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        RankingDialog dialog = RankingDialog.newInstance(
                title,
                feedbackButtonText,
                nothingThanksText,
                images.isEmpty() ? RankingDialog.RankingStyle.STARS : images,
                isCommentMandatory,
                false,
                navCompleteSurveyAvailable,
                isFeedbackMandatory);
        if (navCompleteSurveyAvailable){
            String url = App.helper().getVenueSurveyUrl(App.helper().getSelectedVenue());
            // A fallback URL is used when the venue has no survey URL.
            if(TextUtils.isEmpty(url)){
                 url= "https://analytics-dev.example/survey-generator/show/11";
            }
            Log.d(TAG, "survey url:" + url);
            final String finalUrl = url;
            dialog.setOnFeedbackButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is finished before the web view is requested, so the survey
                    // replaces this screen.
                    finish();
                    showWebViewFragment(finalUrl,  getString(R.string.comments_feedback_survey));
                }
            });
        }
        dialog.setDismissListener(new RankingDialog.DismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Closing the dialog always closes the route screen as well. The check avoids
                // calling finish a second time.
                if (!isFinishing()){
                    finish();
                }
            }
        });
        dialog.setRankingListener(new RankingDialog.RankingListener() {
            @Override
            public void onRankSelected(int rank) {
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, String> parameters = new HashMap<>();
                // Rank is zero-based, so the first option is logged as 1 star.
                params.put("stars", Integer.toString(rank + 1));
                parameters.put("routeID", routeId);
                AnalyticsKit.logEvent(AnalyticsEventType.RouteRanking, params, parameters);
            }
        });
        dialog.show(ft, "dialog");
    }

    private void showBrowseMode() {
        Class activityClass = App.factory().get(BaseClassFactory.CLASS_MAP_BROWSE_ACTIVITY);
        Intent intent = new Intent(MultiMapRouteActivity.this, activityClass);
        // The route's destination location is preferred. The destination's location is used only
        // when the first is null.
        LocationCoordinate initialInformation = null;
        if (vgRoute != null) {
            if (vgRoute.getDestinationLocation() != null) {
                initialInformation = vgRoute.getDestinationLocation();
            } else if (vgRoute.getDestination() != null && vgRoute.getDestination().getGeoLocation() != null) {
                initialInformation = vgRoute.getDestination().getLocation();
            }
        }
        // With no destination the browse screen is not launched and this activity stays open.
        if (initialInformation == null) {
            return;
        }

        // Keep the current camera heading and pitch at the destination

        IndoorMapManager indoorMapManager = getIndoorMapManager();
        if (indoorMapManager == null) {
            return;
        }
        // The bearing and pitch are written onto the coordinate passed to the browse screen, so it
        // opens with the same view angle.
        initialInformation.setBearing(indoorMapManager.getCameraHeading());
        initialInformation.setPitch(indoorMapManager.getCameraPitch());
        intent.putExtra("cameraInitialLocation", initialInformation);
        startActivity(intent);
        // Finishing replaces the route screen with browse mode instead of stacking on top of it.
        finish();
    }


    private void routeGotoNextLeg() {
        SysHelper.logMethod();

        int currentLegIndex = getRouteCurrentLegIndex();
        // On the last leg nothing happens. The index never goes past size - 1.
        if (currentLegIndex < getRoute().getLegList().size()-1) {
            currentLegIndex++;
            setRouteCurrentLegIndex(currentLegIndex);
            // The map is updated only after the new index is stored, so getRouteCurrentLegIndex
            // already matches the leg being shown.
            mapShowRouteLeg((RouteLeg) getRoute().getLegList().get(currentLegIndex));
        }
    }

}
