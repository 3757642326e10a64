package com.evmetia.sdk.map.enums;

import android.util.Log;

import com.evmetia.sdk.core.Config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration to specify the maneuver type of a route instruction.
 * 
 */
public enum ManeuverTypeEnum implements Serializable {

	/**
	 * The integer codes are looked up by fromInt, so each code must stay unique or a later
	 * constant replaces an earlier one in the map.
	 */
	UNKNOWN ( 0 ),
	/** continue straight ahead */
	GO_STRAIGHT( 1 ),
	/** turn gently left or right on the direction given by axis */
	TURN_GENTLE_RIGHT( 2 ),
	TURN_GENTLE_LEFT( 3 ),
	/** turn left or right on the given direction formed with the axis */
	TURN_RIGHT( 4 ),
	TURN_LEFT( 5 ),
	/** turn sharp left or right on the given direction */
	TURN_SHARP_RIGHT( 6 ),
	TURN_SHARP_LEFT( 7 ),
	/** U turn to the right or left */
	U_TURN_RIGHT( 8 ),
	U_TURN_LEFT( 9 ),
	/** Start of the route calculation */
	START( 10 ),
	/** END of the route calculation */
	END( 11 ),
	/** Up or down the stairs */
	GO_UP( 12 ),
	GO_DOWN( 13 ),
	/** Change floor with another means of transportation */
	CHANGE_MODALITY( 14 ),
	/** Change floor with the same means of transportation */
	CHANGE_LAYER( 15 ),
	/** Reach the next via point of the route calculation */
	CHANGE_WAYPOINT( 16 );

	private int type = -1;

	/**
	 * Built while the enum class is set up, after every constant exists, so values() returns the
	 * full set here.
	 */
	static private final Map<Integer, ManeuverTypeEnum> mapTypes = new HashMap<Integer, ManeuverTypeEnum>() {
		{
			for (ManeuverTypeEnum mte : ManeuverTypeEnum.values()) {
				put(mte.getType(), mte);
			}
		}
	};

	ManeuverTypeEnum(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns null for a code that has no constant, such as 17 or -1, and only logs the miss;
	 * callers must handle null.
	 */
	static public ManeuverTypeEnum fromInt(int i) {
		ManeuverTypeEnum mte = mapTypes.get(i);
		if (mte == null) {
			Log.e(Config.TAG, "ManeuverTypeEnum.fromInt method could not find type: "+i);
		}
		return mte;
	}

	@Override
	public String toString() {
		// No constant is built with -1, so this branch only runs if a type is left at its field
		// default; otherwise the numeric code is printed, for example "4" for TURN_RIGHT.
		if (type == -1) {
			return "UNKNOWN";
		} else {
			return String.valueOf(type);
		}
	}
}
