/*
 * Builds web-service requests that fetch either a web URL or a login token for the signed-in user,
 * calling the shared api with a call for an encounter, a patient or the user, depending on which
 * context the args carry. Both builders copy the caller's parameters, then add a view version, the
 * current theme unless it is the default, and the user's locale string. The token builder also
 * adds a SAML token when one exists and picks an access type from its flags. The suspend wrappers
 * build the same service, set a timeout of 3000 on it and await its result, so they return null
 * when there is no user.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.component.util.getAuthenticationApi
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.webservice.IWebService
import kotlin.jvm.JvmStatic

object WebSessionWebServiceAPI {

    /**
     * Obtained once, when this object is first used, and shared by every request built here.
     */
    private val api: IWebSessionWebServiceAPI = GeneratedWebSessionWebServiceAPI.getApi()

    @JvmStatic
    fun requestMyChartUrl(args: MyChartWebArgs): IWebService<GetMyChartUrlResponse>? {
        val userContext = args.userContext
        // A request needs a signed-in user; without one no service is built and the caller gets
        // null.
        userContext.user ?: return null

        // Copies the caller's list, so the parameters added below never change args.parameters; a
        // null list starts empty.
        val webServiceParams = args.parameters?.toMutableList() ?: ArrayList<Parameter>()
        webServiceParams.add(Parameter(GENERIC_MO_VIEW_VERSION, "11.6.4"))

        val themeName =
            PEThemeProvider.getCurrentPETheme()?.currentThemeName()
        // The theme is sent only for a non-empty name other than "default" in any letter case,
        // e.g. "Dark" is added but "DEFAULT" is not.
        if (!themeName.isNullOrEmpty() && !themeName.equals("default", ignoreCase = true)) {
            webServiceParams.add(Parameter(THEME_NAME, themeName))
        }

        // Always sent, even when no locale string is available, in which case lang carries an
        // empty value.
        val cultureDisplayName = userContext.user?.getCommandLocaleString() ?: ""
        webServiceParams.add(Parameter(LANG_KEY, cultureDisplayName))

        val websiteName = userContext.organization?.websiteName ?: ""

        // Proxy-switch support picks the current or the legacy family of calls. Within either
        // family an encounter context wins over a patient context, which wins over the user
        // context, so args holding both an encounter and a patient use the encounter call. Every
        // branch passes the MobileJump access type.
        return when {
            WebSessionManager.supportsProxySwitchMode() ->
                when {
                    args.encounterContext != null ->
                        api.requestMyChartUrlForEncounter(
                            args.encounterContext,
                            args.mode,
                            websiteName,
                            LoginTokenAccessType.MobileJump.rawValue,
                            webServiceParams
                        )
                    args.patientContext != null ->
                        api.requestMyChartUrlForPatient(
                            args.patientContext,
                            args.mode,
                            websiteName,
                            LoginTokenAccessType.MobileJump.rawValue,
                            webServiceParams
                        )
                    else ->
                        api.requestMyChartUrlForUser(
                            userContext,
                            args.mode,
                            websiteName,
                            LoginTokenAccessType.MobileJump.rawValue,
                            webServiceParams
                        )
                }
            else ->
                when {
                    args.encounterContext != null ->
                        api.legacyRequestMyChartUrlForEncounter(
                            args.encounterContext,
                            args.mode,
                            websiteName,
                            LoginTokenAccessType.MobileJump.rawValue,
                            webServiceParams
                        )
                    args.patientContext != null ->
                        api.legacyRequestMyChartUrlForPatient(
                            args.patientContext,
                            args.mode,
                            websiteName,
                            LoginTokenAccessType.MobileJump.rawValue,
                            webServiceParams
                        )
                    else ->
                        api.legacyRequestMyChartUrlForUser(
                            userContext,
                            args.mode,
                            websiteName,
                            LoginTokenAccessType.MobileJump.rawValue,
                            webServiceParams
                        )
                }
        }
    }

    /**
     * Gets the login token for the auto login
     *
     * @return The web service that fetches the login token, or null if there is no user
     */
    @JvmStatic
    @JvmOverloads
    fun getLoginToken(
        args: MyChartWebArgs,
        peOrganization: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): IWebService<GetLoginTokenResponse>? {
        val userContext = args.userContext
        userContext.user ?: return null

        val webServiceParams = args.parameters?.toMutableList() ?: ArrayList<Parameter>()
        webServiceParams.add(Parameter(GENERIC_MO_VIEW_VERSION, "11.6.4"))

        val themeName = PEThemeProvider.getCurrentPETheme()?.currentThemeName()
        if (!themeName.isNullOrEmpty() && !themeName.equals("default", ignoreCase = true)) {
            webServiceParams.add(Parameter(THEME_NAME, themeName))
        }

        // Added only when the authentication api exists and holds a token.
        val samlToken = getAuthenticationApi()?.samlToken
        if (samlToken != null) {
            webServiceParams.add(Parameter(SAML_SESSION_TOKEN, samlToken))
        }

        val cultureDisplayName = userContext.user?.getCommandLocaleString() ?: ""
        webServiceParams.add(Parameter(LANG_KEY, cultureDisplayName))
        // The full-site flag wins over the pinch-to-zoom flag: both true gives FullSite, only
        // pinch-to-zoom gives Standard, and neither gives MobileJump.
        val loginTokenType =
            if (useH2GMYChartFullSiteAccessToken) {
                LoginTokenAccessType.FullSite
            } else if (usePinchToZoomTokenType) {
                LoginTokenAccessType.Standard
            } else {
                LoginTokenAccessType.MobileJump
            }

        val websiteName = userContext.organization?.websiteName ?: ""
        // With no organization given, the token is requested as not external and not a payer, with
        // an empty organization ID.
        val isExternal = peOrganization?.isExternal ?: false
        val organizationId = peOrganization?.getOrganizationID() ?: ""
        val isPayviderPayer = peOrganization?.getIsPayviderPayer() ?: false

        // Uses the same encounter, then patient, then user precedence as requestMyChartUrl, but
        // with no proxy-switch check, and it uses the NPP call for the user case.
        val getLoginTokenService = when {
            args.encounterContext != null ->
                api.getLoginTokenForEncounter(
                    args.encounterContext,
                    args.mode,
                    webServiceParams,
                    loginTokenType.rawValue,
                    websiteName,
                    isExternal,
                    organizationId,
                    isPayviderPayer
                )
            args.patientContext != null ->
                api.getLoginTokenForPatient(
                    args.patientContext,
                    args.mode,
                    webServiceParams,
                    loginTokenType.rawValue,
                    websiteName,
                    isExternal,
                    organizationId,
                    isPayviderPayer
                )
            else ->
                api.getLoginTokenForNPP(
                    userContext,
                    args.mode,
                    webServiceParams,
                    loginTokenType.rawValue,
                    websiteName,
                    isExternal,
                    organizationId,
                    isPayviderPayer
                )
        }
        // The service is marked as threaded before it is returned, so it is already set up when
        // the caller runs it, as getLoginTokenAsync does.
        getLoginTokenService.setIsThreaded(true)
        return getLoginTokenService
    }

    @JvmStatic
    suspend fun getLoginTokenAsync(
        args: MyChartWebArgs,
        peOrganization: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): GetLoginTokenResponse? {
        return getLoginToken(
            args,
            peOrganization,
            useH2GMYChartFullSiteAccessToken,
            usePinchToZoomTokenType
        )?.setTimeout(3000)?.awaitRun()
    }

    @JvmStatic
    suspend fun requestMyChartUrlAsync(
        args: MyChartWebArgs
    ): GetMyChartUrlResponse? {
        // Returns null in the same no-user case as requestMyChartUrl; otherwise it awaits the
        // service's result with a timeout of 3000.
        return requestMyChartUrl(args)?.setTimeout(3000)?.awaitRun()
    }

    /**
     * rawValue is the string passed to the api calls as the login token's access type.
     */
    private enum class LoginTokenAccessType(val rawValue: String) {
        Standard("7"),
        FullSite("4"),
        MobileJump("2")
    }

    /**
     * Key names of the parameters added to every request built above.
     */
    private const val GENERIC_MO_VIEW_VERSION = "GenericMOViewVersion"
    private const val THEME_NAME = "theme"
    private const val SAML_SESSION_TOKEN = "samltoken"
    private const val LANG_KEY = "lang"
}
