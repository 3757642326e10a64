/*
 * Root of the walkthrough configuration as parsed by Gson: a disabled flag and the ordered list of
 * pages. Its accessors read shared controls from the first page only: the first dnsa item, and the
 * first button, which serves as the skip button. Empty or missing lists make these calls throw.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.evmetia.medinav3.ui.config.UiConfigLocalizedLabel;
import com.evmetia.medinav3.utils.LocaleUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UiConfigWalkthrough implements Serializable {

    /**
     * Boxed Boolean: null when the key is absent, and unboxing a null result from isDisabled
     * throws NullPointerException.
     */
    @SerializedName("disabled")
    @Expose
    private Boolean disabled;
    @SerializedName("pages")
    @Expose
    private List<UiConfigPage> pages = null;

    public UiConfigWalkthrough() {
    }


    public Boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public List<UiConfigPage> getPages() {
        return pages;
    }

    public void setPages(List<UiConfigPage> pages) {
        this.pages = pages;
    }

    public String getDnsa(String locale)
    {
        // Same language lookup as UiConfigPage.getTitle: the localized entry is returned only when
        // it exists for the derived language; otherwise the plain label is used.
        UiConfigLocalizedLabel localizedLabel = getPages().get(0).getDnsaObjs().get(0).getLocalizedLabel();
        if(localizedLabel != null && localizedLabel.getLabels() != null && !localizedLabel.getLabels().isEmpty() && localizedLabel.getLabels().containsKey(LocaleUtils.getLanguageFromLocale(locale)))
            return localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));

        return getPages().get(0).getDnsaObjs().get(0).getLabel();
    }

    public String getSkipText(String locale)
    {
        // Reads button 0, the slot UiConfigPage leaves free by using index 1 for learn-more.
        UiConfigLocalizedLabel localizedLabel = getPages().get(0).getButtons().get(0).getLocalizedLabel();
        if(localizedLabel != null && localizedLabel.getLabels() != null && !localizedLabel.getLabels().isEmpty() && localizedLabel.getLabels().containsKey(LocaleUtils.getLanguageFromLocale(locale)))
            return localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));

        return getPages().get(0).getButtons().get(0).getLabel();
    }

    public String getDnsaColor() {
        return getPages().get(0).getDnsaObjs().get(0).getFontColor();
    }

    public String getSkipTextColor() {
        return getPages().get(0).getButtons().get(0).getFontColor();
    }

    public String getSkipBackgroundColor() {
        return getPages().get(0).getButtons().get(0).getBackgroundColor();
    }
}
