/*
 * Converts location engine callbacks into Android Location objects for an external listener. The
 * inner LocationClient receives status, error, site and fix callbacks and reposts each through
 * runOnCallbackThread. The listener is checked for null only when the posted task runs. The
 * provider creates that client and a LocationEngine over it, and registers, unregisters and sets
 * the power mode of the client through the client registry. The first-fix flag and the
 * low-accuracy counter live on the provider and are updated from onNewLocation.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOServiceProvider;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOLocationListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;

public class LocationServiceProvider extends INAOServiceProvider<NAOLocationListener, INAOLocationClient> {

    /**
     * Told once, when the tenth limited-accuracy fix arrives. If it is null, that notification is
     * skipped.
     */
    private LoggerNaoLocationListener limitedAccuracyListener;
    /**
     * This counts fixes flagged as limited accuracy. Nothing shown resets it, so it keeps growing
     * after ten.
     */
    private int lowAccuracyCount = 0;
    private boolean firstFixReceived = false;

    @Override
    public com.telmeno.naosdk.engine.ServiceEngine createEngine() {
        return new com.telmeno.naosdk.engine.LocationEngine(client, myContext);
    }

    /**
     * When the service has no context yet, the method returns the literal "Unknown" instead of
     * asking the native manager.
     */
    public String getDatabaseVersion() {
        if(NaoServiceManager.getService().getNaoContext()!=null) {
            return NaoServiceManager.getService().getNaoContext().nativeManager.getDatabaseVersions();
        }
        return "Unknown";
    }

    private class LocationClient extends INAOLocationClient {

        @Override
        public void onStatusChanged(final TNAOFIXSTATUS status) {

            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    // The null check happens at run time, so a listener that is cleared after
                    // posting but before running is not called.
                    if (myExternalListener != null) {
                        myExternalListener.onLocationStatusChanged(status);
                    }
                }
            });
        }

        @Override
        public void onError(final NAOERRORCODE error, final String string) {
            // The error is logged right away on the calling thread, before the listener dispatch
            // that happens later.
            Log.writeToLog(this.getClass().getName(), "onError code=" + error + " msg=" + string);
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    if (myExternalListener != null) {
                        myExternalListener.onError(error, string);
                    }
                }
            });
        }

        @Override
        public void onEnterSite(final String siteId) {

            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    if (myExternalListener != null) {
                        myExternalListener.onEnterSite(siteId);
                    }
                }
            });
        }

        @Override
        public void onExitSite(final String siteId) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    if (myExternalListener != null) {
                        myExternalListener.onExitSite(siteId);
                    }
                }
            });
        }

        @Override
        public void onNewLocation(final LocationFix fix) {
            // Only the first fix is logged. Later fixes skip this block because the flag stays
            // true.
            if (firstFixReceived == false) {
                firstFixReceived = true;
                Log.writeToLog(this.getClass().getName(), "First location received : " + fix.getX() + ", " + fix.getY() + ", " + fix.getZ());
            }
            final Location l = new Location("NAOSDK");
            l.setTime(fix.getTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Elapsed realtime is stamped at conversion time, while setTime uses the fix's own
                // time.
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            // X maps to longitude and Y to latitude.
            l.setLongitude(fix.getX());
            l.setLatitude(fix.getY());

            float z = 0f;
            double accuracy;
            l.setAltitude(fix.getZ());
            // Vertical accuracy carries a marker rather than meters. It is 0 indoors, -500
            // outdoors on the graph, and -1000 outdoors off the graph, in which case the altitude
            // is also removed.
            if (!fix.getIsIndoor()) {
                z = -500f;
                if (!fix.getIsOnGraph()) {
                    z = -1000f;
                    l.removeAltitude(); //Not sending a wrong altitude
                }
            }
            accuracy = fix.getHrzAccuracy();
            // If accuracy is zero or negative, the Location is left with no accuracy. Above 1000,
            // the value is reduced by 1000 and counted, so 1012 becomes an accuracy of 12 and adds
            // one to lowAccuracyCount.
            if(accuracy > 0) {
                // Accuracies above 1000 are offset by 1000 to flag a limited accuracy
                if(accuracy > 1000) {
                    accuracy -= 1000;
                    ++lowAccuracyCount;
                    // The test is an equality, so the listener fires only on the tenth flagged fix
                    // and not after it.
                    if(limitedAccuracyListener != null && lowAccuracyCount == 10) {
                        limitedAccuracyListener.deviceHasLimitedAccuracy();
                    }
                }
                l.setAccuracy((float)accuracy);
            }

            // The heading is folded into the range 0 to 360. For example, -90 becomes 270, -400
            // becomes 320 and 400 becomes 40. Values of 720 or more, below -720, or NaN leave the
            // bearing unset.
            float heading = (float) fix.getHeading();

            if (heading >= 0 && heading < 360) {
                l.setBearing(heading);
            } else if (heading < 0 && heading >= -360) {
                l.setBearing(360 + heading);
            } else if (heading < -360 && heading >= -720) {
                l.setBearing(720 + heading);
            } else if (heading < 720 && heading >= 360) {
                l.setBearing(heading - 360);
            }

            Bundle bundle = new Bundle();
            // This key stores the raw heading value, not the folded bearing.
            bundle.putFloat("heading_accuracy", heading);
            l.setExtras(bundle);
            // setVerticalAccuracyMeters exists only from API 26, so older devices get the marker
            // only through the bundle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                l.setVerticalAccuracyMeters(z);
            }
            bundle.putFloat("vertical_accuracy", z);

            // The extras are set again once both keys are in the bundle.
            l.setExtras(bundle);
            // The Location is built on the calling thread and delivered on the callback thread.
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    if (myExternalListener != null) {
                        myExternalListener.onLocationChanged(l);
                    }
                }
            });
        }



    }

    public LocationServiceProvider(Context callerContext,
                                   Class<?> serviceClass,
                                   String apiKey,
                                   NAOLocationListener aExternalListener,
                                   NAOSensorsListener sensorsListener) {
        super(callerContext, serviceClass, apiKey, aExternalListener, sensorsListener);
    }

    @Override
    protected INAOLocationClient createClient() {
        return new LocationClient();
    }

    @Override
    protected void setPowerMode(TPOWERMODE powerMode) {
        // The inherited powerMode field is passed to the registry, not the powerMode argument.
        getClientRegistry().setLocationClientPowerMode(this.powerMode, client);
    }

    @Override
    protected boolean registerClient() {
        // The registry's result is returned unchanged, so a failed registration reaches the base
        // class as false.
        return getClientRegistry().registerLocationClient(client, myApiKey,
                myISensorRequestListener);
    }

    @Override
    public void unregisterClient() {
        getClientRegistry().unregisterLocationClient(client);
    }

}
