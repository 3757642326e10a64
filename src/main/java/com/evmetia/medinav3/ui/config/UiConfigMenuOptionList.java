/*
 * Gson bean that pairs one font color for the menu rows with the list of UiConfigMenuOption rows.
 * The rows stay in JSON order, since nothing here sorts them by their order field.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class UiConfigMenuOptionList {
    @Expose private String fontColor;
    @Expose private ArrayList<UiConfigMenuOption> rows;

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public ArrayList<UiConfigMenuOption> getRows() {
        return rows;
    }

    public void setRows(ArrayList<UiConfigMenuOption> rows) {
        this.rows = rows;
    }
}
