/*
 * Maps each routing maneuver type to a drawable resource name and resolves that name at runtime
 * into a resource id or a Drawable. The name is looked up with getIdentifier in the App package's
 * "drawable" type, using the caller's Resources. The map is filled once per instance in the
 * constructor, and both lookups read it.
 */
package com.evmetia.medinav3.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class ManeuverIconUtil {

    /**
     * Keys are maneuver types; values must match drawable file names exactly, because they are
     * resolved by name and not by R constants.
     */
    private Map<ManeuverTypeEnum, String> maneuverMap;

    public ManeuverIconUtil() {

        maneuverMap = new HashMap<>();
        maneuverMap.put(ManeuverTypeEnum.START, "transit_instruction_start");
        maneuverMap.put(ManeuverTypeEnum.END, "transit_instruction_end");
        maneuverMap.put(ManeuverTypeEnum.GO_STRAIGHT, "transit_instruction_go_straight");
        maneuverMap.put(ManeuverTypeEnum.GO_UP, "transit_instruction_go_up");
        maneuverMap.put(ManeuverTypeEnum.GO_DOWN, "transit_instruction_go_down");
        maneuverMap.put(ManeuverTypeEnum.TURN_LEFT, "transit_instruction_turn_left");
        maneuverMap.put(ManeuverTypeEnum.TURN_RIGHT, "transit_instruction_turn_right");
        maneuverMap.put(ManeuverTypeEnum.TURN_GENTLE_LEFT, "transit_instruction_turn_gentle_left");
        maneuverMap.put(ManeuverTypeEnum.TURN_GENTLE_RIGHT, "transit_instruction_turn_gentle_right");
        maneuverMap.put(ManeuverTypeEnum.TURN_SHARP_LEFT, "transit_instruction_turn_sharp_left");
        maneuverMap.put(ManeuverTypeEnum.TURN_SHARP_RIGHT, "transit_instruction_turn_sharp_right");
        maneuverMap.put(ManeuverTypeEnum.U_TURN_LEFT, "transit_instruction_uturn_left");
        maneuverMap.put(ManeuverTypeEnum.U_TURN_RIGHT, "transit_instruction_uturn_right");
        maneuverMap.put(ManeuverTypeEnum.CHANGE_LAYER, "transit_instruction_layer_change");
        maneuverMap.put(ManeuverTypeEnum.CHANGE_MODALITY, "transit_instruction_modality_change");
        maneuverMap.put(ManeuverTypeEnum.CHANGE_WAYPOINT, "transit_instruction_intermediate_destination");
    }

    public Drawable getManeuverDrawable(Context context, ManeuverTypeEnum maneuverTypeEnum) {

        String maneuverdDrawableName = maneuverMap.get(maneuverTypeEnum);
        // The package name comes from App, not from the given context, so the drawable must exist
        // in the app package. getIdentifier returns 0 when no drawable has that name.
        int resourceId = context.getResources().getIdentifier(maneuverdDrawableName, "drawable", App.get().getPackageName());
        return context.getDrawable(resourceId);

    }

    public int getManeuverResourceId(Context context, ManeuverTypeEnum maneuverTypeEnum) {

        String maneuverdDrawableName = maneuverMap.get(maneuverTypeEnum);
        // Returns getIdentifier's result directly, so the caller receives 0 when the name does not
        // resolve.
        return context.getResources().getIdentifier(maneuverdDrawableName, "drawable", App.get().getPackageName());

    }


}
