package com.evmetia.medinav3.data.model;

/**
 * An alert read from a venue's config: a rich zone alert (id, colour, text, link) or the
 * emergency screen (validity window in epoch seconds, content URL and offline file).
 */
public class CustomAlert {
    private String id;
    private String backgroundColor;
    private String richText;
    private String url;
    private int validFrom;
    private int validTo;
    private String contentUrl;
    private String offlineFilename;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getRichText() {
        return richText;
    }

    public void setRichText(String richText) {
        this.richText = richText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(int validFrom) {
        this.validFrom = validFrom;
    }

    public int getValidTo() {
        return validTo;
    }

    public void setValidTo(int validTo) {
        this.validTo = validTo;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getOfflineFilename() {
        return offlineFilename;
    }

    public void setOfflineFilename(String offlineFilename) {
        this.offlineFilename = offlineFilename;
    }

    /**
     * @param now the current time in seconds
     * @return true while now lies within [validFrom, validTo]
     */
    public boolean isValid(long now) {
        return now >= validFrom && now <= validTo;
    }
}
