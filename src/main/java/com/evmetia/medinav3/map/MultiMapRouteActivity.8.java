package com.evmetia.medinav3.map;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.main.MainContainerActivity;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.ui.config.landmark.UiDirection;
import com.evmetia.medinav3.utils.LandmarkLogger;
import com.evmetia.medinav3.utils.ManeuverIconUtil;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.evmetia.sdk.map.utils.Step;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiMapRouteActivity extends BaseMapRouteActivity implements
        PositionListener,
        MixedMapFragment.MapReadyListener
        , NavigationEventListener, OutsideNavigationEventListener, MapInteractionEventListener,
        MapDebugDialog.DebugDialogListener {

    // UI Views

    private View layoutMapReCenter;

    private LinearLayout landmarkDirectionPanelLinearLayout;
    private ImageView landmarkFullscreenImageView;
    private ImageView landmarkThumbnailImageView;
    private CardView landmarkThumbnailCardView;
    private ImageView landmarkManeuverImageView;
    private TextView landmarkInstructionTextView;


    private int appCurrentRouteStepIndex = -1;
    private boolean shouldShowBrowseMode;

    private List<GoogleDirectionHelper.Leg> legList;
    private Route vgRoute;

    private Pair<String, Integer> previousVoicedInstruction;
    private Set<Integer> previousVoicedInstructionSet;
    private Boolean routeSpeechEnabled;
    private Set<String> voicedDirectionsSet;

    private MapDebugDialog mDebugDialog;

    private String distanceUnit;


    //////////////////////////////////////
    // Landmark (2D)
    //////////////////////////////////////

    private boolean wasLandmarkReached;

    private LocationCoordinate oldLocation;

    private LandmarkLogger landmarkLogger;


    /**
     * Shows the landmark direction panel for a node. It sets the maneuver icon and the instruction
     * text, may speak the instruction once, and loads the landmark images if both are given.
     */
    private void landmarkShow2(UiDirection landmarkDirection, String nodeId, String voicedInstruction) {
        landmarkLogger.log(String.format(Locale.getDefault(), "Displaying Node: %s", nodeId), LandmarkLogger.Priority.MEDIUM);
        landmarkLogger.log("landmarkDirection = " + landmarkDirection.getInstructionText(), LandmarkLogger.Priority.MEDIUM);
        // Showing a new landmark resets the reached flag, so arrival is tracked again for this
        // node.
        wasLandmarkReached = false;
        // The panel tag holds the node id of the landmark on show. landmarkHide2 reads it for
        // logging and then sets it back to null.
        landmarkDirectionPanelLinearLayout.setTag(nodeId); // used as store for nodeId values so we can hide right nodes


        ManeuverIconUtil maneuverIcon = new ManeuverIconUtil();
        ManeuverTypeEnum maneuverEnum = ManeuverTypeEnum.fromInt(landmarkDirection.getManeuverType());
        Picasso.get().load(maneuverIcon.getManeuverResourceId(this, maneuverEnum)).into(landmarkManeuverImageView);

        boolean isMetersAtEnd = true;
        Resources res = getResources();
        Configuration config = res.getConfiguration();
        Locale currentLocale = config.locale;

        String voiceInstruction = "";
        if (landmarkDirection.getLocalizedInstructionText() != null) {
            isMetersAtEnd = true;
            // Localized text is picked by the device language code. Any other language falls back
            // to the default instruction text, as does a direction with no localized text.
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
        // The duplicate check uses the caller's voicedInstruction key, not the displayed text. A
        // node whose text matches another node's but has a different key is still spoken. The same
        // key is never spoken twice while voicedDirectionsSet holds it. routeSpeechEnabled is a
        // Boolean, so a null value throws here when it is unboxed.
        if (routeSpeechEnabled && !TextUtils.isEmpty(voiceInstruction) && !voicedDirectionsSet.contains(voicedInstruction)) {
            // The distance is put into metres only for languages whose text ends with the
            // distance. Russian, Spanish and Chinese clear isMetersAtEnd, so their text is spoken
            // as it is.
            if (distanceUnit.equals("meters") && isMetersAtEnd) {
                voiceInstruction = RouteStep.instructionToMeters(voiceInstruction, -1.0);
            }

            App.helper().speakInstructions(voiceInstruction);
            voicedDirectionsSet.add(voicedInstruction);
            landmarkLogger.markNodeAsVoiced(nodeId);
        }
        landmarkDirectionPanelLinearLayout.setVisibility(View.VISIBLE);


        String imageUrl = landmarkDirection.getImageUrl();
        String thumbnailImageUrl = landmarkDirection.getThumbnailUrl();

        landmarkLogger.setNodeInstruction(nodeId, voiceInstruction);
        landmarkLogger.setNodeThumbnail(nodeId, thumbnailImageUrl);

        // The photo, arrow and thumbnail card appear only when both image URLs are present.
        // Otherwise only the text panel shows.
        if (imageUrl != null && thumbnailImageUrl != null) {

            landmarkSetUpArrow(landmarkDirection.getFullArrow(), landmarkDirection.getThumbArrow());

            Picasso.get().load(thumbnailImageUrl).fit().centerInside().into(landmarkThumbnailImageView);
            Picasso.get().load(imageUrl).fit().centerInside().into(landmarkFullscreenImageView);
            landmarkThumbnailCardView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the landmark panels and clears the node tag. It may then repeat the queued spoken
     * instruction with the distance now on screen.
     */
    private void landmarkHide2() {
        landmarkLogger.setMethod(LandmarkLogger.Method.landmarkHide2);
        String tag = (String) landmarkDirectionPanelLinearLayout.getTag();
        if (tag != null) {
            landmarkLogger.log("Hiding landmark " + tag);
        }

        landmarkDirectionPanelLinearLayout.setVisibility(View.INVISIBLE);
        landmarkThumbnailCardView.setVisibility(View.INVISIBLE);
        landmarkDirectionPanelLinearLayout.setTag(null);

        // A step's distance is re-voiced at most once: the step index goes into
        // previousVoicedInstructionSet, and previousVoicedInstruction is cleared once it has been
        // spoken.
        if (previousVoicedInstruction != null && !previousVoicedInstructionSet.contains(appCurrentRouteStepIndex)) {
            // Only the instruction queued for the current route step is re-voiced. An instruction
            // from an earlier step stays queued and is not spoken here.
            if (previousVoicedInstruction.second == appCurrentRouteStepIndex) {
                final TextView txtView = findViewById(R.id.txtMapRouteInstructionDistance2);
                String currentInstruction = txtView.getText().toString();
                // The unit suffix is removed from the on-screen distance so that only the number
                // is left to put into the sentence. Replacing "m" removes every "m" in the text,
                // not just a trailing one.
                if (distanceUnit.equals("feet")) {
                    currentInstruction = currentInstruction.replace("ft", "").trim();
                } else {
                    currentInstruction = currentInstruction.replace("m", "").trim();
                }

                String finalInstruction = previousVoicedInstruction.first;
                landmarkLogger.log("Previous instruction: " + finalInstruction);
                // Only the first run of digits in the earlier spoken sentence is replaced. For
                // example, "Walk 40 feet" with a current display of "25 ft" becomes "Walk 25
                // feet". If the sentence has no digits, it is spoken unchanged.
                Pattern p = Pattern.compile("[0-9]+");
                Matcher m = p.matcher(finalInstruction);
                if (m.find()) {
                    finalInstruction =  m.replaceFirst(currentInstruction);
                }
                landmarkLogger.log("Current distance instruction: " + finalInstruction);
                previousVoicedInstructionSet.add(appCurrentRouteStepIndex);
                App.helper().speakInstructions(finalInstruction);
                previousVoicedInstruction = null;
            }
        }
    }

    /**
     * Goes back from the full-size landmark image to the thumbnail panel.
     */
    private void landmarkCloseLargePanel() {
        SysHelper.logMethod();
        Log.e(TAG, "Close landmark big panel.");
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

        // Scene coordinates are turned into lat/long for display. A copy is made, so the caller's
        // coordinate object is not changed.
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
        // The views are updated on the UI thread because position callbacks may come from other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getRootView() != null) {
                    TextView textView = findViewById(R.id.txtMapDebug);
                    if (textView == null) return;

                    // A layer index of -1 means no layer matched the position, and the layer part
                    // of the altitude field is left empty.
                    int layerIndex = indoorMapManager.getLayerIndexFromPosition(finalLocationCoordinate);
                    String provider = finalLocationCoordinate.getProviderName();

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

        // oldLocation stores the converted coordinate, not the caller's raw scene position.
        oldLocation = locationCoordinate;
    }




    /**
     * Debug key handling on the root view, which takes focus so that it gets the key events. Each
     * action runs on key release only.
     */
    private void debugSetupKeys() {
        getRootView().setFocusableInTouchMode(true);
        getRootView().requestFocus();
        getRootView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == 8) {
                        onUserOffRoute(false);
                        return true;
                    } else if (keyCode == 10) {
                        if (vgRoute != null) {
                            // The first position of the first route step is used as a test
                            // location. This assumes the route has at least one step with a
                            // position.
                            debugUpdateLocationInfo(vgRoute.getStepList().get(0).getPositionList().get(0));
                        }
                        return true;
                    } else if (keyCode == 11) {
                        if (mDebugDialog != null) mDebugDialog.debugTakeStepInSimulatedRoute();
                    }
                }
                return false;
            }
        });
    }

    private void debugStopSimulatedMovement() {
        App.helper().testLocationStop();
    }



    // =========================================================================
    // RECEIVING DATA
    // =========================================================================

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        SysHelper.logMethod();

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results with no data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;

        switch (requestCode) {
            case 321:
                // The views are initialised after the new parameters are read, and the map after
                // the views.
                initParams(data.getExtras());

                initViews();

                initMap();
                break;

            case 1:
                App.helper().getScreenshotUtils().setData(data);

                // The camera is restored and the log sent after a 300 ms delay, so the screenshot
                // data set above is in place first.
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

            case 322:
                // reroute
                RouteLeg activeRouteLeg = getCurrentRouteLeg();

                // A route with only one leg and no campus (campus id -1) is not recalculated.
                // Otherwise a reroute happens only when a car location is saved.
                if (activeRouteLeg != null && activeRouteLeg.getCampusId() == -1 && getRoute().getLegList().size() == 1) {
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
        Intent startActivity = new Intent(this, App.factory().get(BaseClassFactory.CLASS_MAIN_CONTAINER_ACTIVITY));
        startActivity.putExtra(MainContainerActivity.getFragmentClassTag(), BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT);
        startActivity.putExtra(MainContainerActivity.getToolbarTitleTag(), title);
        startActivity.putExtra("url", url);
        // Browse mode is turned off before the web view activity opens.
        shouldShowBrowseMode = false;
        startActivity(startActivity);
    }

    private void routeGotoPreview() {
        SysHelper.logMethod();

        RouteLeg activeRouteLeg = getCurrentRouteLeg();

        if (activeRouteLeg == null) return;

        // routeView 1 switches to preview state 2. In any other state the indoor map goes back to
        // the first instruction and the screen is allowed to turn off again.
        if (routeView == 1) {
            routeView = 2;
            routeUpdateStartButton(true);
            if (activeRouteLeg.getCampusId() != -1) {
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

        // Back first closes the large landmark image. Only when it is not showing does normal back
        // handling run.
        if (findViewById(R.id.layoutMapRouteLandmarkBigPanel).getVisibility() == View.VISIBLE) {
            landmarkCloseLargePanel();
        }
        else {
            // The fragment container is hidden before the back stack is popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                findViewById(R.id.fragment_container).setVisibility(View.GONE);
            }
            super.onBackPressed();
        }
    }


    private void showOutsideDirectionListDialog() {
        SysHelper.logMethod();

        // With no outside legs, the dialog is not opened and a toast reports that no route could
        // be calculated. Only the first leg is ever listed.
        if (legList == null || legList.isEmpty()) {
            Toast.makeText(App.get(), this.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_outside_map_direction_steps_list);
        TextView txtRouteOrigin = dialog.findViewById(R.id.txtRouteOrigin);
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
                Step step = legList.get(0).getStepList().get(position);
                LatLng startLatLng = new LatLng(step.getStartLocation().getLatitude(), step.getStartLocation().getLongitude());
                // Tapping a step moves the outside map to that step's start, at zoom 17 with a 60°
                // tilt, over 1000 ms.
                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(startLatLng).zoom(17).tilt(60).build()),
                        1000, null
                );
            }
        });

        Window window = dialog.getWindow();
        if (window != null){
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(window.getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The dialog is shown before the attributes are applied, so that the full-width size
            // replaces the window's default size. If the dialog has no window, it is never shown.
            dialog.show();
            window.setAttributes(params);
        }
    }


    /**
     * Lists the indoor route steps in a dialog. Tapping a step moves the indoor map to that
     * instruction.
     */
    private void showInsideDirectionListDialog() {
        SysHelper.logMethod();

        final Dialog dialog = new Dialog(this);
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_inside_map_direction_steps_list, null);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView txtRouteOrigin = viewDialog.findViewById(R.id.txtRouteOrigin);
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
            // differ from indices in vgRoute's step list, yet the tapped position is used as the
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
                appCurrentRouteStepIndex = position;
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

    /**
     * Slides the recenter control up into view, or down out of view, over 500 ms. Both slides use
     * the view's current height.
     */
    private void showRecenterView(boolean recenterFlag) {
        SysHelper.logMethod();

        if (recenterFlag) {
            layoutMapReCenter.setVisibility(View.VISIBLE);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, layoutMapReCenter.getHeight(), 0);
            translateAnimation.setDuration(500);
            layoutMapReCenter.startAnimation(translateAnimation);
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, layoutMapReCenter.getHeight());
            translateAnimation.setDuration(500);
            layoutMapReCenter.startAnimation(translateAnimation);
            // The view is hidden as soon as the slide-out starts.
            layoutMapReCenter.setVisibility(View.GONE);
        }
    }

}
