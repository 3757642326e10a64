package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;

/**
 * An arrow drawn over a landmark image: the id of its image in UiArrowImage ("arrowUp" and so
 * on), and its place and size as fractions of the container.
 */
public class UiArrow {

    @Expose
    private String id;
    @Expose
    private double left;
    @Expose
    private double top;
    @Expose
    private double width;
    @Expose
    private double height;

    public String getId() {
        return id;
    }

    public double getLeft() {
        return left;
    }

    public double getTop() {
        return top;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
