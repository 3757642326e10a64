/*
 * One organization on the login screen: its phonebook entry, the pre-login features it turned on,
 * and how the last login attempt against it was made. A self-submitted app has exactly one, made
 * from its own web server.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPEOrganization
import java.util.concurrent.ConcurrentHashMap

/**
 * @param isSelfSubmitted True for the organization a self-submitted app is made for
 */
class OrganizationLogin(phonebookEntry: IPEPhonebookEntry, val isSelfSubmitted: Boolean) {

    var phonebookEntry: IPEPhonebookEntry = phonebookEntry
        private set

    val orgId: String
        get() = phonebookEntry.orgId

    /** The pre-login features from the organization's login configuration, once loaded. */
    var preloginFeatures: PreloginFeatures? = null

    /** How the latest login against this organization was attempted. */
    var lastAttemptType: LoginAttemptType? = null

    /** The other ways to log in (SAML, OpenID Connect) from the organization's login configuration. */
    var loginMethods: List<LoginMethod> = emptyList()

    /** The extra links (mail, call, FAQ, web pages) from the organization's login configuration. */
    var loginFeatures: List<LoginFeature> = emptyList()

    /** The organization's own names for the username and password fields; null for the usual ones. */
    var usernameLabel: String? = null
    var passwordLabel: String? = null

    /** The notice the organization shows on its card, and the epichttp link to read more of it. */
    var infoBannerText: String? = null
    var moreInfoEpicHttp: String? = null
    var isBannerWarning: Boolean = false

    /** The pre-login status the card shows when the organization turns it on. */
    var preloginCovidLiveModel: LiveModel? = null

    /** True for MyChart Central itself: the central authority of its configuration is its own entry. */
    val isMyChartCentral: Boolean
        get() = phonebookEntry.centralConfig?.centralAuthorityPBEntry?.orgId == orgId

    /** True for a member organization whose users may log in with their MyChart Central account. */
    val isLiveOnMyChartCentral: Boolean
        get() = !isMyChartCentral && phonebookEntry.centralConfig != null &&
            preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL) == true

    /** The passkey state of the MyChart Central account last used for this organization. */
    val myChartCentralPasskeyState: MyChartCentralLoginInfo.PasskeyState?
        get() = phonebookEntry.getSavedCentralLoginInfo(getMyChartCentralDxoId(this))?.passkeyState

    /** The login method whose uri is the given one, ignoring case; null when none is. */
    fun getLoginMethodMatch(uri: String?): LoginMethod? = loginMethods.firstOrNull { it.uri.equals(uri, ignoreCase = true) }

    fun getInfoBannerText(context: Context): String? = infoBannerText

    fun hasMoreInfo(): Boolean = !moreInfoEpicHttp.isNullOrBlank()

    fun hasCustomUsernameLabel(): Boolean = !usernameLabel.isNullOrBlank()

    fun hasCustomPasswordLabel(): Boolean = !passwordLabel.isNullOrBlank()

    fun getUsernameText(context: Context): String = usernameLabel?.takeIf { it.isNotBlank() } ?: context.getString(R.string.wp_login_username)

    fun getPasswordText(context: Context): String = passwordLabel?.takeIf { it.isNotBlank() } ?: context.getString(R.string.wp_login_password)

    /** The organization's name, when its entry is an organization. */
    val orgName: String?
        get() = (phonebookEntry as? IPEOrganization)?.organizationName

    /** The colours of the organization's login screens. */
    fun getLoginTheme(context: Context): LoginTheme = LoginTheme(context, phonebookEntry)

    /** The organization offers help when it has a help page. */
    fun hasSupportOptions(): Boolean = !phonebookEntry.faqUrl.isNullOrBlank()

    /** The organization's login logo, or null when its entry names none. */
    fun getOrgLogo(context: Context): IImageDataSource? {
        val logoUrl = phonebookEntry.orgLoginLogoUrl?.takeIf { it.isNotBlank() } ?: return null
        return object : ImageLoader.ImageSource {
            override fun getUrl(): String = logoUrl
            override fun getPayload(): ByteArray? = null
        }
    }

    /** True when the card can offer another way to log in than the username and password. */
    fun areOtherLoginMethodsAvailable(context: Context): Boolean =
        loginMethods.isNotEmpty() || phonebookEntry.hasPasscodeSetUp() || phonebookEntry.hasBiometricsSetUp(context)

    enum class LoginAttemptType {
        UsernamePassword,
        WithCentralPassword,
        Passkey,
        WithCentralPasskey,
        CentralAccessToken,
        Token,
        OAuthToken,
        Biometric,
        Passcode,
    }

    class PreloginFeatures(private val features: Collection<SupportedPreloginFeatures>) {
        fun isPreloginFeatureAvailable(feature: SupportedPreloginFeatures): Boolean = features.contains(feature)
    }

    companion object {
        private val sInstances = ConcurrentHashMap<String, OrganizationLogin>()

        /**
         * The organization of a self-submitted app, one per organization id, so the attempt type
         * and loaded features persist between logins.
         */
        @JvmStatic
        fun getSelfSubmittedInstance(phonebookEntry: IPEPhonebookEntry): OrganizationLogin {
            val org = sInstances.getOrPut(phonebookEntry.orgId) { OrganizationLogin(phonebookEntry, true) }
            // The web server is read anew from the settings each time; the latest one is used.
            org.phonebookEntry = phonebookEntry
            return org
        }
    }
}

/**
 * The login form an organization's card starts in: the secondary logins when a passcode or
 * biometrics are set up or the organization has no username and password login; otherwise the
 * MyChart Central ID for Central itself, one username field for a member live on Central, or the
 * username and password.
 */
fun getLoginMode(organization: OrganizationLogin?, context: Context): LoginMode {
    val org = organization ?: return LoginMode.HideAll
    val entry = org.phonebookEntry
    if (entry.hasPasscodeSetUp() || entry.hasBiometricsSetUp(context) || !entry.isUsernamePasswordLoginAllowed) {
        return LoginMode.Secondary
    }
    return when {
        org.isMyChartCentral -> LoginMode.EpicID
        org.isLiveOnMyChartCentral -> LoginMode.OneField
        else -> LoginMode.UsernamePassword
    }
}

/** The DXO id the organization's MyChart Central logins are saved under. */
fun getMyChartCentralDxoId(organization: OrganizationLogin?): String? =
    organization?.phonebookEntry?.centralConfig?.myChartCentralDxoId

/** The phonebook entry of MyChart Central for the organization. */
fun getMyChartCentralPhonebookEntry(organization: OrganizationLogin?): IPEPhonebookEntry? =
    organization?.phonebookEntry?.centralConfig?.centralAuthorityPBEntry
