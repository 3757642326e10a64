package com.brivitra.patientengagement.messaging

import android.os.Parcel
import android.os.Parcelable

/**
 * How an outpatient conversation is opened in the web view: a new one the patient starts, or an
 * existing one to read and answer.
 */
enum class ConversationMode : Parcelable {
    NEW,
    EXISTING;

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ConversationMode> {
        override fun createFromParcel(parcel: Parcel): ConversationMode = valueOf(parcel.readString() ?: NEW.name)

        override fun newArray(size: Int): Array<ConversationMode?> = arrayOfNulls(size)
    }
}
