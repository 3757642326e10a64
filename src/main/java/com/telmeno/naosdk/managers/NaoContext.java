package com.telmeno.naosdk.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.GeofenceOS;
import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.IOSLocationRequestListener;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.GpsGeofenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SDK's state while the NAO service runs: the sensors, the client registry (nativeManager) and the
 * managers that act on a fresh OS location. Site data lies in the ".nao" folder, one folder per
 * application key holding app.json: "uuids" (beacon UUIDs), "geofences" and "pdbs" (circles with name,
 * lat, lon, radius and an optional timeout in ms, and for pdbs a date).
 */
public class NaoContext {
    /** The OS registers at most 100 geofences for an application; one is kept for the metacircle. */
    private static final int MAX_SITE_GEOFENCES = 99;

    public final NativeManager nativeManager;
    public final Managers managers;
    private final SensorProxyFactory sensorsManager;

    public NaoContext(Context context) {
        sensorsManager = new SensorProxyFactory(new ContextWrapper(context.getApplicationContext()));
        nativeManager = new NativeManager(context.getApplicationContext(), sensorsManager);
        managers = new Managers(context.getApplicationContext());
    }

    public SensorProxyFactory getSensorsManager() {
        return sensorsManager;
    }

    public void registerLoggerListener(com.telmeno.naosdk.api.LoggerNaoLocationListener listener) {
        sensorsManager.setLoggerListener(listener);
    }

    public static List<String> getUuidList(String naoPath, String appKey) {
        List<String> uuids = new ArrayList<>();
        JSONArray array = readApp(naoPath, appKey).optJSONArray("uuids");
        for (int i = 0; array != null && i < array.length(); i++) {
            uuids.add(array.optString(i).replace("-", ""));
        }
        return uuids;
    }

    /**
     * All site geofences for a fix of time 0. Around a real fix (x longitude, y latitude) the nearest
     * ones only, with a "sites_metacircle" centred on the fix that reaches the farthest one kept.
     */
    public static List<GeofenceOS> getGeofenceGPS(String naoPath, String appKey, LocationFix around) {
        List<GeofenceOS> geofences = readCircles(readApp(naoPath, appKey).optJSONArray("geofences"));
        if (around.getTime() == 0 || geofences.size() <= MAX_SITE_GEOFENCES) {
            return geofences;
        }
        sortByDistance(geofences, around);
        List<GeofenceOS> nearest = new ArrayList<>(geofences.subList(0, MAX_SITE_GEOFENCES));
        float reach = distance(around, nearest.get(nearest.size() - 1));
        nearest.add(new GeofenceOS("sites_metacircle", around.getY(), around.getX(), reach, -1));
        return nearest;
    }

    /** The PDB circles, the one nearest to the fix last. */
    public static List<GeofenceOS> getPdbsMetaCircle(String naoPath, String appKey, LocationFix around) {
        List<GeofenceOS> pdbs = readCircles(readApp(naoPath, appKey).optJSONArray("pdbs"));
        sortByDistance(pdbs, around);
        Collections.reverse(pdbs);
        return pdbs;
    }

    private static void sortByDistance(List<GeofenceOS> geofences, final LocationFix around) {
        Collections.sort(geofences, new Comparator<GeofenceOS>() {
            @Override
            public int compare(GeofenceOS a, GeofenceOS b) {
                return Float.compare(distance(around, a), distance(around, b));
            }
        });
    }

    private static float distance(LocationFix fix, GeofenceOS geofence) {
        float[] result = new float[1];
        Location.distanceBetween(fix.getY(), fix.getX(), geofence.getLat(), geofence.getLon(), result);
        return result[0];
    }

    private static List<GeofenceOS> readCircles(JSONArray array) {
        List<GeofenceOS> circles = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            circles.add(new GeofenceOS(o.optString("name"), o.optDouble("lat"), o.optDouble("lon"),
                    (float) o.optDouble("radius"), o.optInt("timeout", -1)));
        }
        return circles;
    }

    private static JSONObject readApp(String naoPath, String appKey) {
        File file = new File(new File(naoPath, appKey), "app.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.alwaysWarn("NaoContext", "no site data: " + file);
            return new JSONObject();
        }
    }

    /** Managers that act on a fresh OS location after a metacircle exit. */
    public static class Managers {
        private final Context context;

        Managers(Context context) {
            this.context = context;
        }

        /** Registers again the site geofences nearest to the new location. */
        public IOSLocationRequestListener getGeofencingOSManager() {
            return new IOSLocationRequestListener() {
                @Override
                public void onLocationResponse(LocationFix fix, String appKey) {
                    register(getGeofenceGPS(naoPath(), appKey, fix), "geofences_provider");
                }
            };
        }

        /** Registers again the PDB metacircle nearest to the new location. */
        public IOSLocationRequestListener getPdbsManager() {
            return new IOSLocationRequestListener() {
                @Override
                public void onLocationResponse(LocationFix fix, String appKey) {
                    register(getPdbsMetaCircle(naoPath(), appKey, fix), "pdb_provider");
                }
            };
        }

        private void register(List<GeofenceOS> geofences, String key) {
            new GpsGeofenceManager(context).registerGPSGeofences(new ArrayList<>(geofences), key);
        }

        private String naoPath() {
            return context.getExternalFilesDir(".nao").getAbsolutePath();
        }
    }

    /** The engine's client registry: location clients, internal (logging) clients and the measurement log. */
    public static class NativeManager {
        private final Context context;
        private final SensorProxyFactory sensors;
        private final Map<INAOLocationClient, String> locationClients = new HashMap<>();
        private final Map<INAOInternalClient, SensorProxyFactory> internalClients = new HashMap<>();
        private final MeasureLogger measureLogger;

        NativeManager(Context context, SensorProxyFactory sensors) {
            this.context = context;
            this.sensors = sensors;
            this.measureLogger = new MeasureLogger(new File(context.getFilesDir(), "nao_logs"));
        }

        public synchronized boolean registerLocationClient(INAOLocationClient client, String apiKey,
                                                           NAOSensorsListener sensorsListener) {
            if (apiKey == null || apiKey.isEmpty()) {
                client.onError(NAOERRORCODE.GENERIC_ERROR, "No API key");
                return false;
            }
            PrefHelper.put(context, "[logger]logs_app_key", apiKey);
            locationClients.put(client, apiKey);
            return true;
        }

        public synchronized void unregisterLocationClient(INAOLocationClient client) {
            locationClients.remove(client);
        }

        public synchronized void setLocationClientPowerMode(TPOWERMODE mode, INAOLocationClient client) {
            if (locationClients.containsKey(client) && sensors.getBleSensor() != null) {
                sensors.getBleSensor().setPowerMode(mode == TPOWERMODE.HIGH ? TSENSORPOWERMODE.HIGH : TSENSORPOWERMODE.LOW);
            }
        }

        public synchronized void registerInternalClient(INAOInternalClient client, String key, SensorProxyFactory proxy) {
            internalClients.put(client, proxy);
        }

        public synchronized void unregisterInternalClient(INAOInternalClient client) {
            SensorProxyFactory proxy = internalClients.remove(client);
            if (proxy != null) {
                proxy.stopSensors();
            }
        }

        /** Whether a location client runs, for the given key or for any when the key is empty. */
        public synchronized boolean hasServiceClients(String key) {
            return key.isEmpty() ? !locationClients.isEmpty() : locationClients.containsValue(key);
        }

        /** Starts a session for the internal clients: the sensors they monitor feed the measurement log. */
        public synchronized void start() {
            for (Map.Entry<INAOInternalClient, SensorProxyFactory> entry : internalClients.entrySet()) {
                for (TSENSORTYPE type : entry.getKey().getMonitoredSensors()) {
                    ISensorProxy sensor = entry.getValue().create(type, measureLogger);
                    if (sensor != null) {
                        sensor.start();
                    }
                }
            }
        }

        public IMeasureLogger getMeasureLogger() {
            return measureLogger;
        }

        /** The dates of the PDBs of each registered key, "key:date" comma-separated. */
        public synchronized String getDatabaseVersions() {
            StringBuilder versions = new StringBuilder();
            for (String key : new ArrayList<>(locationClients.values())) {
                JSONArray pdbs = readApp(context.getExternalFilesDir(".nao").getAbsolutePath(), key).optJSONArray("pdbs");
                for (int i = 0; pdbs != null && i < pdbs.length(); i++) {
                    versions.append(versions.length() > 0 ? "," : "").append(key).append(':')
                            .append(pdbs.optJSONObject(i).optString("date"));
                }
            }
            return versions.toString();
        }
    }

    /** Writes sensor measurements and user-given locations to "<location>.txt" while a logging session runs. */
    static class MeasureLogger extends IMeasureLogger implements ISensorObserver {
        private final File folder;
        private Writer writer;
        private boolean memsRecording;

        MeasureLogger(File folder) {
            this.folder = folder;
        }

        @Override
        public synchronized void onNewUserLoc(LocationFix fix, int accuracy) {
            write(String.format(Locale.US, "USERLOC %d %f %f %f %d", fix.getTime(), fix.getX(), fix.getY(), fix.getZ(), accuracy));
        }

        @Override
        public synchronized void setMemsRecording(boolean mems) {
            memsRecording = mems;
        }

        @Override
        public synchronized void startLoggingMeasurements(String location, boolean force) {
            if (writer != null && !force) {
                return;
            }
            stopLoggingMeasurements();
            try {
                folder.mkdirs();
                writer = new FileWriter(new File(folder, location + ".txt"), true);
            } catch (IOException e) {
                Log.alwaysError("MeasureLogger", e.toString());
            }
        }

        @Override
        public synchronized void stopLoggingMeasurements() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.alwaysWarn("MeasureLogger", e.toString());
                }
                writer = null;
            }
        }

        @Override
        public synchronized void notifyOfNewData(TSENSORTYPE type, String data) {
            if (type != TSENSORTYPE.MEMS || memsRecording) {
                write(type + " " + data.trim());
            }
        }

        private void write(String line) {
            if (writer == null) {
                return;
            }
            try {
                writer.write(line + "\n");
                writer.flush();
            } catch (IOException e) {
                Log.alwaysWarn("MeasureLogger", e.toString());
            }
        }
    }
}
