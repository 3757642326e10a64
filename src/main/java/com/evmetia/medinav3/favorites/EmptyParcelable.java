/*
 * A Parcelable that carries no data: writeToParcel writes nothing and the CREATOR builds a fresh
 * instance from a parcel without reading from it, so it can fill a Parcelable type slot with no
 * payload.
 */
package com.evmetia.medinav3.favorites;

import android.os.Parcel;
import android.os.Parcelable;

//Parcelable that doesn't carry any data
public class EmptyParcelable implements Parcelable {
    public static final Creator<EmptyParcelable> CREATOR = new Creator<EmptyParcelable>() {
        @Override
        public EmptyParcelable createFromParcel(Parcel in) {
            return new EmptyParcelable(in);
        }

        @Override
        public EmptyParcelable[] newArray(int size) {
            return new EmptyParcelable[size];
        }
    };

    private EmptyParcelable(Parcel in) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
