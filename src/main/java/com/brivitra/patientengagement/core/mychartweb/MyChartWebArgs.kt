package com.brivitra.patientengagement.core.mychartweb

import android.os.Parcel
import android.os.Parcelable
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.core.session.UserContext

/**
 * What a MyChart web page is opened for: the user, and optionally the patient and encounter it is
 * about, the page's mode and the parameters sent with the request. Contexts are parcelled by their
 * identifiers, so they are looked up again after a restore.
 */
class MyChartWebArgs @JvmOverloads constructor(
    val userContext: UserContext,
    val patientContext: PatientContext?,
    val encounterContext: EncounterContext?,
    val mode: String,
    val parameters: List<Parameter>?,
    val organization: PEOrganizationInfo? = null
) : Parcelable {

    constructor(
        userContext: UserContext,
        patientContext: PatientContext?,
        mode: String,
        parameters: List<Parameter>?
    ) : this(userContext, patientContext, null, mode, parameters)

    constructor(
        userContext: UserContext,
        patientContext: PatientContext?,
        mode: String,
        parameters: List<Parameter>?,
        organization: PEOrganizationInfo?
    ) : this(userContext, patientContext, null, mode, parameters, organization)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userContext.organizationId)
        dest.writeString(userContext.userId)
        dest.writeString(patientContext?.patientId)
        dest.writeString(encounterContext?.patientId)
        dest.writeString(encounterContext?.encounterId)
        dest.writeString(mode)
        dest.writeTypedList(parameters)
        dest.writeInt(if (organization == null) 0 else 1)
        organization?.let {
            dest.writeString(it.organizationID)
            dest.writeString(it.organizationName)
            dest.writeString(it.logoUrl)
            dest.writeInt(it.linkStatus)
            dest.writeInt(if (it.isExternal) 1 else 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MyChartWebArgs> {
        override fun createFromParcel(parcel: Parcel): MyChartWebArgs {
            val organizationId = parcel.readString()
            val userId = parcel.readString()
            val patientId = parcel.readString()
            val encounterPatientId = parcel.readString()
            val encounterId = parcel.readString()
            val mode = parcel.readString() ?: ""
            val parameters = parcel.createTypedArrayList(Parameter.CREATOR)
            val organization = if (parcel.readInt() == 1) {
                PEOrganizationInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt() == 1
                )
            } else {
                null
            }
            return MyChartWebArgs(
                UserContext(organizationId, userId),
                patientId?.let { PatientContext(organizationId, userId, it) },
                encounterId?.let { EncounterContext(organizationId, userId, encounterPatientId, it) },
                mode,
                parameters,
                organization
            )
        }

        override fun newArray(size: Int): Array<MyChartWebArgs?> = arrayOfNulls(size)
    }
}
