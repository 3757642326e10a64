/*
 * Maps each analytics event kind to the numeric type_id sent with it, and maps ids back to kinds.
 * The ids are sparse, so only the listed values resolve.
 */
package com.evmetia.sdk.analytics.enums;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum AnalyticsEventType {

    OpenApp(1),
    CloseApp(2),
    ShowScreen(3),
    GotoSearch(4),
    FindRoute(5),
    BrowseMap(6),
    ShowMarkerInMap(7),

    ShowRouteInMap(8),
    ShowGoogleMapOutsideRoute(9),
    ZoneEnter(10),

    ZoneExit(11),
    FirstTime(12),
    Search(13),
    RouteStart(14),
    RouteEnd(15),
    SendToPhone(16),

    RouteRanking(19),

    RouteCurrentStep(24),
    OffRoute(25),

    EmergencyAlertContinue(26);

    private final int mId;

    AnalyticsEventType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Filled once at class load, after all constants exist. For example, key 19 maps to
     * RouteRanking, while 17 has no entry.
     */
    public static final Map<Integer, AnalyticsEventType> mapTypes = new HashMap<Integer, AnalyticsEventType>() {{
        for (AnalyticsEventType evType : AnalyticsEventType.values()) {
            put(evType.getId(), evType);
        }
    }};

    /**
     * For an id with no entry, this logs an error and returns null, so callers must handle null.
     */
    public static AnalyticsEventType fromInt(int id) {
        AnalyticsEventType eventType = mapTypes.get(id);
        if (eventType == null) {
            Log.e("AnalyticsEvent", "Can not instantiate for ID = " + id);
        }
        return eventType;
    }

}
