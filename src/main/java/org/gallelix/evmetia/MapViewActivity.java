package org.gallelix.evmetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.content.ContextCompat;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.GeoHelper;
import com.evmetia.sdk.core.utils.MathHelper;
import com.evmetia.sdk.core.utils.SpeechHelper;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.location.manager.PositionListener;
import com.evmetia.sdk.location.manager.RegionListener;
import com.evmetia.sdk.location.model.RegionAlert;
import com.evmetia.sdk.location.model.RegionZone;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.manager.IndoorMapManager;
import com.evmetia.sdk.map.manager.MapEventListener;
import com.evmetia.sdk.map.manager.MapInteractionEventListener;
import com.evmetia.sdk.map.manager.NavigationEventListener;
import com.evmetia.sdk.map.manager.impl.IndoorMapFragment;
import com.evmetia.sdk.map.model.Marker;
import com.evmetia.sdk.map.model.Route;
import com.evmetia.sdk.map.model.RouteStep;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.gallelix.nyppatient.android.R;

public class MapViewActivity extends AppCompatActivity implements MapEventListener, NavigationEventListener, PositionListener, RegionListener {
    /**
     * Fixed latitude/longitude pairs built with the two-argument LocationCoordinate constructor;
     * several consecutive entries are identical.
     */
    public final static LocationCoordinate[] TEST_LOCATION_LIST = new LocationCoordinate[]{
            new LocationCoordinate(40.765098974031176, -73.9540050265825),
            new LocationCoordinate(40.765098974031176, -73.9540050265825),
            new LocationCoordinate(40.765098974031176, -73.9540050265825),
            new LocationCoordinate(40.76509588532255, -73.95399408299744),
            new LocationCoordinate(40.76509588532255, -73.95399408299744),
            new LocationCoordinate(40.765092805617854, -73.95398313941342),
            new LocationCoordinate(40.765074282312995, -73.9539174897741),
            new LocationCoordinate(40.76507736202394, -73.95392843335205),
            new LocationCoordinate(40.76507736202394, -73.95392843335205),
            new LocationCoordinate(40.76507736202394, -73.95392843335205),
            new LocationCoordinate(40.76507119359606, -73.95390654619713),
            new LocationCoordinate(40.76506810487808, -73.95389560262119),
            new LocationCoordinate(40.7650652, -73.9540295),
            new LocationCoordinate(40.76506501615907, -73.95388465904625),
            new LocationCoordinate(40.76507582216535, -73.9539229615661),
            new LocationCoordinate(40.76508508382297, -73.95395579230255),
            new LocationCoordinate(40.76508353945262, -73.95395032051103),
            new LocationCoordinate(40.76509588532255, -73.95399408299744),
            new LocationCoordinate(40.76509588532255, -73.95399408299744),
            new LocationCoordinate(40.76509897403066, -73.954005026583),
            new LocationCoordinate(40.76510270656328, -73.95403527539457),
            new LocationCoordinate(40.76509229218638, -73.95404941672182),
            new LocationCoordinate(40.76507635319568, -73.95406098793806),
            new LocationCoordinate(40.76502055771375, -73.95410145754138),
            new LocationCoordinate(40.76500461871766, -73.9541130228109),
            new LocationCoordinate(40.76501258821602, -73.9541072372166),
            new LocationCoordinate(40.76498469497098, -73.95412747791008),
            new LocationCoordinate(40.76496077749733, -73.95414482875456),
            new LocationCoordinate(40.7648729, -73.9543051),
            new LocationCoordinate(40.76494882324704, -73.95415349825048),
            new LocationCoordinate(40.76494085374645, -73.95415927791257),
            new LocationCoordinate(40.7649169407402, -73.95417662873353),
            new LocationCoordinate(40.764897012482784, -73.95419107787286),
            new LocationCoordinate(40.764826084142165, -73.95418253814279),
    };
    private static final String TAG = MapViewActivity.class.getName();
    /**
     * Intent extra keys and values. Only an ACTION value equal to GET_DIRECTIONS puts the activity
     * in directions mode; any other value, or a missing extra, leaves it in browse mode, because
     * every check is written as GET_DIRECTIONS.equals(actionType) and so tolerates null.
     */
    public static final String ACTION = "MapAction";
    public static final String GET_DIRECTIONS = "getDirections";
    public static final String INIT = "initialize";
    /**
     * LAT and LNG arrive as strings and are parsed in onCreate; POI carries the map ID of the
     * destination place and is read in onMapLoaded when directions mode starts.
     */
    public static final String LAT = "Lat";
    public static final String LNG = "Lng";
    public static final String POI = "Poi";

    public static final String MAPID = "MapNum";
    public static final String SHOW_LOCATION = "showLocation";
    public static final String GET_POIS = "getPOIs";
    public static final String SET_OPTS = "setOptions";
    /**
     * Pitch passed to setCamera and animateCameraTo by the location handlers and onMapLoaded;
     * floorMenu and appShowRoute pass the same -89 as a literal, so a change here does not reach
     * them.
     */
    private static final double CAMERA_PITCH = -89;
    private static final double CAMERA_ALTITUDE = 30;
    /**
     * Minimum gap in milliseconds between two restricted-area dialogs; onRegionAlert drops alerts
     * that arrive sooner.
     */
    private static final long TIME_BETWEEN_REGION_ALERT_NOTIFICATIONS = 2500;
    public static final String API_KEY = "YOUR_API_KEY";
    /**
     * Paused flag, true after pauseNav. While set, the location handlers neither change the map
     * layer nor move the camera, and directions mode stops updating route progress. It is static,
     * so onCreate resets it for each new activity instance.
     */
    private static boolean changedSteps;
    /**
     * Maps each maneuver type to the SDK drawable shown next to the current instruction; filled
     * once in onCreate and read in onRouteInstructionDisplay.
     */
    private final Map<ManeuverTypeEnum, Integer> signs = new HashMap<>();
    /**
     * Map ID of the main entrance from the "entrance" extra; getEntrance and floorMenu use it as
     * the default start point and camera target.
     */
    private String mainEntrance;
    /**
     * Parsed "floors" extra. Entry i stands for floor index i: its "heading" decides whether the
     * floor appears in the floor menu and its "camera" names the place the camera jumps to.
     */
    private JSONArray floorArray;
    private JSONArray steps = null;
    private IndoorMapFragment mapFragment;
    private boolean isMapLoaded = false;
    private boolean sayInstructions = true;
    private String venue;
    private String floorPrefix;
    /**
     * Layer of the blue dot after the last appSetBlueDotForStep call; -1 until the first call, so
     * that call always places the marker instead of animating it.
     */
    private int appRouteLayerIndex = -1;
    /**
     * Index of the route step shown in the instruction panel; -1 when there is no calculated
     * route.
     */
    private int appCurrentRouteStepIndex = -1;
    private String actionType = "";
    /**
     * Time in milliseconds of the last restricted-area dialog; 0 lets the first alert through.
     */
    private long lastRegionAlertTime = 0;
    private Route appRoute;
    private double lat = 0;
    private double lng = 0;
    private double insideLat = 0;
    private double insideLng = 0;
    private String destinationPoi = "";
    private MapInteractionEventListener mapInteractiveListener;
    /**
     * True once the route starts from a real indoor position rather than an entrance. Off-route
     * alerts, route-progress updates and speaking the first instruction all depend on it.
     */
    private boolean hasRealStart = false;
    /**
     * Layer index of the outdoor view. curFloor never takes this value, so the zoom and pause
     * logic can return to the last indoor floor after leaving the outdoor layer.
     */
    private final int OUTSIDE_LAYER_INDEX = 2;
    /**
     * Altitude used for the blue dot in appSetBlueDotForStep; the location handlers set the
     * literal 1 on their own copies.
     */
    private final double MARKER_ALTITUDE = 1;
    private final int CAMERA_UPDATE_MS = 500;
    LinearLayout mapInsideContainer;
    FrameLayout mapContainer;
    private Marker blueDotMarker;
    private GoogleMap outsideMap;
    private com.google.android.gms.maps.model.Marker outsideBlueDot;
    /**
     * Previous fix, used to compute the camera heading from the direction of movement.
     */
    private LocationCoordinate previousLocation;
    /**
     * Areas from LocationKit.getGeoFence(), loaded in onMapLoaded; onUpdateLocation ignores fixes
     * that fall outside all of them.
     */
    private List<List<LocationCoordinate>> geoFence;
    private final float MRAD = 5.0f;
    /**
     * GradientDrawable.setCornerRadii takes four x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so leftCorners rounds only the left side and rightCorners only
     * the right side.
     */
    private final float leftCorners[] = new float[]{MRAD, MRAD, 0, 0, 0, 0, MRAD, MRAD};
    private final float rightCorners[] = new float[]{0, 0, MRAD, MRAD, MRAD, MRAD, 0, 0};
    /**
     * Floor labels indexed by floor index: 0 is the basement, 1 the first floor, up to 12.
     * loadPOIs derives the index from altitude; floorMenu uses the floorArray position.
     */
    private final String floorDisplayName[] = new String[]{
            "Basement", "First Floor", "Second Floor", "Third Floor", "Fourth Floor", "Fifth Floor",
            "Sixth Floor", "Seventh Floor", "Eighth Floor", "Ninth Floor", "Tenth Floor",
            "Eleventh Floor", "Twelfth Floor"
    };
    /**
     * Markers created by loadPOIs, one list per place type; each list is created on first use and
     * only grows.
     */
    private List<Marker> entrances;
    private List<Marker> elevators;
    private List<Marker> restrooms;
    private List<Marker> stairs;
    private List<Marker> patientservices;
    private List<LocationCoordinate> routePath;
    /**
     * Last indoor floor the camera showed; the layer name is floorPrefix followed by this number.
     */
    private int curFloor = 1;

    public MapViewActivity() {
    }

    private boolean firstUpdateLocationCall = true;

    /**
     * Puts navigation into the paused state: swaps the pause icon on the resume button for the
     * resume icon, remembers the indoor floor the camera is on and sets changedSteps. The toast
     * and the relocate button appear only when a blue dot exists. In directions mode the toast
     * appears only on the first pause after a resume, because a second call finds changedSteps
     * already true. In browse mode the relocate button is shown instead so the user can return to
     * their position.
     */
    private void pauseNav() {
        LayerDrawable icon = (LayerDrawable) getResources().getDrawable(R.drawable.pause_resume_icon);
        icon.setDrawableByLayerId(R.id.pause_image, getResources().getDrawable(R.drawable.resume_icon));
        Button btnResume = (Button) findViewById(R.id.resume_btn);
        // Set the new compound Drawables
        icon.setBounds(5, 0, 55, 55);
        btnResume.setCompoundDrawablesRelative(null,null,icon,null);
        // The outdoor layer is not stored, so curFloor keeps the last indoor floor and later
        // zoom-ins return to it.
        int newLayer = mapFragment.getMapManager().getCameraLayer();
        Log.e(TAG,"******* CameraLayer:"+newLayer);
        if (newLayer != OUTSIDE_LAYER_INDEX) curFloor = newLayer;
        if (blueDotMarker != null) {
            Log.e(TAG, "pauseNav:");
            if (!changedSteps && GET_DIRECTIONS.equals(actionType)) {
                Toast toast = Toast.makeText(getBaseContext(),"",Toast.LENGTH_LONG);
                TextView txtHdr = new TextView(getBaseContext());
                txtHdr.setText("  Navigation paused.  ");
                txtHdr.setTextSize(16);
                txtHdr.setGravity(Gravity.CENTER);
                txtHdr.setTextColor(Color.WHITE);
                TextView txtMsg = new TextView(getBaseContext());
                txtMsg.setText("  Press resume to continue.  ");
                txtMsg.setTextColor(Color.WHITE);
                TextView pad1 = new TextView(getBaseContext());
                pad1.setTextSize(8);
                pad1.setText(" ");
                pad1.setTextColor(Color.WHITE);
                TextView pad2 = new TextView(getBaseContext());
                pad2.setTextSize(8);
                pad2.setText(" ");
                pad2.setTextColor(Color.WHITE);
                LinearLayout layout = new LinearLayout(getBaseContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(ContextCompat.getColor(getBaseContext(), R.color.dark_gray));
                shape.setCornerRadius(10f);
                shape.setAlpha(180);
                shape.setStroke(2, ContextCompat.getColor(getBaseContext(), R.color.dark_gray));
                layout.setBackground(shape);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(txtHdr);
                layout.addView(pad1);
                layout.addView(txtMsg);
                layout.addView(pad2);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER,0, 0);
                toast.show();
            }
            // Runs on the UI thread because pauseNav is also reached from map interaction
            // callbacks; the relocate button exists only in browse mode, and its click handler is
            // set in onMapLoaded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!GET_DIRECTIONS.equals(actionType)) {
                        final ImageView btn = (ImageView) MapViewActivity.this.findViewById(R.id.btnRelocateMode);
                        btn.bringToFront();
                        btn.invalidate();
                        btn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Set whether or not a blue dot exists, so even a pause before the first fix stops the
        // camera from following later fixes.
        changedSteps = true;
    }

    /**
     * Reports whether a touch at screen point (x, y) lands on the map fragment's view and not on
     * any of the overlays drawn above it (instruction panel, floor button, actions). Each visible
     * view's on-screen rectangle is tested with strict bounds, so a touch exactly on an edge
     * counts as outside. The result is true only if the map view contains the point and no overlay
     * does; the loop stops early once both facts are known, so the order of the list does not
     * change the result.
     */
    private boolean isInsideMapTouched(int x, int y) {
        boolean vgSurface =false;
        int[] lv;
        View v = findViewById(com.evmetia.sdk.R.id.VgSurfaceView);
        boolean retVal = true; //touch was not on any other views covering map
        View ov= findViewById(R.id.layoutMapRouteInstructionInfo);
        View rp = findViewById(R.id.btnRightMenu);
        View lp = findViewById(com.telmeno.R.id.actions);
        View mo = findViewById(com.evmetia.medinav3.R.id.mapInside);
        List<View> tViews = new ArrayList<>();
        tViews.add(ov);
        tViews.add(rp);
        tViews.add(lp);
        tViews.add(mo);
        for (View tvw : tViews) {
            // Hidden or gone overlays cannot block the map, so they are left out of the test.
            if (tvw.getVisibility() != View.VISIBLE) continue;
            lv = new int[2];
            tvw.getLocationOnScreen(lv);
            int x1 = lv[0];
            int y1 = lv[1];
            int x2 = x1 + tvw.getWidth();
            int y2 = y1 + tvw.getHeight();
            if (x > x1 && x < x2 && y > y1 && y < y2) {
                if (tvw == v || tvw == mo) {
                    vgSurface = true;
                    if (!retVal) break;
                } else if (tvw == ov || tvw == rp || tvw == lp) {
                    retVal = false;
                    if (vgSurface) break;
                }
            }
        }
        return retVal && vgSurface;
    }

    /**
     * Adds one marker for each place of the given type to the map, on the layer derived from the
     * place's position, and records them in the matching list. Each marker gets a click handler
     * that centres the camera on it and opens a popup showing the place name, its floor and a
     * Directions button. Types other than the five listed return at once without querying places.
     */
    private void loadPOIs(PlaceLocationType ptype) {
        List<Marker> bMarkers;
        List<Place> place;
        String iName;
        bMarkers = null;
        iName = null;
        boolean bName = false;
        // iName is the marker image base name; bName is true only for elevators, whose image name
        // also depends on the place name.
        switch (ptype) {
            case Entrance:
                if (entrances == null) entrances = new ArrayList<>();

                bMarkers = entrances;
                iName = "entrance";
                bName = false;
                break;
            case Elevator:
                if (elevators == null) elevators = new ArrayList<>();

                bMarkers = elevators;
                iName = "elevators";
                bName = true;
                break;
            case RestRoom:
                if (restrooms == null) restrooms = new ArrayList<>();

                bMarkers = restrooms;
                iName = "restroom";
                bName = false;
                break;
            case Stairs:
                if (stairs == null) stairs = new ArrayList<>();

                bMarkers = stairs;
                iName = "stairs";
                bName = false;
                break;
            case PatientServices:
                if (patientservices == null) patientservices = new ArrayList<>();

                bMarkers = patientservices;
                iName = "patient_services";
                bName = false;
                break;
            default:
                return;
        }
        // Places are read from the map currently selected in EvmetiaPlugin, so markers always
        // match the map loaded in onStart.
        place = new MapDao(EvmetiaPlugin.mapId).getPlaceByLocationType(ptype);
        for (Place curPlace : place) {
            // The layer comes from the place's local position while the marker is built from its
            // geo location.
            int mapIndex = mapFragment.getMapManager().getLayerIndexFromPosition(curPlace.getLocation());
            Marker m = new Marker(curPlace.getGeoLocation());
            m.setMapID(curPlace.getMapID());
            IndoorMapManager mapMgr = mapFragment.getMapManager();
            LocationCoordinate location = m.getLocation();
            // The handler runs the popup work on the UI thread and captures the place, layer index
            // and manager of this loop pass, so each marker opens its own place.
            m.setOnClickListener(new Marker.OnClickListener() {

                @Override
                public void onClick(Marker marker) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), curPlace.getName(), 2000).show();
                            LocationCoordinate cloc = new LocationCoordinate(location.getLatitude(), location.getLongitude(), CAMERA_ALTITUDE, true);
                            cloc.setLayerIndex(mapIndex);
                            mapMgr.animateCameraTo(marker.getLocation(), location.getLayerIndex());

                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                            LayoutInflater inflaterPopup = getLayoutInflater();
                            //Inflate the actual popup layout:
                            View popupActionSheet = inflaterPopup.inflate(R.layout.marker_info_window, null);
                            ViewFlipper VFView = popupActionSheet.findViewById(R.id.markerInfoContainer);
                            View child = getLayoutInflater().inflate(R.layout.popup, null);
                            VFView.addView(child);
                            PopupWindow mPopupWindow = new PopupWindow(
                                    popupActionSheet, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            );

                            if (Build.VERSION.SDK_INT >= 21) {
                                mPopupWindow.setElevation(5.0f);
                            }
                            Display display = getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;
                            child.measure(width, height);
                            TextView txtId = child.findViewById(R.id.popup_id);
                            TextView txtFloor = child.findViewById(R.id.floor_number);
                            Button nDirection = child.findViewById(R.id.directions);
                            txtId.setText(curPlace.getName());
                            String floorText = "Floor N/A";
                            try {
                                Log.e(TAG,"=======curPlace.getFloorID() "+curPlace.getFloorID()+" :"+curPlace.getMapID()+" :"+curPlace.getName());
                                double da = curPlace.getGeoLocation().getAltitude();
                                // each floor is 5 altitude units; index 0 is the basement
                                int floorIndex = (int) (da / 5.0) + 1;
                                // Worked values: altitude 0 gives index 1, "First Floor"; altitude
                                // 10 gives 3, "Third Floor"; altitude -5 gives 0, "Basement". The
                                // cast truncates toward zero, so -2 also gives index 1. An
                                // altitude of 65 or more gives an index past the array, which
                                // throws, and the catch keeps "Floor N/A".
                                floorText = floorDisplayName[floorIndex];
                            } catch (Exception ex) {
                            }
                            txtFloor.setText(floorText);
                            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                            boolean isPopupBelowAnchor = mPopupWindow.isAboveAnchor();
                            mPopupWindow.setOutsideTouchable(true);
                            nDirection.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Starting directions from a marker switches this activity
                                    // into directions mode. If a blue dot exists, the route starts
                                    // from the user's position. Otherwise appShowRoute falls back to an
                                    // entrance.
                                    appRoute = new Route();
                                    final LocationCoordinate userStart = blueDotMarker == null ? null : mapFragment.getMapManager().getUserLocation();
                                    actionType = GET_DIRECTIONS;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            invalidateOptionsMenu();
                                            findViewById(R.id.layoutSegments).setVisibility(View.INVISIBLE);
                                            mapFragment.getMapManager().setNavigationEventListener(MapViewActivity.this);
                                        }
                                    });
                                    destinationPoi = marker.getMapID();
                                    appShowRoute(userStart);
                                    setupToolBar();
                                    mPopupWindow.dismiss();
                                }
                            });

                            // Focusable so the popup takes key and touch focus, which together
                            // with setOutsideTouchable lets a tap outside dismiss it.
                            mPopupWindow.setFocusable(true);
                            mPopupWindow.showAtLocation(mapInsideContainer, Gravity.CENTER, 0, 50);
                        }
                    });
                }

            });
            // Every POI marker gets the same scale and an altitude of 2, set after the click
            // handler has captured the location object.
            m.setScale(2);
            m.getLocation().setAltitude(2);
            // For elevators, the first two letters of the place name, lowercased, are looked up in
            // the pattern string, and a hit at an even position selects a lettered image. For
            // example, a name starting "St" matches at 16, even, giving "elevators_s", and "Gr"
            // matches at 2, giving "elevators_g". A name starting "Rh" matches at 3, odd, and a
            // prefix that is missing gives -1, whose remainder in Java is -1, so both fall back to
            // "elevators". The name needs at least two characters for substring(0, 2).
            if(bName){
                String name = curPlace.getName().substring(0, 2).toLowerCase();
                String mname = "f grh k m n p w st";
                int nameIndex = mname.indexOf(name);
                if(nameIndex % 2 == 0){
                    name = name.substring(0,1);
                    m.setImageName(iName + "_" + name);
                } else {
                    m.setImageName(iName);
                }
            } else {
                m.setImageName(iName);
            }
            // Stored before being added, so the per-type list can be counted in onMapLoaded and
            // checked in onUpdateDirectionsLocation.
            bMarkers.add(m);
            mapFragment.getMapManager().addMarker(m, mapIndex);
            mapFragment.getMapManager().showMarker(m);
        }
    }

    /**
     * Shows the bottom toolbar with the pause/resume and audio buttons and installs their
     * handlers; it runs when directions mode starts, either from onMapLoaded or from a marker's
     * Directions button. Every icon is a layered drawable whose inner layer is swapped, then given
     * the same 5,0,55,55 bounds before being set as the compound drawable.
     */
    private void setupToolBar() {
        findViewById(R.id.bottomToolbar).setVisibility(View.VISIBLE);
        //set up pause/resume button on mapFragment toolbar
        Button button = (Button) findViewById(R.id.resume_btn);
        button.setVisibility(View.VISIBLE);
        LayerDrawable icon = (LayerDrawable) getResources().getDrawable(R.drawable.pause_resume_icon);
        icon.setDrawableByLayerId(R.id.pause_image, getResources().getDrawable(R.drawable.pause));
        // Set the new compound Drawables
        icon.setBounds(5, 0, 55, 55);
        button.setCompoundDrawablesRelative(null,null,icon,null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When paused, the button resumes: it restores the pause icon, clears changedSteps
                // and animates the blue dot to its own location so the camera re-centres on it.
                // When not paused, it pauses through pauseNav.
                if (changedSteps) {
                    Button btn = (Button) view;
                    LayerDrawable icon = (LayerDrawable) getResources().getDrawable(R.drawable.pause_resume_icon);
                    icon.setDrawableByLayerId(R.id.pause_image, getResources().getDrawable(R.drawable.pause));
                    // Set the new compound Drawables
                    icon.setBounds(5, 0, 55, 55);
                    btn.setCompoundDrawablesRelative(null,null,icon,null);
                    changedSteps = false;
                    // just incase user dragged the blue dot away off-screen while paused
                    if (blueDotMarker != null) {
                        mapFragment.getMapManager().animateMarkerTo(blueDotMarker, blueDotMarker.getLocation(), blueDotMarker.getLocation().getLayerIndex(), 0.5);
                    }
                } else {
                    pauseNav();
                }
            }
        });
        // The audio button toggles sayInstructions, which speakInstructions checks before
        // speaking; the icon shows the new state.
        Button audio_btn = (Button) findViewById(R.id.audio_btn);
        audio_btn.setVisibility(View.VISIBLE);
        LayerDrawable audio_icon = (LayerDrawable) getResources().getDrawable(R.drawable.audio_on_icon);
        audio_icon.setDrawableByLayerId(R.id.audio_on_image, getResources().getDrawable(R.drawable.audio_on_icon));
        // Set the new compound Drawables
        audio_icon.setBounds(5, 0, 55, 55);
        audio_btn.setCompoundDrawablesRelative(audio_icon,null,null,null);
        audio_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btn = (Button) view;
                LayerDrawable audio_icon = (LayerDrawable) getResources().getDrawable(R.drawable.audio_on_icon);
                if (sayInstructions) {
                    sayInstructions = false;
                    audio_icon.setDrawableByLayerId(R.id.audio_on_image, getResources().getDrawable(R.drawable.audio_off));
                } else {
                    sayInstructions = true;
                    audio_icon.setDrawableByLayerId(R.id.audio_on_image, getResources().getDrawable(R.drawable.audio_on));
                }
                // Set the new compound Drawables
                audio_icon.setBounds(5, 0, 55, 55);
                btn.setCompoundDrawablesRelative(audio_icon,null,null,null);
            }
        });
    }
    /**
     * Pauses navigation when a finger lifts over the map while not already paused, then always
     * passes the event on, so the map still handles every touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e(TAG,"touch detected:"+event.toString());
        if(!changedSteps && event.getAction() == MotionEvent.ACTION_UP && isInsideMapTouched((int)event.getX(), (int)event.getY())){
            Log.e(TAG,"touch addressed:");
            pauseNav();
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * Returns {latitude, longitude, altitude} of the route start entrance, in geo coordinates when
     * asGeo is true and in local map coordinates otherwise, and stores latitude and longitude in
     * insideLat and insideLng. It returns null when the map has no entrance places. It expects an
     * entrance whose map ID equals mainEntrance, because findMainEntrance returns null when no ID
     * matches.
     */
    private double[] getEntrance(boolean asGeo){
        insideLat = insideLng = 0;
        double altitude = 0;
        Place place = null;
        // find the main entrance
        MapDao md = new MapDao(EvmetiaPlugin.mapId);
        List<Place> placeList = md.getPlaceByLocationType(PlaceLocationType.Entrance);
        if(placeList == null || placeList.size() < 1) return null;
        place = findMainEntrance(placeList);
        LocationCoordinate location = (asGeo)? place.getGeoLocation() : place.getLocation();
        insideLat = location.getLatitude();
        insideLng = location.getLongitude();
        altitude = (asGeo) ? place.getGeoLocation().getAltitude() : place.getLocation().getAltitude();
        // Starting and ending at the same place would give an empty route, so the first other
        // entrance in the main entrance's building is used. If the building has no other entrance,
        // the main entrance values stay.
        if(destinationPoi.equals(mainEntrance)) {
            // main entrance is destination. must route to another entrance of the same building.
            int buildingId = md.getFloor(place.getFloorID()).getBuildingId();
            for(Place p : placeList) {
                if(p.getMapID().equals(mainEntrance)) continue;
                int bId = md.getFloor(p.getFloorID()).getBuildingId();
                if(bId == buildingId) {
                    place = p;
                    Log.e(TAG,"found place-entrance:"+place.toString());
                    location = (asGeo)? place.getGeoLocation() : place.getLocation();
                    insideLat = location.getLatitude();
                    insideLng = location.getLongitude();
                    altitude = (asGeo) ? place.getGeoLocation().getAltitude() : place.getLocation().getAltitude();
                    break;
                }
            }
        }
        return new double[]{insideLat, insideLng, altitude};
    }

    /**
     * Returns the first entrance whose map ID equals mainEntrance, or null if none does; a null
     * mainEntrance also gives null, since equals(null) is false.
     */
    private Place findMainEntrance(List<Place> placeList) {
        Place place = null;
        for(Place p : placeList) {
            if(p.getMapID().equals(mainEntrance)) {
                place = p;
                break;
            }
        }
        return place;
    }

    /**
     * Resets per-instance state, fills the maneuver icon map, finds the map views and fragment and
     * reads the intent extras before the map is started in onStart. The static changedSteps is
     * cleared here because it would otherwise carry a pause over from an earlier instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG,"onCreate");
        isMapLoaded = false;
        appRoute = null;
        changedSteps = false;
        setContentView(R.layout.cnxmain);
        signs.put(ManeuverTypeEnum.END, com.evmetia.sdk.R.drawable.transit_instruction_end);
        signs.put(ManeuverTypeEnum.GO_DOWN, com.evmetia.sdk.R.drawable.transit_instruction_down);
        signs.put(ManeuverTypeEnum.GO_UP, com.evmetia.sdk.R.drawable.transit_instruction_up);
        signs.put(ManeuverTypeEnum.START, com.evmetia.sdk.R.drawable.transit_instruction_start);
        signs.put(ManeuverTypeEnum.GO_STRAIGHT, com.evmetia.sdk.R.drawable.transit_instruction_straight);
        signs.put(ManeuverTypeEnum.TURN_GENTLE_LEFT, com.evmetia.sdk.R.drawable.transit_instruction_turn_gentle_left);
        signs.put(ManeuverTypeEnum.TURN_GENTLE_RIGHT, com.evmetia.sdk.R.drawable.transit_instruction_turn_gentle_right);
        signs.put(ManeuverTypeEnum.TURN_LEFT, com.evmetia.sdk.R.drawable.transit_instruction_turn_left);
        signs.put(ManeuverTypeEnum.TURN_RIGHT, com.evmetia.sdk.R.drawable.transit_instruction_turn_right);
        signs.put(ManeuverTypeEnum.TURN_SHARP_LEFT, com.evmetia.sdk.R.drawable.transit_instruction_turn_sharp_left);
        signs.put(ManeuverTypeEnum.TURN_SHARP_RIGHT, com.evmetia.sdk.R.drawable.transit_instruction_turn_sharp_right);
        signs.put(ManeuverTypeEnum.U_TURN_LEFT, com.evmetia.sdk.R.drawable.transit_instruction_uturn_left);
        signs.put(ManeuverTypeEnum.U_TURN_RIGHT, com.evmetia.sdk.R.drawable.transit_instruction_uturn_right);
        mapContainer=(FrameLayout)findViewById(com.evmetia.medinav3.R.id.mapContainer);
        mapInsideContainer=(LinearLayout)findViewById(R.id.mapInsideContainer);
        mapFragment=(IndoorMapFragment)getFragmentManager().findFragmentById(com.evmetia.medinav3.R.id.mapInside);
        actionType= getIntent().getStringExtra(ACTION);
        // floors, venue, prefix and entrance are read in one try, so a missing or malformed
        // "floors" extra skips the rest and leaves venue, floorPrefix and mainEntrance null. A
        // missing venue extra throws on toUpperCase and leaves prefix and entrance unread.
        try {
            floorArray = new JSONArray(getIntent().getStringExtra("floors"));
            int len = floorArray.length();
            for(int i = 0; i < len;i++) {
                JSONObject dobj = floorArray.getJSONObject(i);
                Log.e(TAG,"item:"+i+dobj.toString());
            }
            venue = getIntent().getStringExtra("venue").toUpperCase();
            floorPrefix = getIntent().getStringExtra("prefix");
            mainEntrance = getIntent().getStringExtra("entrance");
        } catch (Exception ex) {

        }
        // A LAT of exactly 0 is replaced by fixed default coordinates; a missing or non-numeric
        // value is only logged and leaves both fields at their earlier values.
        try {
            lat = Double.parseDouble(getIntent().getStringExtra(LAT));
            lng = Double.parseDouble(getIntent().getStringExtra(LNG));
            if(lat == 0) {
                lat = 40.7646527;
                lng = -73.9548421;
            }
        } catch (Exception ex) {
            Log.e(TAG,"bad value:"+ex.getMessage());
        }
        Log.d(TAG, "actionType:" + actionType);
        //toolbar and toolbar text
        ActionBar bar = getSupportActionBar();
        // The action bar background and title are set for both modes; browse mode then replaces
        // the title.
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle("         Directions");
        GradientDrawable shapeRight = new GradientDrawable();
        shapeRight.setColor(Color.parseColor("#000000"));
        shapeRight.setCornerRadii(rightCorners);
        shapeRight.setStroke(2,Color.parseColor("#000000"));
        GradientDrawable shapeLeft = new GradientDrawable();
        shapeLeft.setColor(Color.WHITE);
        shapeLeft.setCornerRadii(leftCorners);
        shapeLeft.setStroke(2,Color.parseColor("#000000"));
        if (!GET_DIRECTIONS.equals(actionType)) {
            bar.setTitle("         Explore Map");

        } else {
            // Rebuilds the options menu so onCreateOptionsMenu sees directions mode and shows the
            // voice button.
            invalidateOptionsMenu();
        }
        // The screen stays on while the map is open, and any secure-window flag is cleared so the
        // screen can be captured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
    /**
     * Inflates the action bar menu on each rebuild; the voice button, which opens the step list,
     * is visible only in directions mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e(TAG, "onCreateOptionsMenu");
        Log.e(TAG, menu.toString());
        Log.e(TAG, "inflating");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cnxmenu, menu);
        MenuItem btn = menu.findItem(R.id.voiceButton);
        if (GET_DIRECTIONS.equals(actionType)) {
            btn.setVisible(true);
        } else {
            btn.setVisible(false);
        }
        return true;
    }

    /**
     * The voice button opens the step list; every other item, including the home/up arrow, closes
     * the map with RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.e(TAG, "id options:" + item.getItemId() + " " + item.toString());
        if (item.getItemId() == R.id.voiceButton) {
            appShowDirectionListDialog();
        } else {
            closeMap();
        }
        return true;
    }

    /**
     * Installs the map touch listener that pauses navigation and switches between floor, outdoor
     * and venue views as the user zooms, then registers this activity for position and region
     * updates.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While paused, this returns before the listeners are installed, so position and region
        // updates stay detached after the earlier onPause until a later onResume finds
        // changedSteps false.
        if(changedSteps) return;
        if (mapFragment == null){
            mapFragment = (IndoorMapFragment) getFragmentManager().findFragmentById(com.evmetia.medinav3.R.id.mapInside);
        }
        // Tracks a drag with in_move: DOWN or a second-pointer DOWN starts it, MOVE adjusts the
        // view by camera height and UP ends it and pauses navigation if the finger lifted over the
        // map. viewJustSwitched skips one floor-view move after a switch from venue view, so the
        // zoom that caused the switch does not switch straight back.
        mapInteractiveListener = new MapInteractionEventListener() {

            private boolean in_move = false;
            private boolean viewJustSwitched = false;

            @Override
            public void onMapAction(MotionEvent motionEvent) {
                if ( mapFragment == null || mapFragment.getMapManager() == null) {
                    Log.e(TAG, "onMapAction:bad mapFragment: " + mapFragment);
                    return;
                }
                Log.e(TAG, "onMapAction:eventAction: " + motionEvent.getAction());
                if (in_move == false && (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)) {
                    in_move = true; //dragging
                } else if (in_move == true && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if(isInsideMapTouched((int)motionEvent.getX(), (int)motionEvent.getY())){
                        Log.e(TAG,"touch addressed:");
                        pauseNav();
                    }
                    in_move = false;
                } else if (in_move == true && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    int camLayer = mapFragment.getMapManager().getCameraLayer();
                    double pitch = mapFragment.getMapManager().getCameraPitch();
                    double heading = mapFragment.getMapManager().getCameraHeading();
                    double height = mapFragment.getMapManager().getCameraPosition().getAltitude();
                    boolean isFloorview = mapFragment.getMapManager().isFloorView();
                    boolean isVenueview = mapFragment.getMapManager().isVenueView();
                    // In floor view the camera height picks the layer. On the outdoor layer, above
                    // 175 switches to venue view and 95 or below returns to the remembered floor;
                    // between the two nothing changes. On an indoor layer, above 95 saves the
                    // floor and switches to the outdoor layer. For example, zooming out on floor 3
                    // to height 120 stores curFloor = 3 and shows layer floorPrefix + "2"; zooming
                    // back down to 90 shows floorPrefix + "3".
                    if (isFloorview) {
                        if (camLayer == OUTSIDE_LAYER_INDEX && !viewJustSwitched) {
                            if (height > 175.0) {
                                mapFragment.getMapManager().showVenueView(false);
                            } else if (height <= 95.0) {
                                mapFragment.getMapManager().setCameraLayer(floorPrefix + curFloor, false);
                            }
                        } else if (height > 95.0) {//-->zoom out
                            if (!viewJustSwitched) {
                                if (camLayer != OUTSIDE_LAYER_INDEX) curFloor = camLayer;
                                mapFragment.getMapManager().setCameraLayer(floorPrefix + String.valueOf(OUTSIDE_LAYER_INDEX), false);
                            }
                        }
                        viewJustSwitched = false;
                    } else if (isVenueview) {
                        if (!viewJustSwitched) {
                            if (height <= 160) {
                                viewJustSwitched = true;
                                MapViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mapFragment.getMapManager().showDetailedView(false);
                                        mapFragment.getMapManager().setCameraLayer(floorPrefix + String.valueOf(curFloor), false);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        };

        mapFragment.getMapManager().setMapInteractionEventListener(mapInteractiveListener);

        Log.e(TAG, "\n************\n**********  onResume called");
        Log.e(TAG, "\n************\n**********  onResume called");
        // The provider can be null until LocationKit has started; then no listeners are added and
        // no fixes or alerts arrive.
        if (LocationKit.getLocationProvider() != null) {
            LocationKit.getLocationProvider().addPositionListener(this);
            LocationKit.getLocationProvider().addRegionListener(this);
        }
    }

    /**
     * Detaches from position and region updates; onResume adds them again unless navigation is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "\n************\n**********  onPause called");
        if (LocationKit.getLocationProvider() != null) {
            LocationKit.getLocationProvider().removeRegionListener(this);
            LocationKit.getLocationProvider().removePositionListener(this);
        }
    }

    /**
     * Leaving the screen closes the map and finishes the activity with RESULT_OK, so returning to
     * it restarts from onCreate.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
        closeMap();
    }

    /**
     * Initializes the map fragment with the first map the SDK lists for the provider and starts
     * loading it; when the list is empty nothing is loaded and only a log line is written.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        final List<MapInfo> mapList = EvmetiaSdk.getInstance().getMapListForProvider("VISIOGLOBE");
        if (mapList.size() > 0) {
            mapFragment.initMap();
            int mapId = mapList.get(0).getMapId();
            Log.e(TAG, "************\nmapId:" + mapId);
            Log.e(TAG, "\n************\n");
            // The event listener is set before initMap and loadMap so onMapSetup, onMapLoaded and
            // onMapLoadFailure reach this activity.
            mapFragment.getMapManager().setMapEventListener(this);
            mapFragment.getMapManager().initMap(mapId);
            mapFragment.getMapManager().setLayersVisible(true);
            showInsideMap();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Loading...", 2000).show();
                }
            });
            mapFragment.loadMap();
        } else {
            Log.e(TAG, "mapList is empty:");
        }
    }
    /**
     * Shows a non-cancelable restricted-area dialog, at most once per
     * TIME_BETWEEN_REGION_ALERT_NOTIFICATIONS; the OK button only dismisses it.
     */
    @Override
    public void onRegionAlert(RegionAlert regionAlert) {
        if(regionAlert == null) return;
        // With alerts at 0 ms, 1000 ms and 3000 ms, the first shows, the second is dropped (gap
        // 1000) and the third shows (gap 3000 over 2500).
        boolean bAlert = (System.currentTimeMillis() - lastRegionAlertTime > TIME_BETWEEN_REGION_ALERT_NOTIFICATIONS);
        if(!bAlert) return;
        lastRegionAlertTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have entered restricted area, please follow the route to reach your destination.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onMapUpdateAvailable(final String mapId) {
    }
    /**
     * After a 50 ms delay, finishes with RESULT_CANCELED and an ERROR_TEXT extra so the caller can
     * tell a load failure from a normal close.
     */
    @Override
    public void onMapLoadFailure(final int errorCode) {
        Log.e(TAG, "onMapLoadFailure:" + errorCode);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "shutting down");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("ERROR_TEXT","MapLoadFailed.");
                setResult(Activity.RESULT_CANCELED,returnIntent);
               finish();
            }
        }, 50);
    }
    /**
     * Replaces elevator place labels on the map: names ending in "Floor" lose their last ten
     * characters, and all others show as "elevator".
     */
    @Override
    public void onMapSetup() {
        Log.e(TAG, "onMapSetup");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapDao md = new MapDao(EvmetiaPlugin.mapId);
                IndoorMapManager mapMgr = mapFragment.getMapManager();
                List<Place> placeList = md.getPlaceByLocationType(PlaceLocationType.Elevator);
                for(Place p : placeList) {
                    String name = p.getName();
                    // For example, "Car A 2nd Floor" has 15 characters and the last ten are " 2nd
                    // Floor", leaving "Car A". A name ending in "Floor" needs at least ten
                    // characters for this substring.
                    if(name.endsWith("Floor")) {
                        name = p.getName().substring(0,name.length() - 10);
                    } else {
                        name = "elevator";
                    }
                    mapMgr.setPlaceName(p.getMapID(),name);
                }
                Log.e(TAG,"mapSetup: done");
            }
        });
    }

    /**
     * Runs the post-load setup on the UI thread: loads all POI markers, places the camera at the
     * main entrance on floor 1, loads the geofence and then either starts directions to the POI
     * extra or sets up the browse controls.
     */
    @Override
    public void onMapLoaded() {
        Log.e(TAG, "onMapLoaded");
        isMapLoaded = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Thread.sleep here blocks the UI thread for one second before the markers are
                // added.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curFloor = 1; // default start floor is 1st
                // loadPOIs creates each list on first use, so after these five calls elevators,
                // restrooms and stairs are non-null for the size log.
                loadPOIs(PlaceLocationType.Stairs);
                loadPOIs(PlaceLocationType.RestRoom);
                loadPOIs(PlaceLocationType.Elevator);
                loadPOIs(PlaceLocationType.Entrance);
                loadPOIs(PlaceLocationType.PatientServices);
                Log.e(TAG, "Elevators:" + elevators.size() + " restrooms:" + restrooms.size() + " stairs:" + stairs.size());
                // One retry after a further second covers entrance places that are not yet
                // readable; the result is then used without a null check.
                double[] coords = getEntrance(true);
                if (coords == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    coords = getEntrance(true);
                }
                LocationCoordinate location = new LocationCoordinate(coords[0],coords[1], CAMERA_ALTITUDE, true);
                mapFragment.getMapManager().setCameraLayer(floorPrefix + curFloor, false);
                mapFragment.getMapManager().setCamera(location, CAMERA_PITCH, 0);
                // isMapLoaded is set again here; onUpdateLocation needs the geofence read on this
                // line for its inside test.
                geoFence = LocationKit.getGeoFence();
                isMapLoaded = true;
                // Directions mode: the destination comes from the POI extra and the route starts
                // at the user location the map manager holds; appShowRoute falls back to an
                // entrance when that is null.
                if (GET_DIRECTIONS.equals(actionType)) {
                    destinationPoi = getIntent().getStringExtra(POI);
                    setupToolBar();
                    mapFragment.getMapManager().setNavigationEventListener(MapViewActivity.this);
                    appShowRoute(mapFragment.getMapManager().getUserLocation());

                } else {
                    // Browse mode: after a one-second delay the toolbar and voice button are
                    // hidden and the relocate and floor buttons get their handlers, all starting
                    // hidden.
                    mapFragment.getMapManager().showDetailedView(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.bottomToolbar).setVisibility(View.INVISIBLE);
                            ActionMenuItemView voiceBtn = (ActionMenuItemView) findViewById(R.id.voiceButton);
                            if(voiceBtn != null)voiceBtn.setVisibility(View.INVISIBLE);
                            final ImageView btn = (ImageView) findViewById(R.id.btnRelocateMode);
                            btn.setVisibility(View.INVISIBLE);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The relocate button is shown only by pauseNav when a blue
                                    // dot exists, so blueDotMarker is non-null here; clearing
                                    // changedSteps lets the camera follow fixes again.
                                    changedSteps = false;
                                    v.setVisibility(View.INVISIBLE);
                                    // just incase user dragged the blue dot away off-screen while paused
                                    mapFragment.getMapManager().animateMarkerTo(blueDotMarker, blueDotMarker.getLocation(), blueDotMarker.getLocation().getLayerIndex(), 0.5);
                                }
                            });
                            // The floor button starts with the first-floor icon and opens
                            // floorMenu on click.
                            final ImageView btnRightMenu= (ImageView) findViewById(R.id.btnRightMenu);
                            btnRightMenu.setImageDrawable(getResources().getDrawable(R.drawable.floor1));
                            btnRightMenu.bringToFront();
                            btnRightMenu.invalidate();
                            btnRightMenu.setVisibility(View.INVISIBLE);
                            btnRightMenu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    floorMenu(btnRightMenu);
                                }
                            });
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Builds a popup menu listing floors whose floorArray entry has a non-zero "heading", each
     * added with item ID and order equal to its index. Choosing a floor sets curFloor, shows that
     * floor of the venue and moves the camera to the floor's camera place. A floor index past
     * floorDisplayName throws, and the catch only logs it, so that floor is left out.
     */
    private void floorMenu(final ImageView btnRightMenu) {
         MapDao md = new MapDao(EvmetiaPlugin.mapId);
        PopupMenu floorsPm = new PopupMenu(this, btnRightMenu );
        // The title item takes order 0, the same order a basement entry gets, so the click handler
        // tells them apart by object identity.
        final MenuItem titleItem = floorsPm.getMenu().add(0,0,0,"Floors     X");
        int len = floorArray.length();
        for(int i = 0; i < len;i++) {
            try {
                JSONObject dobj = floorArray.getJSONObject(i);
                if(dobj.getInt("heading") != 0) floorsPm.getMenu().add(0, i, i, floorDisplayName[i]);
                Log.e(TAG,"item:"+dobj.getInt("heading")+":"+floorPrefix+i);
            } catch (Exception ex) {
                Log.e(TAG,"Error:"+ex.getMessage());
            }
        }
        floorsPm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int cIndex = item.getOrder();
                if(item == titleItem) return  true;
                // Order i maps back to floorArray index i and to curFloor i. The camera place
                // comes from floorArray[i]."camera". If that lookup fails, the main entrance is
                // used.
                curFloor = cIndex;
                MapDao md= new MapDao(EvmetiaPlugin.mapId);
                String name = mainEntrance;
                try {
                    JSONObject dobj = floorArray.getJSONObject(cIndex);
                    name = dobj.getString("camera");
                } catch (Exception ex) {
                    Log.e(TAG,"Error:"+ex.getMessage()+" :"+cIndex);
                }
                // The camera place must exist: getPlaceByMapId's result is used without a null
                // check.
                LocationCoordinate loc = md.getPlaceByMapId(name).getLocation();
                MapViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floorsPm.dismiss();
                        mapFragment.getMapManager().showBuilding(venue, floorPrefix+curFloor, false);
                        mapFragment.getMapManager().setCameraLayer(floorPrefix + String.valueOf(curFloor), false);
                        Log.e(TAG,"***Building:"+venue+" "+floorPrefix+curFloor+" :"+mapFragment.getMapManager().getActiveBuilding().getName());
                        mapFragment.getMapManager().setCamera(loc, -89,0);
                        // changedSteps is set before pauseNav so the "Navigation paused" toast is
                        // skipped while the icon, curFloor and the relocate button are still
                        // updated, and the camera then stays on the chosen floor instead of
                        // following fixes.
                        changedSteps = true;
                        pauseNav();
                    }
                });
                return true;
            }
        });
        floorsPm.show();
    }

    /**
     * Opens a full-screen list of the current route's steps; choosing a step jumps the map to it
     * and pauses navigation so later fixes do not pull the camera back. It needs appRoute to be
     * non-null.
     */
    private void appShowDirectionListDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupStepsView = inflater.inflate(R.layout.direction_steps_list, null);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the popup covers the window in both
        // directions.
        final PopupWindow pwSteps = new PopupWindow(popupStepsView, -1, -1);
        MapDao md = new MapDao(EvmetiaPlugin.mapId);
        final Button btnCancel = (Button) popupStepsView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwSteps.dismiss();
            }
        });
        // A tap on the popup's own background, outside the list, also closes it.
        popupStepsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwSteps.dismiss();
            }
        });

        ListView listRoute = (ListView) popupStepsView.findViewById(R.id.listViewRoute);

        InsideRouteDirectionStepsAdapter adapterSteps = new InsideRouteDirectionStepsAdapter(this, R.layout.item_directions_step, this.appRoute.getStepList());
        listRoute.setAdapter(adapterSteps);
        listRoute.setBackgroundColor(-1);//(Color.WHITE);
        listRoute.setCacheColorHint(0);
        listRoute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int instructionIndex, long l) {
                pwSteps.dismiss();
                appCurrentRouteStepIndex = instructionIndex;
                mapFragment.getMapManager().gotoRouteInstruction(appRoute, appCurrentRouteStepIndex, true);
                pauseNav();
            }
        });
        pwSteps.setFocusable(true);
        pwSteps.showAtLocation(mapInsideContainer, Gravity.CENTER, 0, 0);
    }

    /**
     * Moves the blue dot to the first position of the given route step, creating the marker on the
     * step's layer if it does not exist yet. A new marker's latitude, longitude and altitude are
     * overwritten from the step position right away, so the values it was built with do not
     * matter.
     */
    private void appSetBlueDotForStep(int step) {
        LocationCoordinate loc = appRoute.getStepList().get(step).getPositionList().get(0);
        loc.setUsingGeoCoordinates(false);
        int layerIndex = appRoute.getStepList().get(step).getLayerIndex();
        if (blueDotMarker == null) {
            LocationCoordinate appLoc = new LocationCoordinate(loc.getLongitude(), loc.getLatitude(), MARKER_ALTITUDE, loc.isUsingGeoCoordinates());
            blueDotMarker = new Marker(appLoc);
            blueDotMarker.setImageName("nav_route_blue_dot");
            mapFragment.getMapManager().addMarker(blueDotMarker, layerIndex);
        }
        blueDotMarker.getLocation().setLongitude(loc.getLongitude());
        blueDotMarker.getLocation().setLatitude(loc.getLatitude());
        blueDotMarker.getLocation().setAltitude(MARKER_ALTITUDE);
        // The marker animates only when it stays on the same layer as the last call; on a layer
        // change, and on the first call when appRouteLayerIndex is -1, it is placed directly.
        if (appRouteLayerIndex == layerIndex) { // must be same layer to animate
            mapFragment.getMapManager().animateMarkerTo(blueDotMarker, blueDotMarker.getLocation(), layerIndex, 0.5);
        } else {
            mapFragment.getMapManager().setMarkerPosition(blueDotMarker, blueDotMarker.getLocation(), layerIndex);
        }
        appRouteLayerIndex = layerIndex;
    }

    /**
     * Makes the inside-map container visible and shows the fragment with a fade.
     */
    private void showInsideMap() {

        mapInsideContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in,
                android.R.animator.fade_out);
        ft.show(mapFragment);
        ft.commit();
    }

    /**
     * Routes from a place's local location looked up by map ID; a null ID gives a null start, so
     * appShowRoute falls back to an entrance. The place must exist, because its location is read
     * without a null check.
     */
    private void appShowRouteMapId(String mapId) {
        LocationCoordinate geoStart = null;
        if (mapId != null) {
            MapDao md = new MapDao(EvmetiaPlugin.mapId);
            Place place = md.getPlaceByMapId(mapId);
            geoStart = place.getLocation();
        }
        appShowRoute(geoStart);
    }

    /**
     * Draws a route from geostart to destinationPoi on the UI thread; drawRoute answers through
     * onRouteCalculated or onRouteNotCalculated. A null start means no real position is known, so
     * the route starts at the entrance from getEntrance, and the camera and curFloor move to that
     * entrance. An unknown destination shows a dialog whose OK closes the map.
     */
    private void appShowRoute(LocationCoordinate geostart) {
        Log.e(TAG,"appShowRoute location:"+ geostart+" dest:"+destinationPoi);
        // A null destination, possible when the POI extra is missing, draws nothing.
        if(destinationPoi == null) return;
        final LocationCoordinate geoStart = geostart;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LocationCoordinate start = geoStart;
                if(geoStart == null) {
                    double[] coords;
                    hasRealStart = false;
                    coords = getEntrance(false);
                    if (coords == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        coords = getEntrance(false);
                    }
                    LocationCoordinate loc = new LocationCoordinate(coords[0],coords[1], coords[2], false);
                    start = loc;
                    // The floor follows from the entrance altitude as in loadPOIs: altitude 10
                    // gives 10 / 5.0 = 2, plus one, so floor 3.
                    curFloor = (int)(coords[2]/5.0);
                    curFloor++;
                    mapFragment.getMapManager().setCameraLayer(floorPrefix + curFloor, false);
                    mapFragment.getMapManager().setCamera(loc, -89.0, 0.0);
                }
                // Any earlier route is cleared first so only one route is drawn; this is the path
                // by which onUserOffRoute and the first indoor fix replace a route.
                if (appRoute != null) {
                    mapFragment.getMapManager().clearRoute();
                }
                Place dest = new MapDao(EvmetiaPlugin.mapId).getPlaceByMapId(destinationPoi);
                if(dest == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapViewActivity.this);
                    builder.setMessage("Unable to find route!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            closeMap();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    mapFragment.getMapManager().setPlaceName(destinationPoi, dest.getName());
                    Log.e(TAG,"Dest:"+dest.getName());
                    Log.e(TAG,"start:"+start.getDetails());
                    // A new Route object is built every time, so step lists and indexes from the
                    // previous route are not reused.
                    appRoute = new Route();
                    appRoute.setStartLocation(start);
                    appRoute.setDestination(dest);
                    mapFragment.getMapManager().drawRoute(appRoute);
                }
            }
        });
    }

    /**
     * Asks the user whether to recalculate or cancel once the map reports them off route. It is
     * ignored until hasRealStart, because a route drawn from an entrance is not expected to match
     * the user's position.
     */
    @Override
    public void onUserOffRoute(boolean shouldRecalculate) {
        if(!hasRealStart) return;
        Log.e(TAG, "onUserOffroute:" + shouldRecalculate);
        Log.e(TAG, "getOffrouteDistanceThreshold:" + mapFragment.getMapManager().getOffrouteDistanceThreshold());
        Log.e(TAG, "getOffrouteDistanceTimeThreshold:" + mapFragment.getMapManager().getOffrouteDistanceTimeThreshold());
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Re-Calculate Route", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LocationCoordinate start = mapFragment.getMapManager().getUserLocation();
                appShowRoute(start);
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel Navigation", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeMap();
            }
        });

        if (shouldRecalculate) {
            alert.setMessage("You seem to be on the wrong floor.");
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "I am in an Elevator", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            alert.setMessage("You seem to have gone off the route.");
        }

        alert.show();
        // Centering buttons; the views exist only after show()

        Button btnRecalc = (Button) alert.findViewById(android.R.id.button1);
        btnRecalc.setGravity(Gravity.CENTER_HORIZONTAL);
        Button btnCancel = (Button) alert.findViewById(android.R.id.button2);
        btnCancel.setGravity(Gravity.CENTER_HORIZONTAL);
        Button btnInElevator = (Button) alert.findViewById(android.R.id.button3);
        btnInElevator.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView alertMsg = (TextView) alert.findViewById(android.R.id.message);
        alertMsg.setGravity(Gravity.CENTER);
    }

    /**
     * Starts a freshly drawn route at step 0 and unpauses, sets the last-instruction and off-route
     * thresholds, then wires the panel's next and previous buttons. Three delays follow: the map
     * goes to step 0 after 500 ms, the panel and "Show Steps" button appear after 500 ms, and for
     * entrance-start routes the first instruction is spoken after 2500 ms.
     */
    @Override
    public void onRouteCalculated() {
        Log.e(TAG, "Route calculated");
        appCurrentRouteStepIndex = 0;
        changedSteps = false;
        // Units are those of the map manager's setters; the values are applied again on each
        // route.
        mapFragment.getMapManager().setLastInstructionThreshold(5);
        mapFragment.getMapManager().setOffrouteDistanceThreshold(12);
        mapFragment.getMapManager().setOffrouteDistanceTimeThreshold(10000);
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        mapFragment.getMapManager().gotoRouteInstruction(appRoute, 0, true);
                    }
                }, 500);
        // Show First Instruction
        MapViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ImageView btnRightMenu = (ImageView) findViewById(R.id.btnRightMenu);
                final View layoutMapRouteInstructionInfo = findViewById(R.id.layoutMapRouteInstructionInfo);
                // Each step button pauses navigation before moving, so fixes do not pull the
                // camera back to the user. The bounds keep the index in range: with four steps,
                // next does nothing at index 3 and previous does nothing at index 0.
                findViewById(R.id.viewMapRouteInstructionNext).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appCurrentRouteStepIndex < appRoute.getStepList().size() - 1) {
                            pauseNav();
                            appCurrentRouteStepIndex++;
                            mapFragment.getMapManager().gotoRouteInstruction(appRoute, appCurrentRouteStepIndex, false);
                        }
                    }
                });
                findViewById(R.id.viewMapRouteInstructionPrev).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appCurrentRouteStepIndex > 0) {
                            pauseNav();
                            appCurrentRouteStepIndex--;
                            mapFragment.getMapManager().gotoRouteInstruction(appRoute, appCurrentRouteStepIndex, false);
                        }
                    }
                });
                // Shown after a delay so the voice button view exists in the action bar; the floor
                // button is hidden while the instruction panel is shown.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                final ActionMenuItemView voiceBtn = (ActionMenuItemView) findViewById(R.id.voiceButton);
                                voiceBtn.setTitle("Show Steps");
                                voiceBtn.bringToFront();
                                voiceBtn.invalidate();
                                voiceBtn.setVisibility(View.VISIBLE);
                                btnRightMenu.setVisibility(View.INVISIBLE);
                                layoutMapRouteInstructionInfo.bringToFront();
                                layoutMapRouteInstructionInfo.invalidate();
                                layoutMapRouteInstructionInfo.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                // onRouteInstructionDisplay does not speak step 0 without a real start, so for an
                // entrance-start route the current step is spoken here instead.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (!hasRealStart) {
                                    RouteStep step = appRoute.getStepList().get(appCurrentRouteStepIndex);
                                    speakInstructions(step.getInstruction());
                                }
                            }
                        }, 2500);
            }
        });
    }

    /**
     * Speaks text only when it is non-empty, the SDK speech helper is available and the user has
     * not muted instructions.
     */
    private void speakInstructions(String text) {
        SpeechHelper speaker = EvmetiaSdk.getSpeechHelper();
        if (!TextUtils.isEmpty(text) && speaker.isAvailable() && sayInstructions) {
            speaker.speak(text);
        }
    }

    /**
     * Rebinds the previous-step button like onRouteCalculated does, and in browse mode also
     * refreshes the panel directly through onRouteInstructionDisplay.
     */
    public void prevroute() {
        findViewById(R.id.viewMapRouteInstructionPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appCurrentRouteStepIndex > 0) {
                    pauseNav();
                    appCurrentRouteStepIndex--;
                    mapFragment.getMapManager().gotoRouteInstruction(appRoute, appCurrentRouteStepIndex, false);
                    if (!GET_DIRECTIONS.equals(actionType)) onRouteInstructionDisplay(appCurrentRouteStepIndex);
                }
            }
        });
    }

    /**
     * Rebinds the next-step button; the index never goes past the last step, and in browse mode
     * the panel is refreshed directly.
     */
    public void nextroute() {
        findViewById(R.id.viewMapRouteInstructionNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appCurrentRouteStepIndex < appRoute.getStepList().size() - 1) {
                    pauseNav();
                    appCurrentRouteStepIndex++;
                    mapFragment.getMapManager().gotoRouteInstruction(appRoute, appCurrentRouteStepIndex, false);
                    if (!GET_DIRECTIONS.equals(actionType)) onRouteInstructionDisplay(appCurrentRouteStepIndex);
                }
            }
        });
    }

    /**
     * Marks that no step is current and hides the instruction panel.
     */
    @Override
    public void onRouteNotCalculated() {
        Log.e(TAG, "Route NOT calculated");
        appCurrentRouteStepIndex = -1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Unable to calculate route");
                findViewById(R.id.layoutMapRouteInstructionInfo).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes index the current step and refreshes the instruction panel: text, maneuver icon, "STEP
     * n OF m" count, brief, and the enabled or greyed arrow images. Step 0 is spoken only once a
     * real start exists; the last step speaks "you have arrived" instead of its instruction.
     */
    @Override
    public void onRouteInstructionDisplay(int index) {
        Log.e(TAG, "Instruction #" + index);
        appCurrentRouteStepIndex = index;
        // Show Instruction General Information
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RouteStep step = appRoute.getStepList().get(appCurrentRouteStepIndex);
                if (index > 0 || hasRealStart) {
                    if(appCurrentRouteStepIndex == appRoute.getStepList().size() - 1){
                        speakInstructions("you have arrived");
                    }else {
                        speakInstructions(step.getInstruction());
                    }
                }
                TextView txtMapRouteInstructionText = (TextView) findViewById(com.evmetia.medinav3.R.id.txtMapRouteInstructionText);
                txtMapRouteInstructionText.setText(step.getInstruction() + ".");
                ImageView btnMapRouteNext = (ImageView) findViewById(R.id.btnMapRouteNext);
                ImageView btnMapRoutePrev = (ImageView) findViewById(R.id.btnMapRoutePrev);
                ImageView directionSign = (ImageView) findViewById(R.id.imgInsideDirectionsItemStepSign);
                // A maneuver that has no entry in signs, or is null, falls back to 0, which clears
                // the icon.
                int signId = signs.containsKey(step.getManeuver()) ? signs.get(step.getManeuver()) : 0;
                if (signId == 0)
                    directionSign.setImageDrawable(null);
                else
                    directionSign.setImageDrawable(getResources().getDrawable(signId));

                TextView txtMapRouteInstructionNote = (TextView) findViewById(R.id.txtInstuctionCount);
                // The count is 1-based: index 2 of a 5-step route shows "STEP 3 OF 5".
                txtMapRouteInstructionNote.setText("STEP " + (index + 1) + " OF " + appRoute.getStepList().size());
                TextView txtMapRouteInstructionType = (TextView) findViewById(R.id.txtMapRouteInstructionType);
                // On the last step the brief is hidden and the next arrow is greyed; on other
                // steps the previous arrow is greyed only at step 0.
                if (appCurrentRouteStepIndex == appRoute.getStepList().size() - 1) {
                    txtMapRouteInstructionType.setVisibility(View.GONE);
                    btnMapRouteNext.setImageDrawable(getResources().getDrawable(R.drawable.nav_next_arrow_na));
                    btnMapRoutePrev.setImageDrawable(getResources().getDrawable(R.drawable.nav_prev_arrow));

                } else {
                    txtMapRouteInstructionType.setVisibility(View.VISIBLE);
                    txtMapRouteInstructionType.setText(step.getBrief());

                    btnMapRouteNext.setImageDrawable(getResources().getDrawable(R.drawable.nav_next_arrow));
                    btnMapRoutePrev.setImageDrawable(getResources().getDrawable((appCurrentRouteStepIndex == 0) ?
                            R.drawable.nav_prev_arrow_na : R.drawable.nav_prev_arrow));

                }
            }
        });
    }

    /**
     * Filters incoming fixes and passes the ones that pass to the directions or browse handler. A
     * fix is used only after the map is loaded, when its provider name is non-empty and neither
     * "network" nor "gps" (case ignored), when it lies inside one of the geofence areas and when
     * it has an altitude.
     */
    @Override
    public void onUpdateLocation(LocationCoordinate coordinate) {
        Log.e(TAG, "********* LocationCoordinate( "+coordinate.getProviderName()+" "+coordinate);
        boolean inLocation = false;
        if (!isMapLoaded) return;
        if (!TextUtils.isEmpty(coordinate.getProviderName()) && !"network".equalsIgnoreCase(coordinate.getProviderName()) &&
                !"gps".equalsIgnoreCase(coordinate.getProviderName())) {
            inLocation = GeoHelper.isLocationInsideAreaList(coordinate.getLatitude(), coordinate.getLongitude(), geoFence);
            if(inLocation || inLocation && "NAOSDK".equals(coordinate.getProviderName())) {
                Log.e(TAG, "new LocationCoordinate( " + coordinate.getLatitude() + "," + coordinate.getLongitude() + "),");
                if (coordinate.hasAltitude()) {
                    // The layer index is taken from the fix's position before the handlers run and
                    // is used for the camera target.
                    int mapIndex = mapFragment.getMapManager().getLayerIndexFromPosition(coordinate);
                    // Any exception from a handler is logged and that fix is dropped; the next fix
                    // is handled as normal.
                    try {
                        if (GET_DIRECTIONS.equals(actionType)) {
                            onUpdateDirectionsLocation(coordinate, inLocation, mapIndex);
                        } else {
                            onUpdateBrowseLocation(coordinate, inLocation, mapIndex);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG,"***********/n Failed update:" + actionType + "\n****************");
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Moves the blue dot and, unless paused, the camera to a fix in browse mode, creating the
     * marker on the first fix. It runs on the UI thread and records the fix as previousLocation
     * for the next heading.
     */
    private void onUpdateBrowseLocation(final LocationCoordinate coordinate, final boolean inLocation, final int mapIndex ){
        final IndoorMapManager mapMgr = mapFragment.getMapManager();
        MapViewActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!changedSteps) mapMgr.updateLayerIndex(coordinate);  // don't fetch a new level if browser user has dragged blue dot
                mapMgr.setUserLocation(coordinate);
                // The marker uses a copy with altitude 1, so the user location given to the map
                // keeps the real altitude.
                LocationCoordinate loc = new LocationCoordinate(coordinate);
                loc.setAltitude(1);
                boolean addInside = false; // true when the marker was just created
                if (blueDotMarker == null) {
                    addInside = true;
                    blueDotMarker = new Marker(loc);
                    blueDotMarker.setImageName("nav_route_blue_dot");
                    mapMgr.addMarker(blueDotMarker, loc.getLayerIndex());
                }
                Log.e(TAG, "blueDotLocation: " + loc.getDetails() + "  isInside:" + inLocation +" hasRealStart:"+hasRealStart);
                // When not paused, a new marker or a layer change places the marker directly;
                // otherwise a fix on the same layer animates it, even while paused. A paused fix
                // on a different layer leaves the marker where it is.
                if (!changedSteps && (addInside || blueDotMarker.getLocation().getLayerIndex() != loc.getLayerIndex() )) {
                    mapMgr.setMarkerPosition(blueDotMarker, loc, loc.getLayerIndex());
                } else if (blueDotMarker.getLocation().getLayerIndex() == loc.getLayerIndex()){
                    mapMgr.animateMarkerTo(blueDotMarker, loc, loc.getLayerIndex(), 0.5);
                }
                // The heading comes from the last two fixes when a previous one exists, otherwise
                // the current camera heading is kept.
                double heading = mapFragment.getMapManager().getCameraHeading();
                if (previousLocation != null)
                    heading = MathHelper.computeHeading(previousLocation, coordinate);
                LocationCoordinate cameraPosition = new LocationCoordinate(coordinate.getLatitude(), coordinate.getLongitude(), CAMERA_ALTITUDE, true);
                cameraPosition.setLayerIndex(mapIndex);
                // The first fix shows the venue on the remembered floor and points the camera at
                // the user whether or not navigation is paused.
                if (addInside) {
                    mapFragment.getMapManager().showBuilding(venue, floorPrefix+curFloor, false);
                    mapMgr.animateCameraTo(cameraPosition, coordinate.getLayerIndex());
                    mapMgr.setCamera(cameraPosition, CAMERA_PITCH, heading);
                } else if (!changedSteps) {
                    double distance = mapMgr.getUserLocationDistanceFromCamera();
                    if (distance > 15) {
                        mapMgr.animateCameraTo(cameraPosition, coordinate.getLayerIndex(), CAMERA_PITCH, heading);
                    } else {
                        mapMgr.animateCameraTo(blueDotMarker.getLocation(), blueDotMarker.getLocation().getLayerIndex());
                    }
                }
                previousLocation = coordinate;

            }
        });
    }

    /**
     * Handles a fix in directions mode on the UI thread: moves the blue dot, restarts the route
     * from the first indoor fix, moves the camera unless paused and advances route progress. Fixes
     * arriving before a route exists, before the map is loaded or before elevator markers are
     * loaded are only logged.
     */
    private void onUpdateDirectionsLocation(final LocationCoordinate coordinate, final boolean inLocation, final int mapIndex ){
        final IndoorMapManager mapMgr = mapFragment.getMapManager();
        if(appRoute != null && coordinate != null && isMapLoaded && mapMgr != null) {
            // elevators is filled by loadPOIs in onMapLoaded, so this check waits until the
            // markers have been added.
            if(elevators != null && elevators.size() != 0) {
                MapViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Nothing is done while the map container is hidden, and fixes without a
                        // layer index after updateLayerIndex are skipped.
                        if (mapInsideContainer.getVisibility() != View.VISIBLE) return;
                        if(!changedSteps) mapMgr.updateLayerIndex(coordinate);  // don't fetch a new level if browser user has dragged blue dot
                        if(coordinate.hasLayerIndex()) {
                            mapMgr.setUserLocation(coordinate);
                            LocationCoordinate loc = new LocationCoordinate(coordinate);
                            loc.setAltitude(1);
                            boolean addInside = false; // true when the marker was just created
                            if (blueDotMarker == null) {
                                blueDotMarker = new Marker(loc);
                                blueDotMarker.setImageName("nav_route_blue_dot");
                                mapMgr.addMarker(blueDotMarker, loc.getLayerIndex());
                                addInside = true;
                            }
                            Log.e(TAG, "blueDotLocation: " + loc.getDetails() + "  isInside:" + inLocation +" hasRealStart:"+hasRealStart);
                            if (!hasRealStart && "NAOSDK".equals(coordinate.getProviderName())) { // first indoor position becomes the route start
                                appShowRoute(coordinate);
                                hasRealStart = true;
                            }
                            // Unlike browse mode, the marker moves even while paused: directly on
                            // creation or a layer change, animated otherwise.
                            if (addInside || blueDotMarker.getLocation().getLayerIndex() != loc.getLayerIndex()) {
                                mapMgr.setMarkerPosition(blueDotMarker, loc, loc.getLayerIndex());
                            } else {
                                mapMgr.animateMarkerTo(blueDotMarker, loc, loc.getLayerIndex(), 0.5);
                            }
                            double heading = mapFragment.getMapManager().getCameraHeading();
                            if (previousLocation != null)
                                heading = mapMgr.computeHeading(previousLocation, coordinate);
                            LocationCoordinate cameraPosition = new LocationCoordinate(coordinate.getLatitude(), coordinate.getLongitude(), CAMERA_ALTITUDE, true);
                            cameraPosition.setLayerIndex(mapIndex);
                            Log.e(TAG, "cameraPosition details: " + cameraPosition.getDetails());
                            if (addInside) {
                                mapMgr.setCameraLayer(floorPrefix + curFloor, false);
                                mapMgr.setCamera(cameraPosition, CAMERA_PITCH, heading);
                            } else if (!changedSteps) {
                                double distance = mapMgr.getUserLocationDistanceFromCamera();
                                if (distance > 15) {
                                    mapMgr.animateCameraTo(cameraPosition, coordinate.getLayerIndex(), CAMERA_PITCH, heading);
                                } else {
                                    mapMgr.animateCameraTo(blueDotMarker.getLocation(), blueDotMarker.getLocation().getLayerIndex(), CAMERA_PITCH, mapMgr.getCameraHeading());
                                }
                                // Route progress is sent only for routes that start from a real
                                // fix, so a route drawn from an entrance does not report the user
                                // off route.
                                if(appRoute != null && hasRealStart) {
                                    int result = mapMgr.updateRouteNavigation(appRoute, appCurrentRouteStepIndex, true);
                                    Log.e(TAG,"updated Route:"+result);
                                }
                            }
                            // Only NAOSDK fixes become previousLocation, so the heading is always
                            // computed from the last NAOSDK fix.
                            if ("NAOSDK".equals(coordinate.getProviderName())) previousLocation = coordinate;
                        }
                    }
                });
                return;
            }
        }
        Log.e(TAG, "onUpdateLocation premature:" + coordinate.getDetails());
    }

    /**
     * True only when Google Play services report SUCCESS for this device.
     */
    private boolean isGooglePlayServiceAvailable() {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int errorResult = googleApiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        return errorResult == ConnectionResult.SUCCESS;
    }

    /**
     * Only logs whether the provider now reports an inside or outside location.
     */
    @Override
    public void onLocationTypeChange(boolean inside) {
        String message = "Location changed to: " + (inside ? "INSIDE" : "OUTSIDE");
        Log.d(TAG, message);
    }


    /**
     * Zone proximity changes are received through RegionListener and ignored.
     */
    @Override
    public void onRegionZoneProximityChange(RegionZone zone) {
    }

    /**
     * Stops any speech in progress and, after 100 ms, finishes with RESULT_OK. It also sets
     * hasRealStart, so off-route alerts that arrive before the activity finishes are no longer
     * skipped.
     */
    private void closeMap() {
        hasRealStart = true;
        final SpeechHelper speaker = EvmetiaSdk.getSpeechHelper();
        if (speaker.isAvailable() && speaker.isSpeaking()) {
            speaker.stop();
        }
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }
                }, 100);

    }

    /**
     * Loading progress is received through MapEventListener and ignored; onStart only shows a
     * "Loading..." toast.
     */
    @Override
    public void onMapLoadingProgress(int i, String s) {

    }
}
