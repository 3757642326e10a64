/*
 * What the two-factor screens need to start: the destinations a code may be sent to, whether this
 * device may be remembered, and the masked contact details to show. It travels in the two-factor
 * intent as a Serializable.
 */
package com.brivitra.patientengagement.authentication.models

import java.io.Serializable

class TwoFactorInformation(
    val allowedDestinations: Array<String>,
    val allowTrustedDevices: Boolean,
    val maskedEmail: String?,
    val maskedPhone: String?,
) : Serializable
