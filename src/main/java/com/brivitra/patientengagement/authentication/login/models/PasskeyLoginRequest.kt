/*
 * A passkey login: the login request plus the passkey's credential and session affinity cookie.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

class PasskeyLoginRequest(
    phonebookEntry: IPEPhonebookEntry,
    val credential: PasskeyCredential?,
    val sessionAffinityCookie: String?,
    loginIdentifier: String?,
    authType: IAuthenticationComponentAPI.LoginRequest.AuthType,
    isAuthValueEncrypted: Boolean,
    shouldRememberUsername: Boolean,
    deepLink: IDeepLink?,
    useLegacyAuthentication: Boolean,
    isWithCentral: Boolean,
    centralLoginRequestInfo: MyChartCentralLoginInfo?,
) : IAuthenticationComponentAPI.LoginRequest(
    phonebookEntry, loginIdentifier ?: "", "", authType, isAuthValueEncrypted, shouldRememberUsername,
    deepLink, useLegacyAuthentication, isWithCentral, centralLoginRequestInfo
)
