/*
 * The authenticate web service's answer: the outcome of the attempt, facts about the server, the
 * user, and what the login still has to do. loginState is kept on the client only: it records
 * which of the follow-up steps already ran for this response.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.enums.TermsStatus
import com.brivitra.patientengagement.authentication.login.utilities.LoginStatus
import com.google.gson.annotations.SerializedName

class AuthenticateResponse {
    @SerializedName("LoginStatus")
    var loginStatus: LoginStatus? = null

    @SerializedName("ServerData")
    var serverData: ServerData = ServerData()
        get() = field ?: ServerData().also { field = it }

    @SerializedName("UserData")
    var userData: MyChartUser = MyChartUser()
        get() = field ?: MyChartUser().also { field = it }

    @SerializedName("LoginData")
    var loginData: LoginData = LoginData()
        get() = field ?: LoginData().also { field = it }

    @Transient
    var loginState: LoginState = LoginState()
        get() = field ?: LoginState().also { field = it }

    class ServerData {
        @SerializedName("ReadOnlyServer")
        var readOnlyServer = false

        @SerializedName("ShowTerms")
        var showTerms: TermsStatus? = TermsStatus.DoNotShow
    }

    class LoginData {
        @SerializedName("TwoFactorStatus")
        var twoFactorStatus: TwoFactorAuthenticationStatus? = TwoFactorAuthenticationStatus.NotRequired

        @SerializedName("TwoFactorAllowedDestinations")
        var twoFactorAllowedDestinations: String? = null

        @SerializedName("AllowTrustedDevices")
        var allowTrustedDevices = false

        @SerializedName("MaskedEmail")
        var maskedEmail: String? = null

        @SerializedName("MaskedPhone")
        var maskedPhone: String? = null

        @SerializedName("CanRedirectToPasswordReset")
        var canRedirectToPasswordReset = false

        @SerializedName("MaxPasswordResetTriesReached")
        var maxPasswordResetTriesReached = false

        @SerializedName("PushNotificationDetails")
        var pushNotificationDetails: String? = null

        @SerializedName("RemoteProxyFollowUpRequired")
        var remoteProxyFollowUpRequired = false

        @SerializedName("AccessVersion")
        var accessVersion = 0

        @SerializedName("SamlToken")
        var samlToken: String? = null
    }

    /**
     * Which follow-up steps of the full login already ran for this response.
     */
    class LoginState {
        var isPreloadPatientAndUserImagesDone = false
        var isGetPatientAccessDone = false
        var isBrandingSettingsLoadedDone = false
        var isCustomStringsLoadingDone = false
        var twoFactorSuccessful = false
        var isMyChartRefAsyncLoginDone = false
        var passwordExpiredSuccessful = false
        var secondaryLoginSetupSuccessful = false
        var termsAndConditionsSuccessful = false
        var hasSessionBeenCleared = false
        var pushNotificationSetupSuccessful = false
        var fullPatientAccessDone = false
        var oidcFederatedLogoutRequested = false
    }
}
