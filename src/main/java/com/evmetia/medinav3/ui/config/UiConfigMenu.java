/*
 * Plain Gson bean for the menu's top image URL, background color and option list. It applies no
 * defaults or checks, so any key absent from the JSON leaves its field null.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

/**
 * The UI configuration for the menu
 */
public class UiConfigMenu {
    @Expose private String topImgUrl;
    @Expose private String bgColor;
    @Expose private UiConfigMenuOptionList optionsMenu;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public UiConfigMenuOptionList getOptionsMenu() {
        return optionsMenu;
    }

    public void setOptionsMenu(UiConfigMenuOptionList optionsMenu) {
        this.optionsMenu = optionsMenu;
    }

    public String getTopImgUrl() {
        return topImgUrl;
    }

    public void setTopImgUrl(String topImgUrl) {
        this.topImgUrl = topImgUrl;
    }
}
