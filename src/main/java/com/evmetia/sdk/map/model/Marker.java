/*
 * Describes one map marker: where it sits, which image it shows and how it is drawn. It also
 * carries an optional click callback and a free-form tag for the caller's own data. Only the
 * location is required at construction, and the drawing options start at fixed defaults that
 * setters can change.
 */
package com.evmetia.sdk.map.model;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.map.enums.MarkerOrientationType;

public class Marker {
    /**
     * The callback receives the clicked marker itself, so one listener can serve many markers and
     * tell them apart through getTag().
     */
    public interface OnClickListener{
        void onClick(Marker marker);
    }

    private OnClickListener onClickListener;

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private LocationCoordinate location;
    private String imageName;
    /**
     * Defaults are a flat horizontal orientation, a scale of 5.0 and drawing above other content.
     * mapID and imageName stay null until set.
     */
    private MarkerOrientationType orientationType = MarkerOrientationType.HORIZONTAL;
    private double scale = 5.0d;
    private boolean drawOnTop = true;
    private String mapID;
    private Object tag;

    public Marker(LocationCoordinate location) {
        this.location = location;
    }

    public LocationCoordinate getLocation() {
        return location;
    }

    public void setLocation(LocationCoordinate location) {
        this.location = location;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public MarkerOrientationType getOrientationType() {
        return orientationType;
    }

    public void setOrientationType(MarkerOrientationType orientationType) {
        this.orientationType = orientationType;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isDrawOnTop() {
        return drawOnTop;
    }

    public void setDrawOnTop(boolean drawOnTop) {
        this.drawOnTop = drawOnTop;
    }

    public String getMapID() {
        return mapID;
    }

    public void setMapID(String mapID) {
        this.mapID = mapID;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
