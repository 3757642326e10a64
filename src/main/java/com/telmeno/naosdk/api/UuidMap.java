package com.telmeno.naosdk.api;

import java.util.HashMap;
import java.util.Map;

/** The beacon UUIDs of a site (32 hex digits each) and the BLE scan options (e.g. timeDown, timeUp in s). */
public class UuidMap {
    private final Map<String, String> mUuids = new HashMap<>();
    private final Map<String, String> mOptions = new HashMap<>();

    public Map<String, String> getUuids() {
        return mUuids;
    }

    public Map<String, String> getOptions() {
        return mOptions;
    }
}
