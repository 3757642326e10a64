package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

/**
 * Colours of the navigation (action) bar; either may be null when its key is missing.
 */
public class UiConfigGeneralNavBar {
  @Expose private String bgColor;
  @Expose private String fontColor;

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
}
