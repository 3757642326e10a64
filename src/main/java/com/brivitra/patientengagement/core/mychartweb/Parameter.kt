package com.brivitra.patientengagement.core.mychartweb

import android.os.Parcel
import android.os.Parcelable

/**
 * One name and value pair sent with a web session request.
 */
data class Parameter(val name: String, val value: String) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "")

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Parameter> {
        override fun createFromParcel(parcel: Parcel): Parameter = Parameter(parcel)

        override fun newArray(size: Int): Array<Parameter?> = arrayOfNulls(size)
    }
}
