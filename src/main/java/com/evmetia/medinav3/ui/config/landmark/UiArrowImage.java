/*
 * Gson-mapped set of eight arrow image strings, one for each direction. Each is read from a JSON
 * key such as arrowDown or arrowUpLeft. getArrowById turns an arrow's id into the matching string,
 * so the ids a UiArrow carries must use these same key names.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiArrowImage {

    /**
     * The SerializedName values here are the same strings that getArrowById matches on, so change
     * both together.
     */
    @Expose
    @SerializedName("arrowDown")
    private String down;
    @Expose
    @SerializedName("arrowLeft")
    private String left;
    @Expose
    @SerializedName("arrowRight")
    private String right;
    @Expose
    @SerializedName("arrowUp")
    private String up;
    @Expose
    @SerializedName("arrowDownLeft")
    private String downLeft;
    @Expose
    @SerializedName("arrowDownRight")
    private String downRight;

    @Expose
    @SerializedName("arrowUpLeft")
    private String upLeft;
    @Expose
    @SerializedName("arrowUpRight")
    private String upRight;


    public String getDown() {
        return down;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getUp() {
        return up;
    }

    public String getDownLeft() {
        return downLeft;
    }

    public String getDownRight() {
        return downRight;
    }

    public String getUpLeft() {
        return upLeft;
    }

    public String getUpRight() {
        return upRight;
    }

    /**
     * Looks up the image for an arrow by switching on its id. For example, an id of arrowUpRight
     * returns getUpRight(). An id outside the eight cases returns null, as does a case whose field
     * was absent from the JSON. A null id throws NullPointerException, because a switch on a
     * String does.
     */
    public String getArrowById(UiArrow arrow) {
        String url = null;

        switch (arrow.getId()) {
            case "arrowDown":
                url = this.getDown();
                break;
            case "arrowUp":
                url = this.getUp();
                break;
            case "arrowDownRight":
                url = this.getDownRight();
                break;
            case "arrowDownLeft":
                url = this.getDownLeft();
                break;
            case "arrowUpRight":
                url = this.getUpRight();
                break;
            case "arrowUpLeft":
                url = this.getUpLeft();
                break;
            case "arrowRight":
                url = this.getRight();
                break;
            case "arrowLeft":
                url = this.getLeft();
                break;
        }

        return url;
    }
}
