/*
 * Holds one button's colors, font, placement, label and link as read from JSON by Gson, with a
 * plain getter and setter per field. Each field maps to the JSON key named in its @SerializedName,
 * and @Expose keeps it when Gson is built to skip unannotated fields. UiConfigPage reads a page's
 * second button as its learn-more button. UiConfigWalkthrough reads the first page's first button
 * as the skip button.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.evmetia.medinav3.ui.config.UiConfigLocalizedLabel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable, so writing a button also writes its localizedLabel, which must itself
 * be serializable or writing fails with NotSerializableException.
 */
public class UiConfigButton implements Serializable {

    /**
     * Colors are kept as raw strings; nothing here parses or checks their format.
     */
    @SerializedName("backgroundColor")
    @Expose
    private String backgroundColor;
    @SerializedName("buttonType")
    @Expose
    private String buttonType;
    @SerializedName("fontColor")
    @Expose
    private String fontColor;
    /**
     * Boxed Integer, so a missing fontSize key leaves null; unboxing that into an int throws
     * NullPointerException.
     */
    @SerializedName("fontSize")
    @Expose
    private Integer fontSize;
    @SerializedName("fontWeight")
    @Expose
    private String fontWeight;
    /**
     * The four ratio fields are stored as text; nothing in this class converts them to numbers.
     */
    @SerializedName("heightRatio")
    @Expose
    private String heightRatio;
    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("leftRatio")
    @Expose
    private String leftRatio;
    /**
     * When it has an entry for the requested language, page code returns that entry instead of
     * label; label is the fallback.
     */
    @SerializedName("localizedLabel")
    @Expose
    private UiConfigLocalizedLabel localizedLabel;
    @SerializedName("target")
    @Expose
    private String target;
    @SerializedName("topRatio")
    @Expose
    private String topRatio;
    @SerializedName("widthRatio")
    @Expose
    private String widthRatio;
    @SerializedName("urlToOpen")
    @Expose
    private String urlToOpen;

    /**
     * Leaves every field null; Gson can create the instance through this constructor and then
     * assign fields.
     */
    public UiConfigButton() {
    }


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(String heightRatio) {
        this.heightRatio = heightRatio;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {this.label = label;}

    public String getLeftRatio() {
        return leftRatio;
    }

    public void setLeftRatio(String leftRatio) {
        this.leftRatio = leftRatio;
    }

    public UiConfigLocalizedLabel getLocalizedLabel() {
        return localizedLabel;
    }

    public void setLocalizedLabel(UiConfigLocalizedLabel localizedLabel) {
        this.localizedLabel = localizedLabel;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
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

    /**
     * Package-private, unlike the setter, so only code in this package, such as
     * UiConfigPage.getUrlToOpen, can read the link.
     */
    String getUrlToOpen() {return urlToOpen;}

    public void setUrlToOpen(String urlToOpen) {this.urlToOpen = urlToOpen;}
}
