/*
 * Caches Typeface objects loaded from asset font files under integer IDs and applies them to
 * TextViews. initTypeface loads each font file once: the first ID registered for a file owns the
 * Typeface, and later IDs for the same file are stored as aliases pointing at that owner.
 * setTypeface resolves an ID directly or through its alias, so fonts must be registered with
 * initTypeface before setTypeface can use them. The three maps are static and shared by every
 * caller in the process.
 */
package com.evmetia.sdk.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {

    public static final int ROBOTO_LIGHT_FONT_ID = 1;
    public static final String ROBOTO_LIGHT_FONT_NAME = "fonts/Roboto-Light.ttf";

    public static final int ROBOTO_REGULAR_FONT_ID = 2;
    public static final String ROBOTO_REGULAR_FONT_NAME = "fonts/Roboto-Regular.ttf";

    public static final int ROBOTO_BOLD_CONDENSED_FONT_ID = 3;
    public static final String ROBOTO_BOLD_CONDENSED_FONT_NAME = "fonts/Roboto-BoldCondensed.ttf";

    public static final int ROBOTO_CONDENSED_FONT_ID = 4;
    public static final String ROBOTO_CONDENSED_FONT_NAME = "fonts/Roboto-Condensed.ttf";

    /**
     * Role IDs are keys of their own; registering one with a font file already loaded under
     * another ID makes it an alias of that ID.
     */
    public static final int HEADING1_FONT_ID = 100;
    public static final int TAB_TITLE_FONT_ID = 120;
    public static final int BUTTON_FONT_ID = 110;
    public static final int LIST_TEXT_FONT_ID = 130;
    public static final int LIST_ITEM_FONT_ID = 131;
    public static final int PROFILE_DATA_FONT_ID = 140;
    public static final int PROFILE_DATA_TITLE_FONT_ID = 141;
    public static final int PROFILE_TITLE_FONT_ID = 142;
    public static final int PROFILE_NAME_FONT_ID = 143;
    public static final int PROFILE_SPECIALTY_FONT_ID = 144;
    public static final int PROFILE_ADDRESS_FONT_ID = 145;
    public static final int TICKER_FONT_ID = 150;
    public static final int FEATURED_TEXT_FONT_ID = 160;
    public static final int FEATURED_TITLE_FONT_ID = 161;
    public static final int FEATURED_DATE_FONT_ID = 162;

    public static final int MAP_YHA_TITLE_FONT_ID = 170;
    public static final int MAP_LIB_TITLE_FONT_ID = 171;
    public static final int MAP_POI_TITLE_FONT_ID = 172;
    public static final int GOTO_TITLE_FONT_ID = 180;

    /**
     * Font file name to the ID that first loaded it.
     */
    private static Map<String, Integer> typefaceFileMap = new HashMap<>();
    /**
     * Alias ID to the owning ID whose Typeface sits in typefaceMap.
     */
    private static Map<Integer, Integer> typefaceCopyMap = new HashMap<>();
    private static Map<Integer, Typeface> typefaceMap = new HashMap<>();

    private FontHelper() {
    }

    /**
     * Does nothing for an empty file name or for an ID that already owns a typeface. Example:
     * loading Roboto-Light under 1 and then under 100 creates one Typeface, with typefaceCopyMap
     * {100: 1}. Load failures are logged and leave all maps unchanged.
     */
    public static void initTypeface(Context context, String fontFileName, int typefaceID) {
        if (!TextUtils.isEmpty(fontFileName) && !typefaceMap.containsKey(typefaceID)) {
            try {
                if (typefaceFileMap.containsKey(fontFileName)) {
                    int srcID = typefaceFileMap.get(fontFileName);
                    typefaceCopyMap.put(typefaceID, srcID);
                } else {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
                    typefaceMap.put(typefaceID, typeface);
                    typefaceFileMap.put(fontFileName, typefaceID);
                }
            } catch (Exception e) {
                Log.e("FontHelper", fontFileName);
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores views that are not TextViews. An unregistered ID only logs at debug level and leaves
     * the view's current typeface in place.
     */
    public static void setTypeface(View view, int typefaceID) {
        if (view instanceof TextView) {

            // -1 marks that neither a direct entry nor an alias was found.
            int typeFaceID = -1;
            if (typefaceMap.containsKey(typefaceID)) {
                typeFaceID = typefaceID;
            } else {
                if (typefaceCopyMap.containsKey(typefaceID)) {
                    typeFaceID = typefaceCopyMap.get(typefaceID);
                }
            }
            if (typeFaceID == -1)
                Log.d("FontHelper", "Invalid typeface ID: " + typefaceID);
            else {
                Typeface typeface = typefaceMap.get(typeFaceID);
                if (typeface != null) {
                    ((TextView) view).setTypeface(typeface);
                }
            }
        }
    }
}
