/*
 * Holds a titled, optionally pinned list of display items and writes it to a Parcel in the order
 * items, title, pinned flag. The Parcel constructor reads the same order back, so the two must
 * change together. SectionCreator rebuilds instances through that package-private constructor.
 */
package com.brivitra.patientengagement.happeningsoon.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.happeningsoon.items.ItemDisplay;

import java.util.ArrayList;

public class Section implements Parcelable {
    private ArrayList<? extends ItemDisplay> items;
    private String title;
    private Boolean pinned;

    public ArrayList<? extends ItemDisplay> getItems() { return items; }

    public Boolean getPinned() { return pinned; }

    public String getTitle() { return title; }

    public Section( ArrayList<? extends ItemDisplay> items, String title, Boolean pinned ) {
        this.items = items;
        this.title = title;
        this.pinned = pinned;
    }

    Section( Parcel parcel ) {
        items = new ArrayList<>();
        parcel.readList( items, ItemDisplay.class.getClassLoader() );
        title = parcel.readString();
        pinned = parcel.readByte() != 0;
    }

    public static final Creator<Section> CREATOR = new SectionCreator();

    public int describeContents() { return 0; }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList( items );
        dest.writeString( title );
        // The flag is stored as a single byte and read back as true for any nonzero value; a null
        // pinned cannot be unboxed here.
        dest.writeByte( (byte)(pinned ? 1 : 0) );
    }
}
