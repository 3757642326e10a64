package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

/**
 * One rating image of the feedback section: its image, its selected image and its size in dp.
 */
public class UiFeedbackImage {
    @Expose
    private String imgUrl;

    @Expose
    private String selectedImgUrl;

    @Expose
    private int width;

    @Expose
    private int height;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSelectedImgUrl() {
        return selectedImgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
