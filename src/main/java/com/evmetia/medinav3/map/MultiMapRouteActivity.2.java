package com.evmetia.medinav3.map;
import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.debug.MapDebugDialog;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.routebuilder.RouteLeg;
import com.evmetia.medinav3.ui.ConfirmationDialog;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.OutsideNavigationEventListener;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.Waypoint;
import com.evmetia.sdk.map.utils.GoogleDirectionHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class MultiMapRouteActivity extends BaseMapRouteActivity
    implements PositionListener,
        MixedMapFragment.MapReadyListener,
        NavigationEventListener,
        OutsideNavigationEventListener,
        MapInteractionEventListener,
        MapDebugDialog.DebugDialogListener {

  /**
   * -1 means no route step is active yet. Starting inside sets it to 0.
   */
  private int appCurrentRouteStepIndex = -1;

  // Set when the user chose to be guided to registration
  private boolean appWaypointShouldShowArrivalMessage = false;

  private Dialog externalNavigationDialog;

  private List<GoogleDirectionHelper.Leg> legList;

  // Unique route ID sent with the route analytics events
  private String routeId;

  private Route vgRoute;

  private void routeStartInside() {
    SysHelper.logMethod();

    findViewById(R.id.layoutMapRouteOutsideDirectionListPanel).setVisibility(View.GONE);
    routeUpdateStartButton(false);

    MixedMapFragment mapFragment = getMapFragment();
    if (mapFragment == null) {
      return;
    }

    mapFragment.insideMapShow();

    routeView = 1;
    appCurrentRouteStepIndex = 0;

    // Work is delayed 300 ms after the inside map is shown. The activity may finish during the
    // delay, so the manager and isFinishing() are checked again.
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
                if (savedCarLocation != null) {
                  Place currentParkingPlace = LocationUtils.getGeoFenceParkingFromLocation(getLastLocation(true));
                  if (currentParkingPlace != null) {
                    Place savedParkingPlace = LocationUtils.getGeoFenceParkingFromLocation(savedCarLocation);
                    if (savedParkingPlace != null) {
                      // The prompt appears only when both the current location and the saved car
                      // fall in geofenced parkings, and those parkings have different map IDs.
                      if (!savedParkingPlace.getMapID().equals(currentParkingPlace.getMapID())) {
                        showRedirectToSavedCarLocationMessage();
                      }
                    }
                  }
                }
              }
            },
            300);

    // The screen stays on for the whole inside route.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // The location marker is put on the first position of the first step, not on the device
    // location. The device location only decides whether a marker is shown at all.
    if (LocationUtils.getLastLocation(this, true) != null) {
      mapFragment.insideMapUpdateMyLocation(vgRoute.getStepList().get(0).getPositionList().get(0));
    }
  }

  private void showRedirectToSavedCarLocationMessage() {
    LocationCoordinate savedCarLocation = (LocationCoordinate) SharedPreferencesUtils.getFromPreferences(App.get(), "saved_car_location", LocationCoordinate.class);
    Place parkingSpace = new MapDao(App.helper().getSelectedMapId()).getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), savedCarLocation);

    String messageText;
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
        ParkingUtils.removeSavedCarLocation();
        // The saved car is removed first. The route is then recalculated keeping the remaining
        // waypoints but dropping parking ones, so the car is no longer a stop.
        routeRecalculateFromCurrentLocation(true,false);
      }
    });
    dialog.show(getSupportFragmentManager(), "dialog");
  }

  /**
   * Set once the registration dialog has been shown.
   */
  private boolean registrationPopupAlreadyShown;
  private void routeWaypointShowStartMessage(boolean isLeg) {
    // The registration prompt shows only when the config flag is on and the destination of the
    // chosen leg is a registration waypoint with a place at its location.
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
            startMessage = waypoint.getStartMessage();
            positiveButtonText = getString(R.string.take_me_to_registration);
            negativeButtonText = getString(R.string.already_registered);
            // Without a start message use the default message and the place's button texts
            if (TextUtils.isEmpty(startMessage)) {
              startMessage = getString(R.string.check_in_at_registration);
              positiveButtonText = registrationPlace.getWaypointRegistrationButtonText();
              negativeButtonText = registrationPlace.getWaypointAlreadyRegisteredButtonText();
            }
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
                // Choosing guidance flags that an arrival message should be shown at the
                // registration waypoint.
                appWaypointShouldShowArrivalMessage = true;
              }
            });

            dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dialog.dismiss();
                // Saying already registered recalculates without keeping the processed waypoints
                // or parking.
                routeRecalculateFromCurrentLocation(false,false);
              }
            });
            dialog.show(getSupportFragmentManager(), "dialog");

            // This is set only when the dialog was actually shown.
            registrationPopupAlreadyShown = true;
          }
        }
      }
    }
  }

  private void routeUpdateStartButton(boolean isStart) {
    SysHelper.logMethod();

    Button btn = findViewById(R.id.btnMapRouteStartOrEndRoute);
    if (isStart) {
      btn.setText(getString(R.string.start).toUpperCase());
      btn.setTextColor(getResources().getColor(R.color.dialog_positive_button_background));
      btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigation, 0);
      btn.setBackgroundResource(R.drawable.app_btn_map_start_route);
    } else {
      btn.setText(getString(R.string.end_route).toUpperCase());
      btn.setTextColor(getResources().getColor(R.color.dialog_negative_button_background));
      btn.setBackgroundResource(R.drawable.app_btn_map_end_route);
      btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

      // One route ID is made on the first start and reused for later RouteStart events in this
      // activity.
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

    // A leg without a start or destination cannot build the external URIs, so it is rejected
    // before any UI changes.
    if (leg == null || leg.getStart() == null || leg.getDestination() == null) {
      Log.e("MEDINAV_SDK", "Empty outside leg");
      return;
    }

    // Update button from Start to End
    routeUpdateStartButton(false);

    routeView = 1;


    View directionListPanel = findViewById(R.id.layoutMapRouteOutsideDirectionListPanel);
    directionListPanel.setVisibility(View.VISIBLE);
    directionListPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showOutsideDirectionListDialog();
      }
    });

    // Locale.US with "%f" always gives six decimals and a dot, e.g. "40.712800,-74.006000". The
    // Waze branch splits these strings on the comma, so a locale that uses a comma separator would
    // break them.
    String start = String.format(Locale.US, "%f,%f", leg.getStart().getLatitude(), leg.getStart().getLongitude());
    String destination = String.format(Locale.US, "%f,%f", leg.getDestination().getLatitude(), leg.getDestination().getLongitude());
    String waypoint = null;
    List<Waypoint> waypointList = leg.getWaypointList();
    if (waypointList != null && !waypointList.isEmpty()) {
      // Only the first waypoint of the leg is passed to external apps.
      Waypoint mWaypoint = leg.getWaypointList().get(0);
      waypoint = String.format(Locale.US, "%f,%f", mWaypoint.getLocation().getLatitude(), mWaypoint.getLocation().getLongitude());
    }


    // Locale.ENGLISH keeps a dot as the decimal separator in the geo URI. Each double goes through
    // "%s", so it keeps its full Double.toString precision, e.g. "geo:40.7128,-74.006".
    String uri = String.format(Locale.ENGLISH,
            "geo:%s,%s",
            leg.getDestination().getLatitude(), leg.getDestination().getLongitude());

    Intent externalMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

    PackageManager packageManager = getPackageManager();
    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(externalMapIntent, 0);
    // Apps that can handle the geo intent are listed sorted by display name.
    Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(packageManager));

    showExternalNavigationAppChooser(resolveInfoList, uri, start, destination, waypoint);

    // Enable my location for google map
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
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

    externalNavigationDialog = new Dialog(this);
    externalNavigationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    externalNavigationDialog.setContentView(R.layout.dialog_external_app_chooser);

    String appName = getString(R.string.app_name);

    TextView subtitleTextView = externalNavigationDialog.findViewById(R.id.subtitle_text_view);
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
        ActivityInfo activity = resolveInfo.activityInfo;
        ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
        String uriToOpen;
        String mapHref = "https://www.google.com/maps/dir/?api=1&origin=";
        String wazeHref = "https://waze.com/ul?ll=";
        StringBuilder uriBuilder = new StringBuilder();
        // Google Maps gets a directions URL with origin, destination and the optional waypoint.
        // Waze gets only the destination. Other apps get the geo URI.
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
          // Destination holds exactly one comma, between latitude and longitude, so index 0 is the
          // latitude and index 1 is the longitude.
          String firstCoordinate = destination.split(",")[0];
          String secondCoordinate = destination.split(",")[1];
          uriBuilder.append(wazeHref);
          uriBuilder.append(firstCoordinate);
          uriBuilder.append(",");
          uriBuilder.append(secondCoordinate);
          uriToOpen = uriBuilder.toString();
        } else {
          uriToOpen = finalUri;
        }
        Intent externalMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriToOpen));
        // The chosen app's component is set explicitly, so the chooser's selection opens directly
        // in a new task.
        externalMapIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        externalMapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        externalMapIntent.setComponent(componentName);
        startActivity(externalMapIntent);
        externalNavigationDialog.dismiss();
      }
    });
    // The full-screen size is applied after show(), once the dialog window's own attributes are in
    // place.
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
    if (params == null) {
      Log.e(TAG, "Activity has no extras. aborting");
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }

    findViewById(R.id.layoutMapRouteInstructionOffroute).setVisibility(View.INVISIBLE);
    findViewById(R.id.layoutMapRouteOffRouteMenu).setVisibility(View.INVISIBLE);

    RouteBuilder builder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);

    // User current position
    LocationCoordinate currentLocation = getLastLocation(true);
    // Location fallbacks run in order. First comes the last location. Next is the first position
    // of the current route step, converted to lat/lng if it is in scene coordinates. Last is any
    // known location, which must lie inside the selected venue.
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
      // A fallback location outside the selected venue aborts the recalculation, just as a missing
      // one does.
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
    if (keepProcessedWaypoints) {
      // The step index is reused as a leg index here. It is used only when it is above 0 and below
      // the leg count; otherwise recalculation starts from the first leg.
      int fromLegIndex = (appCurrentRouteStepIndex > 0 && appCurrentRouteStepIndex < legList.size() ? appCurrentRouteStepIndex : 0);
      for (int legIndex = fromLegIndex; legIndex < legList.size(); legIndex ++) {
        RouteLeg leg = legList.get(legIndex);
        // Add leg start location aka waypoint
        if (legIndex != fromLegIndex) {
          // The place is looked up by map ID first, then by the leg start coordinate.
          Place place = mapDao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(),  leg.getStartMapId());
          if (place == null) {
            place = mapDao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(), leg.getStart());
          }
          // Entrances are always dropped. Parking places are kept only when keepParking is true,
          // so passing false removes the parking stop from the new route.
          if (!PlaceLocationType.checkIsEntrance(place.getLocationType()) && (keepParking || !PlaceLocationType.checkIsParking(place.getLocationType()))) {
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
                place = mapDao.getPlaceInVenueAtLocation(App.helper().getSelectedVenue().getID(),  waypoint.getLocation());
              }
              // The same entrance and parking rule applies to each leg's own waypoints. Null
              // waypoints are skipped.
              if (!PlaceLocationType.checkIsEntrance(place.getLocationType()) && (keepParking || !PlaceLocationType.checkIsParking(place.getLocationType()))) {
                waypointList.add(waypoint);
              }
            }
          }
        }
      }
    }
    builder.addWaypointList(waypointList);

    // Add previous destination
    RouteLeg leg = legList.get(legList.size() - 1);
    if (leg == null) {
      Log.e(TAG, "Last route leg is null. aborting");
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }
    if (!TextUtils.isEmpty(leg.getDestinationMapId())) {
      Place place = mapDao.getPlaceInVenueByMapId(App.helper().getSelectedVenue().getID(),  leg.getDestinationMapId());
      // A destination found by map ID is used only if its venue matches the leg's campus ID.
      // Otherwise the leg's raw destination coordinate is used below.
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
    if (route == null || route.getLegList() == null || route.getLegList().isEmpty()) {
      Snackbar.make(getRootView(), getString(R.string.unable_to_calculate_route), Snackbar.LENGTH_SHORT)
              .setAction("Marker Action", null).show();
      return;
    }

    // The route is dumped before and after compact() so the two log outputs can be compared.
    route.dump();
    route.compact();
    route.dump();

    // The new route replaces the old one in the intent extras, starting again at leg 0. A later
    // recalculation then reads this route rather than the original one.
    params.putSerializable("route", route);
    params.putInt("routeLegIndex", 0);
    params.putString("mapMode", route.getRequiredMapMode());

    // The selected map follows the first leg's venue. A first leg with no venue stops the map
    // reload and leaves the current views untouched.
    Venue fromVenue = route.getLegList().get(0).getVenue();
    if (fromVenue != null) {
      int mapId = fromVenue.getMapID();
      App.helper().setSelectedMapId(mapId);
      params.putInt("map_id", mapId);

      // Extras are written back before initParams, initViews and initMap rebuild the screen from
      // them.
      getIntent().putExtras(params);
      initParams(params);
      initViews();
      initMap();
    } else {
      Log.e(TAG, "Generated route first leg does not have a valid campus id. Aborting as route should be inside only");
      Toast.makeText(App.get(), getString(R.string.unable_to_locate_you_inside), Toast.LENGTH_SHORT).show();
    }
  }

}
