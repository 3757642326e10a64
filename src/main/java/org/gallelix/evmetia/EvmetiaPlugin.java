/*
 * Bridges JavaScript calls from a Cordova app to the indoor-map SDK. execute turns an action name
 * into a numbered case and stores the caller's CallbackContext in closeCallbackContext. Each case
 * then either answers at once or starts an activity, and onActivityResult later turns that
 * activity's result into success or error. initialize stores the static mapId, initializes the
 * SDK, starts location tracking and launches StepsActivity. showLocation and getDirections launch
 * MapViewActivity with coordinates and the options saved by setOptions, and getPOIs returns the
 * map's places as JSON. SDK work runs through startAsync on a fresh thread.
 */
package org.gallelix.evmetia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.util.Log;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvmetiaPlugin extends CordovaPlugin {
    private static final String TAG = EvmetiaPlugin.class.getName();
	/**
	 * Static and package-visible, so other classes in this package can set it. Every execute call
	 * clears it, so only a value set after the latest call is sent back when StepsActivity returns
	 * with request code 2.
	 */
	static JSONArray steps = null;
	/**
	 * Parsed from the first argument of initialize and of getPOIs. StepsActivity reads it when it
	 * loads the map, so the value from the most recent of those calls is the map shown.
	 */
	static int mapId;
	/**
     * Additional options for view
     */
    private static JSONObject mapOptions = new JSONObject();
    /**
     * Variable to check if all necessary permissions for work have been granted
     */
    private boolean mPermissionsGranted = false;
    /**
     * Set of required permissions
     */
    private static HashSet<String> mPermissionsRequired = new HashSet<>();
    private static String[] mPermissionsRequested = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
	static {
		
		mPermissionsRequired.add(Manifest.permission.BLUETOOTH);
	}
	/** Callback registered with plugin*/
	private CallbackContext closeCallbackContext;
	
	
	
	/**
	 * Initializes the SDK asynchronously with the application context and reports a failure or
	 * exception through callback. The success path sends nothing to callback here: the reply comes
	 * later from onActivityResult with request code 2, through closeCallbackContext. execute set
	 * that field to this same callback unless a later call has replaced it.
	 */
	protected void doInitialize(final CallbackContext callback) {
		
		Context appCtx = this.cordova.getActivity().getApplicationContext();
		EvmetiaSdk.getInstance().setEnvironment(Environment.DEV);
		EvmetiaSdk.getInstance().initAsync(appCtx, "YOUR_EVMETIA_APP_ID", new EvmetiaSdk.SdkInitCallback() {
			@Override
			public void onSuccess() {
				// Tracking is started on the UI thread. An exception from it is only logged, and
				// startAsync below does not wait for this runnable, so StepsActivity is launched
				// either way.
				EvmetiaPlugin.this.cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(LocationKit.getLocationProvider() != null)
                                LocationKit.getLocationProvider().startTracking();
                        } catch (Exception ex) {
							Log.d(TAG, "SDK Threw exception while startTracking()", ex);
						}
					}
				});	
				startAsync(noUIMapCallBack(appCtx));
			}

			@Override
			public void onFail(int code) {
				Log.d(TAG, "SDK failed initialization");
				callback.error("Failed!");
			}

			@Override
			public void onException(Throwable ex) {
				System.out.println("throwable:" + ex.getMessage());
				Log.d(TAG, "SDK Threw exception");
				Log.e(TAG, String.valueOf(ex.getMessage()));
				callback.error("Threw:" + ex.getMessage());
			}
		});
	}

	/**
	 * Captures the current closeCallbackContext for error reporting. On a worker thread it then
	 * builds a MapViewActivity intent carrying action, coordinates, the POI (null when not given)
	 * and every setOptions entry. The activity starts with request code 1, so onActivityResult
	 * answers the JavaScript call.
	 */
	private void startMainActivity(final String action, final String lat, final String lng, final String poi) {
		final CallbackContext callback = this.closeCallbackContext;
		startAsync(new SdkStartCallback() {
			@Override
			public void onSuccess() {
				Context context = EvmetiaPlugin.this.cordova.getActivity().getApplicationContext();
				Intent intent = new Intent(context, MapViewActivity.class);
				intent.putExtra(MapViewActivity.ACTION, action);
				intent.putExtra(MapViewActivity.LAT, lat);
				intent.putExtra(MapViewActivity.LNG, lng);
				intent.putExtra(MapViewActivity.POI, poi);
				intent = setOptionExtras(intent);
				
				EvmetiaPlugin.this.cordova.startActivityForResult(EvmetiaPlugin.this, intent, 1);
				
			}
			@Override
			public void onFail(int code) {	
				Log.d(TAG, "SDK action failed ");
				callback.error("failed");
			}

			@Override
			public void onException(Throwable ex) {
				System.out.println("throwable:" + ex.getMessage());
				Log.d(TAG, "SDK Threw exception");
				Log.e(TAG, String.valueOf(ex.getMessage()));
				callback.error("failed:exception");
			}
		});
	}
	
	
	/**
	 * Returns true for the five known actions and false for any other name, which Cordova treats
	 * as an unrecognized action. Each call overwrites closeCallbackContext and clears steps, so a
	 * pending activity result goes to the newest caller.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException {
		String last_poi = null;
		this.closeCallbackContext =  callback;
		EvmetiaPlugin.steps = null;
		Log.e(TAG,"execute:"+action);
		
		// Mapping: initialize is 0, showLocation 1, getDirections 2, getPOIs 3 and setOptions 4.
		// Any other name keeps -1, matches no case and reaches return false.
		int options = -1;
		if (action.equals("initialize")) {
            options = 0;
        }
		else  	if (action.equals("getDirections")) {
            options = 2;
        }
		else  	if (action.equals("showLocation")) {
            options = 1;
        }
		else  	if (action.equals("getPOIs")) {
            options = 3;
        }
		else  	if (action.equals("setOptions")) {
            options = 4;
        }
	
        switch (options) {
		case 0: {
		    // initialize
			try {
					// Throws if the first argument is not a numeric string. The exception is logged
					// and reported to the JavaScript callback.
					String mapId = (String) args.get(0);
					EvmetiaPlugin.mapId = Integer.parseInt(mapId);
					Log.e(TAG,"initializing");
					// Returns before SDK initialization finishes; the outcome arrives later
					// through the SDK callbacks.
					this.doInitialize(callback);
			 
							
				} catch (Exception e) {
					Log.e(TAG,"Error:"+e.getMessage());
					callback.error("Error:"+e.getMessage());
				}

				return true;
			}
			case 1:
			case 2: {
				// String.valueOf accepts a number or a string, so 40.7 and "40.7" both become
				// "40.7".
				String lat = String.valueOf(args.get(0));
				String lng = String.valueOf(args.get(1));
	
				// The third argument is optional. When present it must be a string, or the cast
				// throws ClassCastException out of execute.
				if (args.length() > 2) last_poi = (String) args.get(2);
				Log.e(TAG,"show / get directions");
				
				startMainActivity(action, lat, lng, last_poi);
				return true;
			}
			case 3: {
				
				
				// The place list is built on a worker thread, and args is read there after execute
				// has already returned true.
				startAsync(new SdkStartCallback() {
					@Override
					public void onSuccess() {
						Log.e(TAG,"get Poi");
					    JSONArray retval = new JSONArray();

					    try {
					        EvmetiaSdk.getInstance().getMapListForProvider("VISIOGLOBE");
					        String mapIdStr = (String) args.get(0);
					        // Overwrites the shared mapId, so a later StepsActivity load also uses
					        // this map.
					        mapId =Integer.parseInt(mapIdStr);
					 
					        Log.e(TAG,"Default mapID:"+mapId );
					        // Each place becomes one JSON object with its name, floor, map id and
					        // coordinates. A map with no places yields an empty array, which is
					        // still sent as success.
					        for (Place place : new MapDao(mapId).getPlaces()) {
					            JSONObject poi = new JSONObject();
					            poi.put("poi",place.getName());
					            poi.put("floor",place.getFloorID());
					            poi.put("mapid",place.getMapID());
					            // Coordinates are formatted to six decimals, for example
					            // 40.7128000 becomes "40.712800". String.format uses the US
					            // locale, so the decimal separator is always a dot.
					            poi.put("longitude", String.format(Locale.US, "%.6f", place.getLocation().getLongitude()));
					            poi.put("latitude", String.format(Locale.US, "%.6f", place.getLocation().getLatitude()));
					            retval.put(poi);
					        }
					    } catch (Exception ex) {
					    	Log.e(TAG,  String.valueOf(ex.getMessage()));
					    	callback.error("Error:" + ex.getMessage());
					    	return;
					    }
					    
					    // Reached only when the whole list was read.
					    callback.success(retval);

					}
					@Override
					public void onFail(int code) {
						Log.d(TAG, "SDK action failed ");
					}

					@Override
					public void onException(Throwable ex) {
						System.out.println("throwable:" + ex.getMessage());
						Log.d(TAG, "SDK Threw exception");
						Log.e(TAG, String.valueOf(ex.getMessage()));
					}
				});	

				return true;
			}
			case 4: {
				// getJSONObject throws JSONException when the first argument is not an object, and
				// that exception propagates out of execute.
				JSONObject options_object = args.getJSONObject(0);
				Log.e(TAG,"Options:"+ options_object.toString());
				// Replaces any earlier options instead of merging them; the same object is echoed
				// back to the caller.
				mapOptions = options_object;
		
				callback.success(options_object);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * On a worker thread it starts StepsActivity with request code 2, with CLEAR_TOP so an
	 * existing instance in the task has the activities above it cleared. The failure paths read
	 * closeCallbackContext when they run, not when this callback is built.
	 */
	private SdkStartCallback noUIMapCallBack(final Context appCtx) {
			return new SdkStartCallback() {
				@Override
				public void onSuccess() {		
					Log.e(TAG,"calling No UI Map");
					Intent intent = new Intent(appCtx, StepsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					EvmetiaPlugin.this.cordova.startActivityForResult(EvmetiaPlugin.this,intent, 2);
				}
	
				@Override
				public void onFail(int code) {	
					Log.d(TAG, "SDK action failed ");
					EvmetiaPlugin.this.closeCallbackContext.error ("failed");
				}
	
				@Override
				public void onException(Throwable ex) {
					System.out.println("throwable:" + ex.getMessage());
					Log.d(TAG, "SDK Threw exception");
					Log.e(TAG, String.valueOf(ex.getMessage()));
					EvmetiaPlugin.this.closeCallbackContext.error ("failed:exception");
				}
			};
	}
	
	/**
     * Set additional options
     *
     * @param intent intent for set options
     * @return intent with settled options
     */
    private Intent setOptionExtras(Intent intent) {
        // Each option is added as a String extra under its own key, and getString turns non-string
        // values into text, so {"zoom": 18} becomes the extra zoom="18". If reading fails, the
        // exception is logged, the extras copied so far stay on the intent and the intent is still
        // returned.
        try {
            Iterator<String> iterator = mapOptions.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                intent.putExtra(key, mapOptions.getString(key));
            }
        } catch (Exception ex) {
        	Log.e(TAG, "MapOptions Failed:"+ex.toString());
        }
        return intent;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		 // With no callback stored by execute there is nobody to answer.
		 if (this.closeCallbackContext == null) {
	            return;
	        }
	
		 // Request code 1 is MapViewActivity, started by startMainActivity.
		 if (requestCode == 1) {
			 Log.e(TAG,"RequestCode:1");
			    	
			 switch (resultCode) {
			 case Activity.RESULT_OK: {
					Log.e(TAG,"RESULT_OK:1");
			        this.closeCallbackContext.success("done");
				}
			    break;
			    	
			    case Activity.RESULT_CANCELED: {
			    	this.closeCallbackContext.error("cancelled");
			    }
		        break;
			        
		        default: {
		        	this.closeCallbackContext.error("Unknown error");
		        }	
			 }
		 }
		 else if (requestCode == 2) {

			
			 // Request code 2 is StepsActivity, started after initialize. It answers with steps
			 // when those are set, else "done"; any other request code is ignored.
			 switch (resultCode) {
			 case Activity.RESULT_OK: {
					
					if(steps != null)
						this.closeCallbackContext.success(steps);
					else
						this.closeCallbackContext.success("done");
				}
			    break;
			    	
			    case Activity.RESULT_CANCELED: {
			    	this.closeCallbackContext.error("cancelled");
			    }
		        break;
			        
		        default: {
		        	this.closeCallbackContext.error("Unknown error");
		        }	
			 }
		 }
	}
	/**
     * Runs the callback on a separate HandlerThread.
     */
    public void startAsync(final SdkStartCallback callback) {
        android.util.Log.d(TAG, "EvmetiaSdk.startAsync");

        (new HandlerThread("sdkStartThread") {
            @Override
            public void run() {
                try {
                    if (callback != null)
                        callback.onSuccess();
                } catch (Exception ex) {
                    if (callback != null)
                        callback.onException(ex);
                }
            }
        }).start();
    }
    
  
}
