package com.brivitra.patientengagement.core.mychartweb

import android.os.Parcel
import android.os.Parcelable

/**
 * A page that a web screen opens by its URL as it is, without asking the server for it: the
 * hosts the page may move to, and the host of the page that opened it.
 */
class DirectUrlArgs(
    val url: String,
    val allowedHosts: List<String>?,
    val sourceHost: String?
) : Parcelable {

    /**
     * The hosts the page may move to, the opening page's host among them.
     */
    fun getAllHosts(): Array<String> =
        ((allowedHosts ?: emptyList()) + listOfNotNull(sourceHost)).distinct().toTypedArray()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        dest.writeStringList(allowedHosts)
        dest.writeString(sourceHost)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DirectUrlArgs> {
        override fun createFromParcel(parcel: Parcel): DirectUrlArgs =
            DirectUrlArgs(parcel.readString() ?: "", parcel.createStringArrayList(), parcel.readString())

        override fun newArray(size: Int): Array<DirectUrlArgs?> = arrayOfNulls(size)
    }
}
