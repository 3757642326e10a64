/*
 * Describes one menu option: an image URL, a plain label, per-language labels, a sort order and a
 * target string. getLocalizedLabel(String) picks language-specific text by the same rules as
 * UiConfigLabel. The copy constructor lets callers derive a changed option without altering the
 * source fields.
 */
package com.evmetia.medinav3.ui.config;

import com.evmetia.medinav3.utils.LocaleUtils;
import com.google.gson.annotations.Expose;

/**
 * The UI configuration for an option in a menu
 */
public class UiConfigMenuOption {
    @Expose private String imgUrl;
    @Expose private String label;
    @Expose private UiConfigLocalizedLabel localizedLabel;
    @Expose private int order;
    @Expose private String target;

    public UiConfigMenuOption() { }

    public UiConfigMenuOption(String imgUrl, String label, UiConfigLocalizedLabel localizedLabel,
                              int order, String target) {
        this.imgUrl = imgUrl;
        this.label = label;
        this.localizedLabel = localizedLabel;
        this.order = order;
        this.target = target;
    }

    /**
     * Shallow copy: the strings and order are copied as values, but localizedLabel is the same
     * object as in original. Changes to its map therefore show in both options.
     */
    public UiConfigMenuOption(UiConfigMenuOption original) {
        this.imgUrl = original.imgUrl;
        this.label = original.label;
        this.localizedLabel = original.localizedLabel;
        this.order = original.order;
        this.target = original.target;
    }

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
     * Falls back to the plain label when localizedLabel or its map is null, when the map is empty,
     * or when the locale's language is not a key. For example, a map holding only en with a
     * language of zh returns getLabel().
     */
    public String getLocalizedLabel(String locale) {
        if (this.localizedLabel != null &&
                this.localizedLabel.getLabels() != null &&
                !this.localizedLabel.getLabels().isEmpty() &&
                this.localizedLabel.getLabels().containsKey(LocaleUtils.getLanguageFromLocale(locale))) {
            return this.localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));
        } else {
            return getLabel();
        }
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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
