/*
 * Holds a button's colours, image URL and label text as read by Gson from the UI JSON. A
 * per-language label takes precedence over the plain label.
 */
package com.evmetia.medinav3.ui.config;

import com.evmetia.medinav3.utils.LocaleUtils;
import com.google.gson.annotations.Expose;

public class UiConfigButton {
  @Expose private String bgColor;
  @Expose private String fontColor;
  @Expose private String label;
  @Expose private UiConfigLocalizedLabel localizedLabel;
  @Expose private String imgUrl;

  public UiConfigButton() {}

  public UiConfigButton(String bgColor, String fontColor, String label,
      UiConfigLocalizedLabel localizedLabel, String imgUrl) {
    this.bgColor = bgColor;
    this.fontColor = fontColor;
    this.label = label;
    this.localizedLabel = localizedLabel;
    this.imgUrl = imgUrl;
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

  /**
   * Private, so outside code sees the plain label only as the fallback of
   * getLocalizedLabel(String).
   */
  private String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public UiConfigLocalizedLabel getLocalizedLabel() {
    return localizedLabel;
  }

  /**
   * Derives a language key from locale with LocaleUtils and returns that entry when the map
   * contains it. Otherwise it returns the plain label. For example, with labels {"fr": "Étage"}
   * and a derived key "fr" the result is "Étage", while a key of "de" gives the label field.
   */
  public String getLocalizedLabel(String locale) {
    if (localizedLabel != null && localizedLabel.getLabels() != null
        && !localizedLabel.getLabels().isEmpty() && (localizedLabel.getLabels()
        .containsKey(LocaleUtils.getLanguageFromLocale(locale)))) {
      return localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));
    }

    return getLabel();
  }

  public void setLocalizedLabel(UiConfigLocalizedLabel localizedLabel) {
    this.localizedLabel = localizedLabel;
  }

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }
}
