package com.evmetia.sdk.location.model;

/**
 * A zone of the site whose proximity changed.
 */
public class RegionZone {
    private String name;
    private String type;

    public RegionZone(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
