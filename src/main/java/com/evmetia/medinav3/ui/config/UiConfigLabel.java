/*
 * Holds one text label with an optional per-language map and a font color, filled by Gson from its
 * @Expose fields. getLocalizedLabel(String) picks the map entry for the locale's language when
 * there is one and otherwise falls back to the plain label.
 */
package com.evmetia.medinav3.ui.config;

import com.evmetia.medinav3.utils.LocaleUtils;
import com.google.gson.annotations.Expose;

/**
 * Configuration for a label
 */
public class UiConfigLabel {
    @Expose private String label;
    @Expose private UiConfigLocalizedLabel localizedLabel;
    @Expose private String fontColor;

    UiConfigLabel() {
        // Ensure that we always have a default constructor for the deserializer
    }

    public UiConfigLabel(String label, UiConfigLocalizedLabel localizedLabel, String fontColor) {
        this.label = label;
        this.localizedLabel = localizedLabel;
        this.fontColor = fontColor;
    }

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
     * Returns the map entry keyed by LocaleUtils.getLanguageFromLocale(locale) only when the map
     * exists, is non-empty and has that key. For example, with labels {en: Map, es: Mapa} and a
     * language of es it returns Mapa. For any language not in the map it returns the plain label,
     * which may itself be null.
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

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
}
