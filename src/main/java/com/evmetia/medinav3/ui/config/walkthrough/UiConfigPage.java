/*
 * Describes one walkthrough page loaded by Gson: a background color plus lists of buttons, dnsa
 * objects, images, page controls and texts. It turns positional entries into named values. Texts 0
 * and 1 give the title and subtitle, button 1 gives the learn-more label, link and colors, and the
 * first image gives the header URL. Every accessor indexes its list directly, so a missing list or
 * too few entries throws instead of returning null.
 */
package com.evmetia.medinav3.ui.config.walkthrough;

import com.evmetia.medinav3.ui.config.UiConfigLocalizedLabel;
import com.evmetia.medinav3.utils.LocaleUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UiConfigPage implements Serializable {
    /**
     * UiConfigWalkthrough reads button slot 0 as the skip button, so learn-more sits in slot 1.
     */
    private static final int LEARN_MORE_BUTTON_INDEX = 1;

    @SerializedName("backgroundColor")
    @Expose
    private String backgroundColor;
    /**
     * Each list stays null when its JSON key is absent; the accessors below do not guard against
     * that.
     */
    @SerializedName("buttons")
    @Expose
    private List<UiConfigButton> buttons = null;
    @SerializedName("dnsaObjs")
    @Expose
    private List<UiConfigDnsaObj> dnsaObjs = null;
    @SerializedName("images")
    @Expose
    private List<UiConfigImage> images = null;
    @SerializedName("pageControls")
    @Expose
    private List<UiConfigPageControl> pageControls = null;
    @SerializedName("texts")
    @Expose
    private List<UiConfigText> texts = null;

    public UiConfigPage() {
    }


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public List<UiConfigButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<UiConfigButton> buttons) {
        this.buttons = buttons;
    }

    /**
     * Package-private so UiConfigWalkthrough can read the first dnsa item of the first page.
     */
    List<UiConfigDnsaObj> getDnsaObjs() {
        return dnsaObjs;
    }

    public void setDnsaObjs(List<UiConfigDnsaObj> dnsaObjs) {
        this.dnsaObjs = dnsaObjs;
    }

    public List<UiConfigImage> getImages() {
        return images;
    }

    public void setImages(List<UiConfigImage> images) {
        this.images = images;
    }

    public List<UiConfigPageControl> getPageControls() {
        return pageControls;
    }

    public void setPageControls(List<UiConfigPageControl> pageControls) {
        this.pageControls = pageControls;
    }

    /**
     * Private, so outside code reaches text values only through the title and subtitle accessors,
     * although setTexts stays public.
     */
    private List<UiConfigText> getTexts() {
        return texts;
    }

    public String getTitle(String locale)
    {
        // The localized entry is returned only when the labels exist, are non-empty and contain
        // the key for the language derived from locale. Otherwise the plain label of text 0 is
        // used. A key that is present with a null value returns null, not the fallback.
        UiConfigLocalizedLabel localizedLabel = getTexts().get(0).getLocalizedLabel();
        if(localizedLabel != null && localizedLabel.getLabels() != null && !localizedLabel.getLabels().isEmpty() && localizedLabel.getLabels().containsKey(LocaleUtils.getLanguageFromLocale(locale)))
            return localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));

        return getTexts().get(0).getLabel();
    }

    public String getSubtitle(String locale)
    {
        // Same lookup as getTitle, on the second text entry; a page with only one text throws
        // IndexOutOfBoundsException here.
        UiConfigLocalizedLabel localizedLabel = getTexts().get(1).getLocalizedLabel();
        if(localizedLabel != null && localizedLabel.getLabels() != null && !localizedLabel.getLabels().isEmpty() && localizedLabel.getLabels().containsKey(LocaleUtils.getLanguageFromLocale(locale)))
            return localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));

        return getTexts().get(1).getLabel();
    }

    public String getLearnMoreText(String locale)
    {
        // Callers should check isLearnMoreButtonAvailable first, because with a single button
        // index 1 throws IndexOutOfBoundsException.
        UiConfigLocalizedLabel localizedLabel = getButtons().get(LEARN_MORE_BUTTON_INDEX).getLocalizedLabel();
        if(localizedLabel != null && localizedLabel.getLabels() != null && !localizedLabel.getLabels().isEmpty() && localizedLabel.getLabels().containsKey(LocaleUtils.getLanguageFromLocale(locale)))
            return localizedLabel.getLabels().get(LocaleUtils.getLanguageFromLocale(locale));

        return getButtons().get(LEARN_MORE_BUTTON_INDEX).getLabel();
    }

    public String getHeaderImageUrl() {
        return getImages().get(0).getImgUrl();
    }

    public String getPageBackgroundColor() {
        return getBackgroundColor();
    }

    public String getUrlToOpen() {
        return getButtons().get(LEARN_MORE_BUTTON_INDEX).getUrlToOpen();
    }

    public String getTitleColor() {
        return getTexts().get(0).getFontColor();
    }

    public String getSubtitleColor() {
        return getTexts().get(1).getFontColor();
    }

    public String getLearnMoreBtnBackgroundColor() {
        return getButtons().get(LEARN_MORE_BUTTON_INDEX).getBackgroundColor();
    }

    public String getLearnMoreBtnTextColor() {
        return getButtons().get(LEARN_MORE_BUTTON_INDEX).getFontColor();
    }

    public void setTexts(List<UiConfigText> texts) {
        this.texts = texts;
    }

    public boolean isLearnMoreButtonAvailable(){
        // True for two or more buttons, which is exactly when LEARN_MORE_BUTTON_INDEX is a valid
        // index. An empty list gives false and a null list throws NullPointerException.
        return getButtons().size()>1;
    }
}
