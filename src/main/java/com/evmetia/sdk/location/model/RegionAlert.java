package com.evmetia.sdk.location.model;

/**
 * Proximity event of a region: the user entered or left it.
 */
public class RegionAlert {
    public static final int EVENT_ENTER = 1;
    public static final int EVENT_EXIT = 2;

    private String name;
    private String message;
    private int event;

    public RegionAlert(String name, String message, int event) {
        this.name = name;
        this.message = message;
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnter() {
        return event == EVENT_ENTER;
    }

    public boolean isExit() {
        return event == EVENT_EXIT;
    }
}
