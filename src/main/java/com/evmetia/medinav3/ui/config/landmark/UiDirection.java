/*
 * Gson-mapped step of a route. It holds instruction text in a default and a localized form, a
 * thumbnail and a full image each paired with an arrow, and a numeric maneuver type.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiDirection {

    @Expose
    private String instructionText;

    @Expose
    private UiLocalizedInstructionText localizedInstructionText;

    @Expose
    private UiArrow thumbArrow;

    @Expose
    @SerializedName("thumbImgUrl")
    private String thumbnailUrl;

    @Expose
    private UiArrow fullArrow;

    @Expose
    @SerializedName("fullImageUrl")
    private String imageUrl;

    /**
     * Read from the JSON key manueverType; a missing key leaves the value 0.
     */
    @Expose
    @SerializedName("manueverType")
    private int maneuverType;

    public String getInstructionText() {
        return instructionText;
    }


    public UiLocalizedInstructionText getLocalizedInstructionText() {
        return localizedInstructionText;
    }

    public int getManeuverType() {
        return maneuverType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public UiArrow getFullArrow() {
        return fullArrow;
    }

    public UiArrow getThumbArrow() {
        return thumbArrow;
    }
}
