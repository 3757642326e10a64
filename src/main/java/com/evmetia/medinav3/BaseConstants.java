/*
 * Holds app-wide constants: string keys used to look up configuration flags and values, a few
 * fixed defaults and unit codes, three web page addresses, and three preset lists of rating
 * options. Nothing here has behaviour; other code reads these names. A lookup matches the string
 * value, not the field name, and the strings come in two styles, uppercase names and lowercase
 * snake_case, so renaming a field is harmless but editing a string changes which entry is found.
 */
package com.evmetia.medinav3;

import com.evmetia.medinav3.ui.RankingOptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Neither final nor closed to subclassing, so a subclass such as Constants inherits every field
 * and can be used to reach them by simple name.
 */
public class BaseConstants {

    public static final String COMPASS_ALIGNMENT_WARNING = "COMPASS_ALIGNMENT_WARNING";

    /**
     * Configuration constants
     */
    public static final String CONFIG_CUSTOM_NEAREST_ME_CATEGORIES = "CONFIG_CUSTOM_NEAREST_ME_CATEGORIES";
    public static final String CONFIG_HAS_PRIVACY_POLICY = "CONFIG_HAS_PRIVACY_POLICY";
    public static final String CONFIG_HAS_TERMS_AND_CONDITIONS = "CONFIG_HAS_TERMS_AND_CONDITIONS";
    public static final String CONFIG_USE_ELEVATOR_TRANSITION_SCREEN = "CONFIG_USE_ELEVATOR_TRANSITION_SCREEN";
    /**
     * Marked deprecated, so any code that still reads this key gets a compiler warning.
     */
    @Deprecated
    public static final String CONFIG_STATUS_BAR_DIRECTORY_SHARE_COLOR = "CONFIG_STATUS_BAR_DIRECTORY_SHARE_COLOR";

    /**
     * From here on some keys are lowercase snake_case strings while others repeat their field name
     * in uppercase; callers must use the exact string, not a guess from the field name.
     */
    public static final String CONFIG_REGISTRATION_WAYPOINT_ENABLED = "registration_waypoint_enabled";
    public static final String CONFIG_TILE_CATEGORIES_OVERRIDE = "tile_categories_override";
    public static final String CONFIG_USING_PAVILIONS = "using_pavilions";
    public static final String CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS = "CONFIG_MAP_OUTSIDE_LAYER_SIMPLE_INSTRUCTIONS";

    public static final String CONFIG_VOICE_ENABLED = "config_voice_enabled";
    public static final String CONFIG_PARKING_PLANNER_ENABLED = "CONFIG_PARKING_PLANNER_ENABLED";
    public static final String CONFIG_ENABLE_INSIDE_MAP_PARKING_PLANNER = "CONFIG_ENABLE_INSIDE_MAP_PARKING_PLANNER";
    public static final String CONFIG_NEXT_INSTRUCTION_THRESHOLD_METERS = "CONFIG_NEXT_INSTRUCTION_THRESHOLD_METERS";
    public static final String CONFIG_PREVIOUS_INSTRUCTION_THRESHOLD_METERS = "CONFIG_PREVIOUS_INSTRUCTION_THRESHOLD_METERS";
    public static final String CONFIG_MAP_DEFAULT_LAYER_MAP_ID = "map_default_layer_map_id";
    public static final String CONFIG_MAP_DEFAULT_LAYER_CAMERA = "map_default_layer_camera";
    public static final String CONFIG_ENABLE_SETTINGS_SURVEYS = "CONFIG_ENABLE_SETTINGS_SURVEYS";
    public static final String CONFIG_ENABLE_SETTINGS_PERMISSIONS = "CONFIG_ENABLE_SETTINGS_PERMISSIONS";
    public static final String CONFIG_ENABLE_STAFF_GLOBAL_SEARCH = "CONFIG_ENABLE_STAFF_GLOBAL_SEARCH";
    public static final String CONFIG_ENABLE_FIREBASE_QUERIES = "CONFIG_ENABLE_FIREBASE_QUERIES";
    public static final String CONFIG_MAP_USE_UPDATED_INSTRUCTION_PANEL = "map_use_updated_instruction_banner";
    public static final String CONFIG_ENABLE_LOCATION_SYNC = "CONFIG_ENABLE_LOCATION_SYNC";
    public static final String CONFIG_SYNC_UPDATE_METHOD = "CONFIG_SYNC_UPDATE_METHOD";

    public static final String CONFIG_ENABLE_REPORT_ISSUES = "CONFIG_ENABLE_REPORT_ISSUES";
    public static final String CONFIG_ENABLE_ROUTE_END_SURVEY = "CONFIG_ENABLE_ROUTE_END_SURVEY";
    public static final String CONFIG_ENABLE_RECOMMENDED_ENTRANCE = "CONFIG_ENABLE_RECOMMENDED_ENTRANCE";
    /**
     * A value rather than a lookup key: the default id given for the outside map layer.
     */
    public static final String DEFAULT_OUTSIDE_LAYER_MAP_ID = "outside";
    public static final String CONFIG_RANKING_DIALOG_MANDATORY = "ranking_dialog";
    public static final String VG_ROUTE_STYLE = "VG_ROUTE_STYLE";
    public static final String CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE = "CONFIG_MAP_OUTSIDE_LAYER_90_PERSPECTIVE";
    public static final String CONFIG_MAP_DISABLE_SHARE = "disable_share_route";
    public static final String CONFIG_MAP_MILLIS_TO_ACCEPT_GPS = "millis_to_accept_gps";
    /**
     * An int value, not a string key like its neighbours; 10 is the size limit named for the
     * parking place list.
     */
    public static final int MAX_PARKING_PLACE_LIST_SIZE = 10;
    public static final String CONFIG_SEARCH_LIST_CATEGORY_TITLES = "search_list_category_titles";
    public static final String CONFIG_SEARCH_LIST_CATEGORY_ICONS = "search_list_category_icons";

    /**
     * Unlike the other two addresses this field is not final, so code can reassign it at runtime.
     */
    public static String TEMP_URL_FAQ = "https://admin-dev.example/faqs/generator";
    public static final String TEMP_URL_NEWS = "https://admin-dev.example/news/generator?vendor=24";

    public static final String TEMP_URL_FEEDBACK = "https://analytics-dev.example/SITE/survey-generator/show/11";

    public static final String CONFIG_WHEELCHAIR_ACCESS_ENABLED = "wheelchair_access_enabled";
    public static final String CONFIG_ENABLE_OPTION_WEBSITE = "CONFIG_ENABLE_OPTION_WEBSITE";
    public static final String CONFIG_ENABLE_OPTION_SHARE = "CONFIG_ENABLE_OPTION_SHARE";
    public static final String CONFIG_ENABLE_OPTION_CALL = "CONFIG_ENABLE_OPTION_CALL";
    public static final String CONFIG_ENABLE_OPTION_FAVORITES = "CONFIG_ENABLE_OPTION_FAVORITES";
    public static final String CONFIG_COVID_19_INFO = "CONFIG_COVID_19_INFO";
    public static final String CONFIG_SDK_LIBRARY_APP = "CONFIG_SDK_LIBRARY_APP";
    /**
     * Two unit codes, feet and metres, stored as short strings.
     */
    public static final String NEAREST_ME_UNITS_FEET = "ft";
    public static final String NEAREST_ME_UNITS_METERS = "m";
    public static final String CONFIG_HOSPITAL_ID = "CONFIG_HOSPITAL_ID";
    public static final String CONFIG_MAP_DISPLAY_VISUAL_LANDMARKS = "display_visual_landmarks";

    public static final String CONFIG_SNAP_TO_ROUTE_ENABLED = "snap_to_route_enabled";
    public static final String CONFIG_NORMAL_STEP_MIN_FEET = "CONFIG_NORMAL_STEP_MIN_FEET";

    public static final String CONFIG_MAP_NEAREST_ME_UNITS = "map_nearest_me_units";

    public static final String CONFIG_SEARCH_POI_TILE_CATEGORIES = "poi_tile_categories";

    /**
     * Five star options with values 1 to 5, all sharing the same checked and unchecked icons, so
     * only the value tells them apart. Built with double-brace initialisation, which creates an
     * anonymous ArrayList subclass; the list stays mutable even though the field is final, so any
     * code that adds or removes items changes it for every reader.
     */
    public static final List<RankingOptionItem> RANKING_STARS = new ArrayList<RankingOptionItem>() {{
        add(new RankingOptionItem(1, R.drawable.ranking_icon_star_checked, R.drawable.ranking_icon_star_unchecked));
        add(new RankingOptionItem(2, R.drawable.ranking_icon_star_checked, R.drawable.ranking_icon_star_unchecked));
        add(new RankingOptionItem(3, R.drawable.ranking_icon_star_checked, R.drawable.ranking_icon_star_unchecked));
        add(new RankingOptionItem(4, R.drawable.ranking_icon_star_checked, R.drawable.ranking_icon_star_unchecked));
        add(new RankingOptionItem(5, R.drawable.ranking_icon_star_checked, R.drawable.ranking_icon_star_unchecked));
    }};

    /**
     * Two options: value 1 carries the thumb-up icons and value 2 the thumb-down icons.
     */
    public static final List<RankingOptionItem> RANKING_THUMBS = new ArrayList<RankingOptionItem>() {{
        add(new RankingOptionItem(1, R.drawable.ranking_icon_thumb_up_checked, R.drawable.ranking_icon_thumb_up_unchecked));
        add(new RankingOptionItem(2, R.drawable.ranking_icon_thumb_down_checked, R.drawable.ranking_icon_thumb_down_unchecked));
    }};

    /**
     * Three options that, unlike the other lists, also carry a label: 1 Good, 2 Neutral, 3 Bad.
     */
    public static final List<RankingOptionItem> RANKING_FACES = new ArrayList<RankingOptionItem>() {{
        add(new RankingOptionItem(1, "Good", R.drawable.ranking_icon_face_smiling_checked, R.drawable.ranking_icon_face_smiling_unchecked));
        add(new RankingOptionItem(2, "Neutral", R.drawable.ranking_icon_face_neutral_checked, R.drawable.ranking_icon_face_neutral_unchecked));
        add(new RankingOptionItem(3, "Bad", R.drawable.ranking_icon_face_sad_checked, R.drawable.ranking_icon_face_sad_unchecked));
    }};
    public static final String CONFIG_ALLOW_CHANGE_ROUTE_RANKING = "CONFIG_ALLOW_CHANGE_ROUTE_RANKING";
    public static final String VOICE_INSTRUCTIONS_REPLACEMENTS = "voice_instructions_replacements";

}
