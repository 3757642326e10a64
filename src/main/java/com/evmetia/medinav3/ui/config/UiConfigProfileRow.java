/*
 * Describes one row of the profile screen: an order, a name, several color strings, an image URL
 * and a visibility flag. The class is both Comparable and a Comparator, and both compare only the
 * order field in ascending order. A list of rows can therefore be sorted naturally or with an
 * instance passed as the comparator. getVisible treats a missing flag as visible.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

import java.util.Comparator;

/**
 * Configuration for a row in a profile
 */
public class UiConfigProfileRow implements Comparator<UiConfigProfileRow>, Comparable<UiConfigProfileRow> {
    @Expose private int order;
    @Expose private String name;
    @Expose private String bgColor;
    @Expose private String fontColor;
    @Expose private String buttonBgColor;
    @Expose private String buttonFontColor;
    @Expose private String topTitleFontColor;
    @Expose private String subTitleFontColor;
    @Expose private String imgUrl;
    @Expose private String addressFontColor;
    /**
     * Boxed Boolean, so a JSON row without visible can be told apart from an explicit false; see
     * getVisible.
     */
    @Expose private Boolean visible;
    @Expose private String buttonAddressFontColor;
    @Expose private String buttonTitleFontColor;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getButtonBgColor() {
        return buttonBgColor;
    }

    public void setButtonBgColor(String buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public String getButtonFontColor() {
        return buttonFontColor;
    }

    public void setButtonFontColor(String buttonFontColor) {
        this.buttonFontColor = buttonFontColor;
    }

    public String getTopTitleFontColor() {
        return topTitleFontColor;
    }

    public void setTopTitleFontColor(String topTitleFontColor) {
        this.topTitleFontColor = topTitleFontColor;
    }

    public String getSubTitleFontColor() {
        return subTitleFontColor;
    }

    public void setSubTitleFontColor(String subTitleFontColor) {
        this.subTitleFontColor = subTitleFontColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getAddressFontColor() {
        return addressFontColor;
    }

    public void setAddressFontColor(String addressFontColor) {
        this.addressFontColor = addressFontColor;
    }

    public String getButtonAddressFontColor() {
        return buttonAddressFontColor;
    }

    public void setButtonAddressFontColor(String buttonAddressFontColor) {
        this.buttonAddressFontColor = buttonAddressFontColor;
    }

    public String getButtonTitleFontColor() {
        return buttonTitleFontColor;
    }

    public void setButtonTitleFontColor(String buttonTitleFontColor) {
        this.buttonTitleFontColor = buttonTitleFontColor;
    }

    @Override
    public int compare(UiConfigProfileRow lhs, UiConfigProfileRow rhs) {
        int result = 0;

        if (lhs.getOrder() < rhs.getOrder()) {
            result = -1;
        } else if (lhs.getOrder() > rhs.getOrder()) {
            result = 1;
        }

        return result;
    }

    @Override
    public int compareTo(UiConfigProfileRow another) {
        int result = 0;

        if (this.getOrder() < another.getOrder()) {
            result = -1;
        } else if (this.getOrder() > another.getOrder()) {
            result = 1;
        }

        return result;
    }

    public Boolean getVisible() {
        // Unboxes with a default of true: a row whose JSON had no visible key, or one built by
        // UiConfigProfile.parse, reports true.
        return visible == null ? true : visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
