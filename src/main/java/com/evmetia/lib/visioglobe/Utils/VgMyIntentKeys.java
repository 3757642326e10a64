package com.evmetia.lib.visioglobe.Utils;

/**
 * Class for defining intent keys shared between components.
 */
public final class VgMyIntentKeys {
    
    /** Intent keys for sending the compass signals */
    public static final class CompassSignal {
        /**
         * Action strings must differ from one another, since receivers tell the messages apart by
         * action alone.
         */
        public static final String ACTION = "compassSignal";
        public static final String ENABLED = "enabled";
    }
    
    /** Intent keys for compass requests  */
    public static final class CompassRequest {
        public static final String ACTION = "compassRequest";
        public static final String ENABLE = "enable";
    }
    
    /** Intent keys for sending the Euler angle values from the compass  */
    public static final class CompassData {
        public static final String ACTION = "compassData";
        public static final String EULER = "euler";
    }
    
    /** Intent keys for MapInteraction */
    public static final class MapInteraction {
        public static final String ACTION = "mapInteraction";
    }
    
    /**
     * Intent keys for Explore
     */
    public static final class Explore {
        public static final String ACTION = "explore";

        /**
         * Extra names here are only unique within one intent, so they may repeat across actions.
         */
        public static final String VIEW_MODE = "view";
        // Focus related types
        public static final String FOCUS_ANIMATION = "focusAnimation";
        public static final String FOCUSED_PLACE = "focusedPlace";
        public static final String FOCUSED_BUILDING = "focusedBuilding";
        public static final String FOCUSED_FLOOR = "focusedFloor";

        // Geo related types
        public static final String FOCUSED_LATITUDE = "focusedLatitude";
        public static final String FOCUSED_LONGITUDE = "focusedLongitude";
        public static final String FOCUSED_ALTITUDE = "focusedAltitude";
        public static final String FOCUSED_HEADING = "focusedHeading";
        public static final String FOCUSED_PITCH = "focusedPitch";
    }

    /**
     * Intent keys for ExploreRequest
     */
    public class ExploreRequest {
        public static final String ACTION = "exploreRequest";

        /**
         * These extra names are the same strings as in Explore, so a receiver can read a request
         * and a broadcast with one set of lookups; keep both lists in step.
         */
        public static final String VIEW_MODE = "view";
        // Focus related types
        public static final String FOCUS_ANIMATION = "focusAnimation";
        public static final String FOCUSED_PLACE = "focusedPlace";
        public static final String FOCUSED_BUILDING = "focusedBuilding";
        public static final String FOCUSED_FLOOR = "focusedFloor";

        // Geo related types
        public static final String FOCUSED_LATITUDE = "focusedLatitude";
        public static final String FOCUSED_LONGITUDE = "focusedLongitude";
        public static final String FOCUSED_ALTITUDE = "focusedAltitude";
        public static final String FOCUSED_HEADING = "focusedHeading";
        public static final String FOCUSED_PITCH = "focusedPitch";
    }

    /**
     * Intent keys for ParametersLoaded
     */
    public static final class ParametersLoaded {
        public static final String ACTION = "parametersLoaded";
        public static final String VENUE_LAYOUT = "venueLayout";
        public static final String PARAMETERS = "parameters";
    }

}
