/*
 * Holds the "general" UI section parsed by Gson: the floor button style, the initial target, the
 * nav bar settings and the status bar style. Only the @Expose fields are read, and keys that are
 * absent leave their field null.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

public class UiConfigGeneral {
  @Expose private UiConfigButton floorButton;
  @Expose private String initialTarget;
  @Expose private UiConfigGeneralNavBar navBar;
  @Expose private String statusBarStyle;

  public UiConfigButton getFloorButton() {
    return floorButton;
  }

  public void setFloorButton(UiConfigButton floorButton) {
    this.floorButton = floorButton;
  }

  public String getInitialTarget() {
    return initialTarget;
  }

  public void setInitialTarget(String initialTarget) {
    this.initialTarget = initialTarget;
  }

  public UiConfigGeneralNavBar getNavBar() {
    return navBar;
  }

  public void setNavBar(UiConfigGeneralNavBar navBar) {
    this.navBar = navBar;
  }

  public String getStatusBarStyle() {
    return statusBarStyle;
  }

  public void setStatusBarStyle(String statusBarStyle) {
    this.statusBarStyle = statusBarStyle;
  }
}
