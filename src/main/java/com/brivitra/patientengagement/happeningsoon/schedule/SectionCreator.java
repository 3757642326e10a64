/*
 * Rebuilds Section objects from a Parcel and allocates Section arrays for the Parcelable
 * framework.
 */
package com.brivitra.patientengagement.happeningsoon.schedule;

import android.os.Parcel;
import android.os.Parcelable;

final class SectionCreator implements Parcelable.Creator<Section> {
    public Section createFromParcel( Parcel in ) { return new Section( in ); }

    public Section[] newArray( int size ) { return new Section[size]; }
}
