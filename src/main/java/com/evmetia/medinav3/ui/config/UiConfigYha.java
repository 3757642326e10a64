/*
 * Plain data holder that Gson fills from JSON for a configurable section: a button, a list of
 * images, a background color, a mandatory flag and a top title. It has no logic of its own;
 * callers read the values through getters or replace them through setters.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Configuration used to customize the feedback section
 */
public class UiConfigYha {
    /**
     * Button's config
     **/
    @Expose
    private UiConfigButton button;

    /**
     * Images
     **/
    @Expose
    @SerializedName("images")
    private UiFeedbackImageList images;

    /**
     * Background color
     **/
    @Expose
    private String bgColor;

    /**
     * Flag that marks the section as mandatory or not
     **/
    @Expose
    private boolean mandatory;

    /**
     * Top title
     **/
    @Expose
    private UiConfigLabel topTitle;

    /**
     * Construct
     **/
    public UiConfigYha() {
    }

    /**
     * Construct
     */
    public UiConfigYha(String bgColor, UiConfigButton button, boolean mandatory, UiConfigLabel topTitle) {
        // This constructor sets four of the five fields and leaves images null, so a caller that
        // needs images must call setImages afterwards.
        this.bgColor = bgColor;
        this.button = button;
        this.mandatory = mandatory;
        this.topTitle = topTitle;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public UiConfigButton getButton() {
        return button;
    }

    public void setButton(UiConfigButton button) {
        this.button = button;
    }

    /**
     * A primitive boolean, so it reads false when the JSON has no mandatory key.
     */
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public UiConfigLabel getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(UiConfigLabel topTitle) {
        this.topTitle = topTitle;
    }

    public UiFeedbackImageList getImages() {
        return images;
    }

    public void setImages(UiFeedbackImageList images) {
        this.images = images;
    }


}
