/*
 * Gson bean wrapping a single UiConfigYha value, with a no-argument constructor for
 * deserialization and one for building it in code.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

public class UiConfigNavigation {
    @Expose private UiConfigYha yha;

    public UiConfigNavigation(){}

    public UiConfigNavigation(UiConfigYha yha) {
        this.yha = yha;
    }

    public UiConfigYha getYha() {
        return yha;
    }

    public void setYha(UiConfigYha yha) {
        this.yha = yha;
    }
}
