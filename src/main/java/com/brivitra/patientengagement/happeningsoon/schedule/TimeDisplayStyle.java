package com.brivitra.patientengagement.happeningsoon.schedule;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the JSON strings "1" to "4" to these constants, so reordering the constants is
 * harmless but changing the names inside the annotations is not.
 */
public enum TimeDisplayStyle {
    /** Show the exact appointment time */
    @SerializedName("1")
    EXACT,

    /** Show the nearest hour */
    @SerializedName("2")
    NEARBY,

    /** Show only the time of day, such as morning or evening */
    @SerializedName("3")
    TIME_OF_DAY,

    /** Just show what day it's on */
    @SerializedName("4")
    DAY_ONLY
}
