// Stand-in for the native indoor-location engine (not served): a location session for one client, no fix computed.
package com.telmeno.naosdk.engine;

import android.content.Context;

import com.telmeno.naosdk.api.INAOLocationClient;

public class LocationEngine extends ServiceEngine {
    public LocationEngine(INAOLocationClient client, Context context) {
    }
}
