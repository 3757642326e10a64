package com.brivitra.patientengagement.authentication.model;

import com.brivitra.patientengagement.authentication.enums.OptInStatus;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the response from the server for the opt-in (or opt-out) request.
 */

public class OptInResponse {
    /**
     * Parsed from the response but not exposed by any getter.
     */
    @SerializedName("OptInStatus")
    private OptInStatus optInStatus;
}
