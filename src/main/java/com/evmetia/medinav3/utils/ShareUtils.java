/*
 * Offers two ways to share: a system chooser carrying a plain-text app invitation, and a
 * route-share request built from markers and a route direction. shareRoute fills two parallel
 * parameter maps and picks the source and destination names from the direction. It then posts the
 * Base64 form of one map and the MD5 digest of the other through a web task that carries the
 * caller's callback. Every route-share request goes to the single base URI held in this class.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.reports.dao.ReportsDao;
import com.evmetia.medinav3.data.reports.model.WebTask;
import com.evmetia.sdk.map.model.Marker;

import java.util.HashMap;

public class ShareUtils {

    private static final String TAG = "ShareUtils";

    /**
     * Returned by SendEmailTask.getUri, so it is the endpoint for every route-share request.
     */
    private static final String APP_HOSPITAL_BASE_URL = "https://share-api.example";
    private static final String APP_HOSPITAL_API_PASSKEY = "YOUR_API_PASSKEY";

    private ShareUtils() {
    }

    /**
     * <p>
     * Invokes a Share Activity Chooser <i>share sheet</i>. The app list includes SMS Messaging,
     * Email, and other <strong>installed</strong> apps.
     *
     * @param context The context used to start the chooser
     */
    public static void shareAppLink(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type lets any installed app that accepts plain text be offered in the
        // share sheet.
        intent.setType("text/plain");

        String title = context.getResources().getString(R.string.app_share_title);
        String body = context.getResources().getString(R.string.app_share_body);

        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Wrapping the intent in a chooser makes the system show its picker, titled with
        // share_via, instead of going straight to a default app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Share Route Information (message) to any number/email
     *
     * @param context                [--required--] The Context
     * @param direct_email           [--required--] Email Address of the recipient
     * @param direct_phone           [--required--] Phone Number of the recipient
     * @param textOrEmail            [--required--] The pdf mode of the request
     * @param sourceMarker           [source_map_id]
     * @param destMarker             [dest_map_id]
     * @param insideWaypointMapId    [inside_waypoint_map_id]
     * @param routeDirection         [route_direction]
     * @param sourceCoordinateMarker [source_coordinate]
     * @param destCoordinateMarker   [dest_coordinate]
     * @param mode                   [transportation mode]
     * @param callback               [-optional-] WebTaskInterface callback. Receive the result of the operation
     *                               {@link ReportsDao.WebTaskInterface}
     */
    public static void shareRoute(Context context,
                                  String direct_email,
                                  String direct_phone,
                                  String textOrEmail,
                                  Marker sourceMarker,
                                  Marker destMarker,
                                  String insideWaypointMapId,
                                  String routeDirection,
                                  Marker sourceCoordinateMarker,
                                  Marker destCoordinateMarker,
                                  String mode,
                                  final ReportsDao.WebTaskInterface callback) {
        // Both maps get the same keys and values except passcode, which only the plain map
        // receives; the first is sent Base64-encoded and the second only as a hash.
        HashMap<String, String> requestParamEncoded = new HashMap<>();
        HashMap<String, String> requestParamPlain = new HashMap<>();

        // Rewrites the direction into the form the switch below expects, for example
        // inside_outside becomes indoor_outdoor and then indoor-outdoor, which maps to mapType 1;
        // routeDirection must be non-null here because replace is called on it.
        routeDirection = routeDirection.replace("inside", "indoor");
        routeDirection = routeDirection.replace("outside", "outdoor");
        routeDirection = routeDirection.replace("_", "-");

        // Add everything that will be used in BOTH 'doThis' and 'andThis'
        requestParamEncoded.put("action", "send_pdf_web");
        // Every value is percent-encoded with Uri.encode before it goes in, so both maps hold
        // encoded strings.
        requestParamEncoded.put("email", Uri.encode(direct_email));
        requestParamEncoded.put("phone", Uri.encode(direct_phone));
        requestParamEncoded.put("pdf_mode", Uri.encode(textOrEmail));

        requestParamPlain.put("action", "send_pdf_web");
        requestParamPlain.put("email", Uri.encode(direct_email));
        requestParamPlain.put("phone", Uri.encode(direct_phone));
        requestParamPlain.put("pdf_mode", Uri.encode(textOrEmail));

        // Add everything that might be used in either 'doThis' and/or 'andThis'
        if (sourceMarker != null) {
            requestParamEncoded.put("source_map_id", Uri.encode(sourceMarker.getMapID()));

            requestParamPlain.put("source_map_id", Uri.encode(sourceMarker.getMapID()));
        }

        // Optional parameters are added only when their argument is non-null, so absent values are
        // left out rather than sent empty.
        if (destMarker != null) {
            requestParamEncoded.put("dest_map_id", Uri.encode(destMarker.getMapID()));

            requestParamPlain.put("dest_map_id", Uri.encode(destMarker.getMapID()));
        }

        if (insideWaypointMapId != null) {
            requestParamEncoded.put("inside_waypoint_map_id", Uri.encode(insideWaypointMapId));

            requestParamPlain.put("inside_waypoint_map_id", Uri.encode(insideWaypointMapId));
        }

        if (routeDirection != null) {
            requestParamEncoded.put("route_direction", Uri.encode(routeDirection));

            requestParamPlain.put("route_direction", Uri.encode(routeDirection));
        }

        // Coordinates are sent as latitude,longitude, for example 40.1,-3.7, which encodes to
        // 40.1%2C-3.7; these blocks also set source_name and dest_name, which the direction switch
        // may overwrite.
        if (sourceCoordinateMarker != null) {
            String sourceCoordinate = sourceCoordinateMarker.getLocation().getLatitude() + ","
                    + sourceCoordinateMarker.getLocation().getLongitude();

            requestParamEncoded.put("source_coordinate", Uri.encode(sourceCoordinate));
            requestParamEncoded.put("source_name", Uri.encode(sourceCoordinateMarker.getImageName()));

            requestParamPlain.put("source_coordinate", Uri.encode(sourceCoordinate));
            requestParamPlain.put("source_name", Uri.encode(sourceCoordinateMarker.getImageName()));
        }

        if (destCoordinateMarker != null) {
            String destCoordinate = destCoordinateMarker.getLocation().getLatitude() + ","
                    + destCoordinateMarker.getLocation().getLongitude();

            requestParamEncoded.put("dest_coordinate", Uri.encode(destCoordinate));
            requestParamEncoded.put("dest_name", Uri.encode(destCoordinateMarker.getImageName()));

            requestParamPlain.put("dest_coordinate", Uri.encode(destCoordinate));
            requestParamPlain.put("dest_name", Uri.encode(destCoordinateMarker.getImageName()));
        }

        // Use request parameters to choose the correct 'name' parameters
        int mapType = -1;
        // An unrecognised direction leaves mapType at -1, so neither name is overwritten and any
        // names set from the coordinate markers stay.
        switch (routeDirection) {
            case "indoor-indoor":
                mapType = 0;
                break;
            case "indoor-outdoor":
                mapType = 1;
                break;
            case "outdoor-indoor":
                mapType = 2;
                break;
            case "outdoor-outdoor":
                mapType = 3;
                break;
        }
        // An indoor end takes its name from the map-id marker and an outdoor end takes it from the
        // coordinate marker, so the markers the direction names must be non-null or getImageName
        // throws.
        switch (mapType) {
            case 0:
                // Indoor-Indoor
                requestParamEncoded.put("source_name", Uri.encode(sourceMarker.getImageName()));
                requestParamEncoded.put("dest_name", Uri.encode(destMarker.getImageName()));

                requestParamPlain.put("source_name", Uri.encode(sourceMarker.getImageName()));
                requestParamPlain.put("dest_name", Uri.encode(destMarker.getImageName()));
                break;
            case 1:
                // Indoor-Outdoor
                requestParamEncoded.put("source_name", Uri.encode(sourceMarker.getImageName()));
                requestParamEncoded.put("dest_name", Uri.encode(destCoordinateMarker.getImageName()));

                requestParamPlain.put("source_name", Uri.encode(sourceMarker.getImageName()));
                requestParamPlain.put("dest_name", Uri.encode(destCoordinateMarker.getImageName()));
                break;
            case 2:
                // Outdoor-Indoor
                requestParamEncoded.put("source_name", Uri.encode(sourceCoordinateMarker.getImageName()));
                requestParamEncoded.put("dest_name", Uri.encode(destMarker.getImageName()));

                requestParamPlain.put("source_name", Uri.encode(sourceCoordinateMarker.getImageName()));
                requestParamPlain.put("dest_name", Uri.encode(destMarker.getImageName()));
                break;
            case 3:
                // Outdoor-Outdoor
                requestParamEncoded.put("source_name", Uri.encode(sourceCoordinateMarker.getImageName()));
                requestParamEncoded.put("dest_name", Uri.encode(destCoordinateMarker.getImageName()));

                requestParamPlain.put("source_name", Uri.encode(sourceCoordinateMarker.getImageName()));
                requestParamPlain.put("dest_name", Uri.encode(destCoordinateMarker.getImageName()));
                break;
        }

        // mode is optional and is omitted from both maps when null.
        if (mode != null) {
            requestParamEncoded.put("mode", Uri.encode(mode));
            requestParamPlain.put("mode", Uri.encode(mode));
        }

        // The passcode goes only into the plain map, so it reaches the request only through the
        // MD5 digest sent as andThis.
        requestParamPlain.put("passcode", Uri.encode(APP_HOSPITAL_API_PASSKEY, ""));

        SendEmailTask sendEmailTask = new SendEmailTask();
        HashMap<String, String> postData = new HashMap<>();

        final StringBuffer type = new StringBuffer();

        Log.d(TAG, "shareRoute: doThis: " + requestParamEncoded.toString());
        // The plain parameters hold the passcode, so only their keys are logged
        Log.d(TAG, "shareRoute: andThis keys: " + requestParamPlain.keySet().toString());

        // HashMap.toString gives the {key=value, ...} form in the map's iteration order; doThis is
        // that text in Base64 and andThis is the MD5 digest of the plain map's text.
        String encodedParams = CryptoUtils.toBase64String(requestParamEncoded.toString());
        String uniquePass = CryptoUtils.toMD5String(requestParamPlain.toString());

        postData.put("doThis", encodedParams);
        postData.put("andThis", uniquePass);

        // Each call builds a new task and sets its callback and form data before execute starts
        // it.
        sendEmailTask.setOnWebTaskInterface(callback);
        sendEmailTask.setFormData(postData);
        sendEmailTask.execute();
    }

    /**
     * Web task whose URI is the fixed base URL and whose result is the response string of an HTTP
     * GET.
     */
    private static class SendEmailTask extends WebTask<Void, Void, String> {
        @Override
        protected String getUri() {
            return APP_HOSPITAL_BASE_URL;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A null varargs array gives a null result without making any request.
            if (voids == null) {
                return null;
            }

            return getResponseHttpGet();
        }
    }


}
