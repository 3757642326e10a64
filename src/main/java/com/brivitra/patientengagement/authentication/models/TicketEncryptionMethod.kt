/*
 * Lists ticket encryption modes by numeric code; Gson reads them from the strings "1" to "3", and
 * getEnum maps any unknown code to NO_ENCRYPTION.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

enum class TicketEncryptionMethod(val value: Int) {
    @SerializedName("1")
    NO_ENCRYPTION(1),

    @SerializedName("2")
    AES128_ENCRYPTION(2),

    @SerializedName("3")
    OAUTH2_WITH_AES128(3);

    companion object {
        fun getEnum(value: Int): TicketEncryptionMethod {
            return entries.firstOrNull { it.value == value } ?: NO_ENCRYPTION
        }
    }
}
