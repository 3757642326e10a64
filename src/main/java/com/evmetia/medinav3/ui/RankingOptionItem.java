/*
 * Holds one ranking option, drawn either from a pair of drawable resources or from a pair of image
 * URLs with a size. A resource id of -1 marks an item that has no drawable, which makes the
 * adapter load its URL instead. Items are Parcelable so a list of them can travel in the dialog's
 * arguments bundle; the parcel constructor reads fields in exactly the order writeToParcel writes
 * them.
 */
package com.evmetia.medinav3.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An option shown in the ranking dialog, backed either by drawable
 * resources or by image URLs.
 */
public class RankingOptionItem implements Parcelable {
    /**
     * Carried with the option; the adapter and dialog report the position instead of reading this.
     */
    private int value;
    private String description;
    /**
     * Defaults to -1 so items built from URLs take the URL path in the adapter.
     */
    private int checkedDrawableResId = -1;
    private int uncheckedDrawableResId = -1;
    private String checkedImageUrl;
    private String uncheckedImageUrl;
    /**
     * Set only by the URL constructor and multiplied by display density in the adapter before
     * resizing; stays 0 for drawable items.
     */
    private int width;
    private int height;

    public RankingOptionItem(int value,
                             int checkedDrawableResId,
                             int uncheckedDrawableResId) {
        this.value = value;
        this.checkedDrawableResId = checkedDrawableResId;
        this.uncheckedDrawableResId = uncheckedDrawableResId;
    }

    public RankingOptionItem(int value,
                             String description,
                             int checkedDrawableResId,
                             int uncheckedDrawableResId) {
        this.value = value;
        this.description = description;
        this.checkedDrawableResId = checkedDrawableResId;
        this.uncheckedDrawableResId = uncheckedDrawableResId;
    }

    /**
     * The read order must match writeToParcel exactly; changing one without the other shifts every
     * later field.
     */
    protected RankingOptionItem(Parcel in) {
        value = in.readInt();
        description = in.readString();
        checkedDrawableResId = in.readInt();
        uncheckedDrawableResId = in.readInt();
        checkedImageUrl = in.readString();
        uncheckedImageUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * Leaves value at 0, description null and both resource ids at -1, so the adapter loads the
     * URLs.
     */
    public RankingOptionItem(String checkedImageUrl, String uncheckedImageUrl, int width, int height) {
        this.checkedImageUrl = checkedImageUrl;
        this.uncheckedImageUrl = uncheckedImageUrl;
        this.width = width;
        this.height = height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeString(description);
        dest.writeInt(checkedDrawableResId);
        dest.writeInt(uncheckedDrawableResId);
        // Width and height follow the URLs, so a URL item that was parcelled keeps its size.
        dest.writeString(checkedImageUrl);
        dest.writeString(uncheckedImageUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel contains no file descriptors.
        return 0;
    }

    /**
     * Rebuilds items when the parcelled ArrayList in the dialog's arguments is read back.
     */
    public static final Creator<RankingOptionItem> CREATOR = new Creator<RankingOptionItem>() {
        @Override
        public RankingOptionItem createFromParcel(Parcel in) {
            return new RankingOptionItem(in);
        }

        @Override
        public RankingOptionItem[] newArray(int size) {
            return new RankingOptionItem[size];
        }
    };


    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Package-private; the adapter compares it with -1 to choose between the drawable and the URL.
     */
    int getCheckedDrawableResId() {
        return checkedDrawableResId;
    }

    public void setCheckedDrawableResId(int checkedDrawableResId) {
        this.checkedDrawableResId = checkedDrawableResId;
    }

    int getUncheckedDrawableResId() {
        return uncheckedDrawableResId;
    }

    public void setUncheckedDrawableResId(int uncheckedDrawableResId) {
        this.uncheckedDrawableResId = uncheckedDrawableResId;
    }

    public String getCheckedImageUrl() {
        return checkedImageUrl;
    }

    public void setCheckedImageUrl(String checkedImageUrl) {
        this.checkedImageUrl = checkedImageUrl;
    }

    public String getUncheckedImageUrl() {
        return uncheckedImageUrl;
    }

    public void setUncheckedImageUrl(String uncheckedImageUrl) {
        this.uncheckedImageUrl = uncheckedImageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
