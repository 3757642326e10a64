package com.evmetia.sdk.map.utils;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evmetia.sdk.core.model.LocationCoordinate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Outdoor directions between two coordinates, requested from the directions web service. The
 * request runs on a worker thread; the listener is called on the main thread.
 */
public class GoogleDirectionHelper {
    private static final String TAG = GoogleDirectionHelper.class.getSimpleName();
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    public interface OnDirectionResponseListener {
        void onStart();

        /**
         * @param result the answer, or null when the service could not be reached
         */
        void onResponse(DirectionResult result);
    }

    /**
     * Start, destination, travel mode and waypoints of a request.
     */
    public static class DirectionRequest {
        private final String apiKey;
        private LocationCoordinate start;
        private LocationCoordinate destination;
        private String mode;
        private List<Location> wayPoints = new ArrayList<>();

        public DirectionRequest(String apiKey) {
            this.apiKey = apiKey;
        }

        public void setStart(LocationCoordinate start) {
            this.start = start;
        }

        public void setDestination(LocationCoordinate destination) {
            this.destination = destination;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setWayPoints(List<Location> wayPoints) {
            this.wayPoints = wayPoints;
        }

        HttpUrl toUrl() {
            HttpUrl.Builder builder = HttpUrl.get(DIRECTIONS_URL).newBuilder()
                    .addQueryParameter("origin", latLng(start.getLatitude(), start.getLongitude()))
                    .addQueryParameter("destination", latLng(destination.getLatitude(), destination.getLongitude()))
                    .addQueryParameter("key", apiKey);
            if (mode != null) {
                builder.addQueryParameter("mode", mode.toLowerCase(Locale.ENGLISH));
            }
            if (wayPoints != null && !wayPoints.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Location location : wayPoints) {
                    if (sb.length() > 0) {
                        sb.append('|');
                    }
                    sb.append(latLng(location.getLatitude(), location.getLongitude()));
                }
                builder.addQueryParameter("waypoints", sb.toString());
            }
            return builder.build();
        }

        private static String latLng(double lat, double lng) {
            return String.format(Locale.US, "%.7f,%.7f", lat, lng);
        }
    }

    /**
     * The JSON answer of the service, with its first route's legs and each route's points.
     */
    public static class DirectionResult {
        private final String jsonResult;

        public DirectionResult(String jsonResult) {
            this.jsonResult = jsonResult;
        }

        public String getJsonResultAsString() {
            return jsonResult;
        }

        private JSONArray getRoutes() throws JSONException {
            JSONArray routes = new JSONObject(jsonResult).optJSONArray("routes");
            return routes != null ? routes : new JSONArray();
        }

        public List<Leg> getRouteLegs() {
            List<Leg> result = new ArrayList<>();
            try {
                JSONArray routes = getRoutes();
                if (routes.length() > 0) {
                    JSONArray legs = routes.getJSONObject(0).optJSONArray("legs");
                    for (int i = 0; legs != null && i < legs.length(); i++) {
                        result.add(new Leg(legs.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "getRouteLegs: invalid answer", e);
            }
            return result;
        }

        public List<List<LocationCoordinate>> getRoutePoints() {
            List<List<LocationCoordinate>> result = new ArrayList<>();
            try {
                JSONArray routes = getRoutes();
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject polyline = routes.getJSONObject(i).optJSONObject("overview_polyline");
                    result.add(polyline != null ? decodePolyline(polyline.optString("points")) : new ArrayList<LocationCoordinate>());
                }
            } catch (JSONException e) {
                Log.e(TAG, "getRoutePoints: invalid answer", e);
            }
            return result;
        }
    }

    /**
     * A leg of a route: its start and end addresses and its steps.
     */
    public static class Leg {
        private final String startAddress;
        private final String endAddress;
        private final List<Step> stepList = new ArrayList<>();

        Leg(JSONObject json) throws JSONException {
            startAddress = json.optString("start_address");
            endAddress = json.optString("end_address");
            JSONArray steps = json.optJSONArray("steps");
            for (int i = 0; steps != null && i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                stepList.add(new Step(step.optString("html_instructions"),
                        text(step, "distance"), text(step, "duration"),
                        location(step.optJSONObject("start_location")), location(step.optJSONObject("end_location"))));
            }
        }

        private static String text(JSONObject json, String key) {
            JSONObject value = json.optJSONObject(key);
            return value != null ? value.optString("text") : "";
        }

        private static LocationCoordinate location(JSONObject json) {
            return json == null ? null : new LocationCoordinate(json.optDouble("lat"), json.optDouble("lng"));
        }

        public String getStartAddress() {
            return startAddress;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public List<Step> getStepList() {
            return stepList;
        }
    }

    public void getDirections(final DirectionRequest request, final OnDirectionResponseListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                DirectionResult result = null;
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .build();
                    try (Response response = client.newCall(new Request.Builder().url(request.toUrl()).build()).execute()) {
                        ResponseBody body = response.body();
                        if (response.isSuccessful() && body != null) {
                            result = new DirectionResult(body.string());
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getDirections: request failed", e);
                }
                final DirectionResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(answer);
                    }
                });
            }
        }, "directionsRequest").start();
    }

    /**
     * Decodes an encoded polyline (5 decimal places) into coordinates.
     */
    static List<LocationCoordinate> decodePolyline(String encoded) {
        List<LocationCoordinate> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (encoded != null && index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int value = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    value |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && index < encoded.length());
                delta[k] = ((value & 1) != 0) ? ~(value >> 1) : (value >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LocationCoordinate(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
