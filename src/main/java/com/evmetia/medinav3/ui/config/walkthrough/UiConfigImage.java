/*
 * Holds a positioned image, its URL and four ratio strings, as filled by Gson from JSON, with a
 * getter and setter per field. UiConfigPage.getHeaderImageUrl reads imgUrl from the first image of
 * a page.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UiConfigImage implements Serializable {

    /**
     * Ratios are kept as strings and are not converted here.
     */
    @SerializedName("heightRatio")
    @Expose
    private String heightRatio;
    /**
     * Stored as given; nothing here checks that it is a well-formed URL, and it is null when the
     * key is absent.
     */
    @SerializedName("imgUrl")
    @Expose
    private String imgUrl;
    @SerializedName("leftRatio")
    @Expose
    private String leftRatio;
    @SerializedName("topRatio")
    @Expose
    private String topRatio;
    @SerializedName("widthRatio")
    @Expose
    private String widthRatio;

    public UiConfigImage() {
    }


    public String getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(String heightRatio) {
        this.heightRatio = heightRatio;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLeftRatio() {
        return leftRatio;
    }

    public void setLeftRatio(String leftRatio) {
        this.leftRatio = leftRatio;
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
