/*
 * Pre-login features an organization can turn on, read by name from its login configuration.
 */
package com.brivitra.patientengagement.authentication.login.models

enum class SupportedPreloginFeatures {
    MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL,
    MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED,
}
