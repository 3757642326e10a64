package com.evmetia.medinav3.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.map.MixedMapFragment;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.ui.config.UiConfigMap;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.medinav3.utils.ParkingUtils;
import com.evmetia.sdk.core.model.Building;
import com.evmetia.sdk.core.model.Floor;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.StringHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

/**
 * Asks the user to save the car location at the nearest parking.
 */
public class SaveMyCarManualFragment extends BaseAppFragment implements MixedMapFragment.MapReadyListener {

	private static final String TAG = SaveMyCarManualFragment.class.getSimpleName();
	private final boolean isParkingLevelSetManually = false;
	private LocationCoordinate oldLocation;

	// Views
	private View rootView;

	// Data
	private Place nearestParking;

	/**
	 * @return a reference to the MixedMapFragment
	 */
	private MixedMapFragment getMapFragment() {
		// Looks the child up by tag, so it returns null when no child with MixedMapFragment.TAG is
		// attached.
		return (MixedMapFragment) getChildFragmentManager().findFragmentByTag(MixedMapFragment.TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_save_my_car_manual, container, false);

		initParams(getArguments());
		// Registered while the view is created, because initViews only runs from the
		// onInsideMapReady callback.
		getMapFragment().setMapReadyListener(this);
		return rootView;
	}

	private void initParams(Bundle args) {
		// Get the nearest parking place passed in the arguments
		if (args != null) {
			nearestParking = (Place) args.get("place");
		}
	}

	/**
	 * Init views and send the components back to the map to continue with the initialization.
	 */
	private void initViews(final Place parking, Floor nearestFloor) {

		// With no parking place, no message is set and neither button gets a listener.
		if (parking != null) {
			MapDao dao = new MapDao(App.helper().getSelectedMapId());

			// When the nearest parking level could not be resolved, the floor stored on the
			// parking place is used instead.
			if (nearestFloor == null) {
				nearestFloor = dao.getFloor(parking.getFloorID());
			}

			Building parentBuilding = dao.getBuilding(nearestFloor.getBuildingId());
			String nearestFloorName = parentBuilding.getName();

			String saveCarMessage;

			// Warn the user when neither the place nor its location is a parking
			if (parking.getLocationType() == PlaceLocationType.CarGarage.getId() || LocationUtils.isParkingLocation(nearestParking.getGeoLocation())) {
				// For a building whose map id is "outside", the place name leads, as in "Lot B -
				// Campus". Otherwise it shows building then floor, as in "Tower - Level 2".
				String fmt = "%s - %s";
				if (nearestParking != null && parentBuilding.getMapId().equalsIgnoreCase("outside")) {
					nearestFloorName = String.format(Locale.ENGLISH, fmt, nearestParking.getName(), nearestFloorName);
				} else {
					nearestFloorName = String.format(Locale.ENGLISH, fmt, nearestFloorName, nearestFloor.getName());
				}

				// Builds a question such as "<save_your_car_in> Tower - Level 2?" with the default
				// locale.
				saveCarMessage = String.format(Locale.getDefault(), "%s %s?", getString(R.string.save_your_car_in), nearestFloorName);
			} else {
				saveCarMessage = String.format(Locale.getDefault(), "%s. %s",
						getString(R.string.current_location_not_parking),
						getString(R.string.still_save_car_location));
			}

			final TextView txtDialogMessage = rootView.findViewById(R.id.txtDialogMessage);
			txtDialogMessage.setText(saveCarMessage);

			rootView.findViewById(R.id.btnDialogPositive).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCarLocation(parking);
				}
			});

			// Cancel: just close the activity
			rootView.findViewById(R.id.btnDialogNegative).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Objects.requireNonNull(getActivity()).finish();
				}
			});
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void saveCarLocation(Place parking) {
		// Returned even when no location is saved, so the caller can get RESULT_OK without a
		// "selectedLocation" extra.
		final Intent returnIntent = new Intent();

		// Try to save inside location
		LocationCoordinate insideLocation = LocationUtils.getLastLocation(getActivity(), true);
		// Otherwise try to save outside location
		LocationCoordinate outsideLocation = LocationUtils.getLastLocation(getActivity(), false);

		// Check if last inside location maps to a layer of the inside map
		if (insideLocation != null && getMapFragment().getInsideMap().updateLayerIndex(insideLocation)) {
			// The inside location wins only when updateLayerIndex can place it on a layer of the
			// inside map. Otherwise the outside location is tried.
			Log.d(TAG, "Saved car location using last inside location: " + insideLocation);
			ParkingUtils.saveCarLocation(insideLocation);
			returnIntent.putExtra("selectedLocation", insideLocation);
		}
		// Check if last outside location is valid and parking
		else if (outsideLocation != null && LocationUtils.isParkingLocation(outsideLocation)) {
			Log.d(TAG, "Saved car location using last outside location: " + outsideLocation);
			ParkingUtils.saveCarLocation(outsideLocation);
			returnIntent.putExtra("selectedLocation", outsideLocation);
		}
		// No valid location found
		else {
			// Drop any previously saved car location
			Log.d(TAG, "No location found, discarding car location");
			// Clears any earlier location so an old spot is not paired with the newly saved place.
			ParkingUtils.removeSavedCarLocation();
		}

		// Always save car place
		ParkingUtils.saveCarPlace(parking);

		// The result is set before finish so it reaches the caller.
		Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, returnIntent);
		getActivity().finish();
	}

	// The inside map is ready to be used
	@Override
	public void onInsideMapReady(MixedMapFragment f) {
		f.insideMapShow();

		// If Nearest Parking is defined
		if (nearestParking != null) {    // When nearest parking was passed in the arguments

			Floor nearestParkingFloor = null;
			LocationCoordinate parkingPos = nearestParking.getGeoLocation();

			// Sets the layer index on parkingPos. An index of -1 leaves the floor null, and
			// initViews then falls back to the parking's own floor.
			getMapFragment().getInsideMap().updateLayerIndex(parkingPos);
			if (getMapFragment().insideIsMapReady() && parkingPos.getLayerIndex() != -1) {
				nearestParkingFloor = ParkingUtils.getNearestParkingLevel(parkingPos);
			}

			Log.d(TAG, "nearestParking = " + nearestParking);
			Log.d(TAG, "nearestParkingFloor = " + nearestParkingFloor);

			initViews(nearestParking, nearestParkingFloor);
		}

		// Runs whether or not a parking place was passed in.
		setDefaultCameraView();
	}


	private void setDefaultCameraView() {
		String defaultLayer;
		// The default floor from the UI map config takes priority over the
		// "map_default_layer_map_id" config value.
		if (App.ui().getMap() != null && !TextUtils.isEmpty(App.ui().getMap().getDefaultFloorMapId())) {
			defaultLayer = App.ui().getMap().getDefaultFloorMapId();
		} else {
			defaultLayer = App.config().getString("map_default_layer_map_id");
		}


		MapDao dao = new MapDao(App.helper().getSelectedMapId());

		if (TextUtils.isEmpty(defaultLayer)) {
			Log.w(TAG, "Default floor layer id not found in json or config. Defaulting to outside");
			// Picks the floor whose map id is "outside". If none exists, defaultLayer stays empty
			// and no camera layer is set.
			for (Floor f : dao.getFloors()) {
				if (f.getMapId().equals("outside")) {
					defaultLayer = f.getMapId();
					break;
				}
			}

		} else {
			// Set default layer name
			getMapFragment().getInsideMap().setCameraLayer(defaultLayer, false);
			if (App.helper().getSelectedVenue() != null) {
				// Replaces the layer id with the map id of the matching floor in the selected
				// venue.
				defaultLayer = dao.getFloorInVenueByMapId(App.helper().getSelectedVenue().getID(), defaultLayer).getMapId();
			}
		}

		setDefaultFloorCameraView(defaultLayer);
	}

	private void setDefaultFloorCameraView(String defaultLayer) {
		HashMap<String, UiConfigMap.CameraViewpoint> defaultFloorViews = new HashMap<>();

		//Set default camera view for defaultLayer

		if (App.ui().getMap() != null && App.ui().getMap().getDefaultFloorViews() != null && !App.ui().getMap().getDefaultFloorViews().isEmpty()) {
			defaultFloorViews = App.ui().getMap().getDefaultFloorViews();
		} else if (App.helper().getSelectedVenue() != null) {
			// Fallback: a single viewpoint keyed by the config default layer. It is used only if
			// that key equals defaultLayer.
			final int defaultMapId = App.helper().getSelectedVenue().getMapID();
			final String _defaultLayer = App.config().getString("map_default_layer_map_id");
			UiConfigMap.CameraViewpoint cameraViewpoint = App.helper().getDefaultCameraViewpoint(defaultMapId, _defaultLayer);
			if (cameraViewpoint != null) {
				defaultFloorViews.put(_defaultLayer, cameraViewpoint);
			}
		}

		if (defaultFloorViews != null && !defaultFloorViews.isEmpty() && defaultFloorViews.containsKey(defaultLayer)) {
			final UiConfigMap.CameraViewpoint cameraLocation = defaultFloorViews.get(defaultLayer);
			// Set default camera view for defaultLayer after a delay
			Handler handler = new Handler();
			// The camera is set 100 ms later instead of immediately.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getMapFragment().getInsideMap().setCamera(
							cameraLocation.getPosition().getX(),
							cameraLocation.getPosition().getY(),
							cameraLocation.getPosition().getAltitude(),
							cameraLocation.getPitch(),
							cameraLocation.getHeading()
					);
				}
			}, 100);

		} else {
			Log.w(TAG, "default camera view for floor " + defaultLayer + " not found on json or config");
		}
	}

	// The outside map is ready to be used (no implementation required)
	@Override
	public void onOutsideMapReady(MixedMapFragment f) {
	}

	/**
	 * Method to try updating the context location.
	 * Should be called from {@link SaveMyCarManualActivity#onUpdateLocation(LocationCoordinate)}.
	 *
	 * @param l NOT NULL
	 */
	public void onUpdateLocation(LocationCoordinate l) {
		// region Guard Clause
		if (getMapFragment() == null) {
			return;
		} else if (getMapFragment().getInsideMap() == null) {
			return;
		} else if (!getMapFragment().insideIsMapReady()) {
			return;
		} else if (LocationUtils.isNetworkLocation(l)) {  // IGNORE
			return;
		}
		// endregion

		Log.e(TAG, "onUpdateLocation: location=" + l.getDetails());

		if (LocationUtils.isBeaconLocation(l) || LocationUtils.isTestLocation(l)) {
			// The layer index is updated before the marker so the marker lands on the right layer.
			getMapFragment().getInsideMap().updateLayerIndex(l);
			// Update activity last beacon location
			if (l.isInside() && getActivity() instanceof BaseLocationAwareActivity) {
				((BaseLocationAwareActivity) getActivity()).setLastLocation(l);
			}

			getMapFragment().insideMapUpdateMyLocation(l, true);

			if (App.helper().isDebugModeEnabled()) {
				debugUpdateLocationInfo(l);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the viewpoint that onPause pushed.
		getMapFragment().popCameraViewpoint();
	}

	@Override
	public void onPause() {
		// Pushed here and popped in onResume, so the two must stay paired.
		super.onPause();
		// Save map view
		getMapFragment().pushCameraViewpoint();
	}

	/**
	 * Update location info for debugging.
	 * <p/>
	 * Call when location update is received.
	 *
	 * @see #onInsideMapReady(MixedMapFragment)
	 * @see #onOutsideMapReady(MixedMapFragment)
	 */
	private void debugUpdateLocationInfo(LocationCoordinate l) {
		// region Guard Clause
		if (l == null) {
			return;
		}
		// endregion

		// Store converted LatLng coordinate in the ENUPosition
		if (!l.isUsingGeoCoordinates()) {
			// Store scene position in object that also
			// has LatLng (Google Map WGS84 projected) coordinate
			LocationCoordinate scene = l;
			// Save geo position
			LocationCoordinate geo = getMapFragment().getInsideMap().convertSceneToLatLngPos(scene);

			// l0 keeps the other fields of l and takes latitude, longitude and altitude from the
			// geo conversion.
			LocationCoordinate l0 = new LocationCoordinate(l);
			l0.setLatitude(geo.getLatitude());
			l0.setLongitude(geo.getLongitude());
			l0.setAltitude(geo.getAltitude());
			// Save used coordinates type (which version is filled as primary)
			l0.setUsingGeoCoordinates(geo.isUsingGeoCoordinates());

			l = l0;
		}

		// Calculate speed based on coordinate delta and time difference
		double speed = 0.0d; // km/h

		double locationDistance = 0.0;

		// A time of 0 counts as unset. On the first call oldLocation is null, so speed and
		// distance stay 0.
		if (oldLocation != null && oldLocation.getTime() != 0) {

			long deltaTime = l.getTime() - oldLocation.getTime();
			// (find position change)
			LocationCoordinate l1 = oldLocation;
			// Speed works out to distance / deltaTime(ms) × 3600. For example, 2 units over 1000
			// ms gives 7.2.
			LocationCoordinate l2 = l;
			// This is a flat Euclidean distance in the raw coordinate units, with no earth-radius
			// conversion.
			locationDistance = Math.sqrt((l1.getLatitudeOrY() - l2.getLatitudeOrY()) * (l1.getLatitudeOrY() - l2.getLatitudeOrY())
					+ (l1.getLongitudeOrX() - l2.getLongitudeOrX()) * (l1.getLongitudeOrX() - l2.getLongitudeOrX()));
			// speed = deltaPos / deltaTime (convert to seconds, then to km/h)
			speed = (locationDistance) / ((double) deltaTime) * 1000.0f * 3600.0f / 1000.0f;

		}

		// Show debug text in the debug TextView
		if (getView() != null) {
			TextView t = getView().findViewById(R.id.txtSaveMyCarDebug);
			if (t != null) {
				t.setVisibility(View.VISIBLE);

				// region Prepare debugging text
				int layerIndex = getMapFragment().getInsideMap().getLayerIndexFromPosition(l);
				// Provider
				String provider = l.getProviderName();
				// Locale.US keeps a dot as the decimal separator. The layer part is empty when
				// layerIndex is -1.
				String debugText =
						String.format(Locale.US,
								"<b>%s (%d)</b>   <b>PROVIDER:</b> %s   <b>MEMS:</b> %3s<br>"
										+ "<b>NAO START:</b> %s<br>"
										+ "<b>LAST UPDATE:</b>%s<br>"
										+ "<b>LAT:</b> %.6f  <b>LONG:</b> %.6f  (%s)<br>"
										+ "<b>ALT:</b> %5.1f %s  <b>ACC:</b> %5.1f  <b>HEAD:</b> %5.1f",
								SysHelper.getAppVersionName(App.get()), SysHelper.getAppVersionCode(App
										.get()),
								provider, l.getMems() ? "ON" : "off",
								StringHelper.toDateString(LocationKit.getLocationProvider().getSessionStartTime()),
								StringHelper.toDateString(l.getTime()),
								Double.valueOf(l.getLatitudeOrY()),
								Double.valueOf(l.getLongitudeOrX())
								, l.isInside() ? "in" : "out",
								Double.valueOf(l.getAltitude()), layerIndex != -1 ?
										String.format(Locale.getDefault(), "(%d, %s)", layerIndex, getMapFragment().getInsideMap().getLayerName(layerIndex)) : "",
								Double.valueOf(l.getAccuracy()), Double.valueOf(l.getBearing()));
				// endregion

				Log.d(TAG, debugText);

				// Display some debug info.
				t.setText(Html.fromHtml(debugText));
				t.setVisibility(View.VISIBLE);
			}
		}
		// Stored after conversion, so the next delta compares coordinates of the same kind.
		oldLocation = l;
	}
}
