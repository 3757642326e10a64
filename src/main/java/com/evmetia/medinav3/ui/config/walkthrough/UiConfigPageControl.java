/*
 * Holds a page control's dot colors and placement as read from JSON by Gson, with a getter and
 * setter per field. Each field maps to the JSON key named in its @SerializedName and stays null
 * when that key is absent.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UiConfigPageControl implements Serializable {

    /**
     * dotColor and selectedDotColor are separate raw color strings; nothing here validates them.
     */
    @SerializedName("dotColor")
    @Expose
    private String dotColor;
    /**
     * Ratios are stored as text and are never parsed in this class.
     */
    @SerializedName("heightRatio")
    @Expose
    private String heightRatio;
    @SerializedName("leftRatio")
    @Expose
    private String leftRatio;
    @SerializedName("selectedDotColor")
    @Expose
    private String selectedDotColor;
    @SerializedName("topRatio")
    @Expose
    private String topRatio;
    @SerializedName("widthRatio")
    @Expose
    private String widthRatio;

    /**
     * Gson can create the instance through this constructor and then assign fields.
     */
    public UiConfigPageControl() {
    }


    public String getDotColor() {
        return dotColor;
    }

    public void setDotColor(String dotColor) {
        this.dotColor = dotColor;
    }

    public String getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(String heightRatio) {
        this.heightRatio = heightRatio;
    }

    public String getLeftRatio() {
        return leftRatio;
    }

    public void setLeftRatio(String leftRatio) {
        this.leftRatio = leftRatio;
    }

    public String getSelectedDotColor() {
        return selectedDotColor;
    }

    public void setSelectedDotColor(String selectedDotColor) {
        this.selectedDotColor = selectedDotColor;
    }

    public String getTopRatio() {
        return topRatio;
    }

    public void setTopRatio(String topRatio) {
        this.topRatio = topRatio;
    }

    public String getWidthRatio() {
        return widthRatio;
    }

    public void setWidthRatio(String widthRatio) {
        this.widthRatio = widthRatio;
    }

}
