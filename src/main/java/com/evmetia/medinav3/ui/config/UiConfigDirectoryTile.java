/*
 * One directory tile: label, target, links, sort order, query keys and an optional message, read
 * by Gson through the @Expose fields. The JSON names "query_key" and "query_key2" map to the
 * camel-case fields. The package-private constructor and setQueryKey let UiConfigDirectory.parse
 * build tiles by hand.
 */
package com.evmetia.medinav3.ui.config;

import com.evmetia.medinav3.utils.LocaleUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiConfigDirectoryTile {
  @Expose private String label;
  @Expose private String target;
  @Expose private String url;
  @Expose private String imgUrl;
  /**
   * Stays 0 when the JSON has no "order".
   */
  @Expose private int order;
  @Expose private UiConfigLocalizedLabel localizedLabel;
  @Expose @SerializedName("query_key") private String queryKey;
  @Expose @SerializedName("query_key2") private String queryKey2;
  @Expose private UiConfigMessage message;

  UiConfigDirectoryTile() { }

  public String getImgUrl() {
    return imgUrl;
  }

  public void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public UiConfigLocalizedLabel getLocalizedLabel() {
    return localizedLabel;
  }

  /**
   * Same lookup as in UiConfigButton. It uses the entry for the language key derived from locale
   * when present, and otherwise the plain label, which may be null.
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

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public String getQueryKey() {
    return queryKey;
  }

  void setQueryKey(String queryKey) {
    this.queryKey = queryKey;
  }

  public String getQueryKey2() {
    return queryKey2;
  }

  public void setQueryKey2(String queryKey) {
    this.queryKey2 = queryKey;
  }

  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public UiConfigMessage getMessage() {
    return message;
  }
}
