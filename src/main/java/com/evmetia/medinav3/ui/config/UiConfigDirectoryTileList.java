package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The "tiles" object of the directory: a font colour for the labels and the tile rows.
 */
public class UiConfigDirectoryTileList {
  @Expose private String fontColor;
  @Expose private List<UiConfigDirectoryTile> rows;

  UiConfigDirectoryTileList() {
  }

  public String getFontColor() {
    return fontColor;
  }

  public void setFontColor(String fontColor) {
    this.fontColor = fontColor;
  }

  public List<UiConfigDirectoryTile> getRows() {
    return rows;
  }

  public void setRows(List<UiConfigDirectoryTile> rows) {
    this.rows = rows;
  }
}
