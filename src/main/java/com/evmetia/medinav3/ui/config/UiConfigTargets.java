/*
 * Gson bean holding three lists of UiConfigTargetItem: for the directory, the initial target and
 * the menu. Each list keeps JSON order. A list is null rather than empty when its key is absent,
 * so the getters may return null.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Lists of targets to call when an option in a menu is selected
 */
public class UiConfigTargets {
    /**
     * Declared as ArrayList, so Gson creates ArrayList instances for these fields.
     */
    @Expose private ArrayList<UiConfigTargetItem> directory;
    @Expose private ArrayList<UiConfigTargetItem> initialTarget;
    @Expose private ArrayList<UiConfigTargetItem> menu;

    public ArrayList<UiConfigTargetItem> getDirectory() {
        return directory;
    }

    public void setDirectory(ArrayList<UiConfigTargetItem> directory) {
        this.directory = directory;
    }

    public ArrayList<UiConfigTargetItem> getInitialTarget() {
        return initialTarget;
    }

    public void setInitialTarget(ArrayList<UiConfigTargetItem> initialTarget) {
        this.initialTarget = initialTarget;
    }

    public ArrayList<UiConfigTargetItem> getMenu() {
        return menu;
    }

    public void setMenu(ArrayList<UiConfigTargetItem> menu) {
        this.menu = menu;
    }
}
