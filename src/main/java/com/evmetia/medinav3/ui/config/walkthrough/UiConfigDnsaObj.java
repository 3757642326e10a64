/*
 * Holds a styled, positioned text item that Gson fills from a JSON object, with a getter and
 * setter per field. UiConfigWalkthrough takes the first such item on the first page and reads its
 * label, localized label and font color. Each field maps to the JSON key named in its
 * @SerializedName and stays null when that key is absent.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.evmetia.medinav3.ui.config.UiConfigLocalizedLabel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable; the nested localizedLabel must also be serializable for Java serialization to
 * succeed.
 */
public class UiConfigDnsaObj implements Serializable {

    @SerializedName("fontColor")
    @Expose
    private String fontColor;
    /**
     * Boxed Integer: stays null when the key is absent, so callers must check before unboxing.
     */
    @SerializedName("fontSize")
    @Expose
    private Integer fontSize;
    @SerializedName("fontWeight")
    @Expose
    private String fontWeight;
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
     * Checked first by UiConfigWalkthrough.getDnsa for the current language's text; label is used
     * when no entry matches.
     */
    @SerializedName("localizedLabel")
    @Expose
    private UiConfigLocalizedLabel localizedLabel;
    @SerializedName("topRatio")
    @Expose
    private String topRatio;
    @SerializedName("widthRatio")
    @Expose
    private String widthRatio;

    /**
     * Leaves all fields null until they are set or filled by Gson.
     */
    public UiConfigDnsaObj() {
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
