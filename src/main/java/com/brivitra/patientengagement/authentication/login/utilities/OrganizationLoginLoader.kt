/*
 * Loads the login information of the organizations new to the login screen: the copy cached for
 * the language is applied at once, then each organization's own server is asked for it; its answer is
 * cached and applied, and the login model tells the organization's card, which redraws.
 * A failed request leaves the cached information in place.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.SupportedPreloginFeatures
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.MyChartNamespace
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

object OrganizationLoginLoader {

    /**
     * Sets the organizations on the login model; those new to it get their cached login
     * information, then load theirs from their servers.
     */
    @JvmStatic
    fun setOrganizations(context: Context, loginModel: LoginLiveModel, orgs: List<OrganizationLogin>) {
        val appContext = context.applicationContext
        val language = LocaleUtil.currentPELocale().commandCode
        val newOrgs = orgs - loginModel.organizations.toSet()
        newOrgs.forEach { org -> OrganizationLoginCacheUtil.getLoginConfigFromCache(appContext, org, language)?.let { apply(org, it) } }
        loginModel.setOrganizations(orgs)
        newOrgs.forEach { org ->
            getLoginInformationWebService(org, language) { response ->
                OrganizationLoginCacheUtil.storeLoginConfigIntoCache(appContext, org, language, response)
                response?.let { apply(org, it) }
                loginModel.updateOrganization(org)
            }.run()
        }
    }

    /**
     * The organization's login information, e.g. http://host/MyChart_2021/GetLoginInformation.
     */
    private fun getLoginInformationWebService(
        org: OrganizationLogin,
        language: String,
        onComplete: (GetLoginInformationResponse?) -> Unit,
    ): WebService<GetLoginInformationResponse?> {
        val webService = WebService<GetLoginInformationResponse?>(true)
        webService.url = org.phonebookEntry.url + MyChartNamespace.Namespace_2021.nameSpaceSuffix + "/GetLoginInformation"
        webService.setUserAgent(UserAgentProvider.getInstance().userAgentString)
        webService.addHeader("X-Epic-Locale", language)
        webService.addHeader("X-Epic-WebsiteName", org.phonebookEntry.websiteName)
        webService.setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
        webService.setResponseProcessor(
            WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, GetLoginInformationResponse::class.java)
        )
        webService.setCompleteListener { onComplete(it) }
        return webService
    }

    /** Feature names this version does not know are left out. */
    private fun apply(org: OrganizationLogin, info: GetLoginInformationResponse) {
        org.preloginFeatures = OrganizationLogin.PreloginFeatures(
            info.preloginFeatures.orEmpty().mapNotNull { name -> SupportedPreloginFeatures.entries.firstOrNull { it.name == name } }
        )
        org.loginMethods = info.loginMethods.orEmpty()
        org.loginFeatures = info.loginFeatures.orEmpty()
        org.usernameLabel = info.usernameLabel
        org.passwordLabel = info.passwordLabel
        org.infoBannerText = info.infoBannerText
        org.moreInfoEpicHttp = info.moreInfoEpicHttp
        org.isBannerWarning = info.isBannerWarning
    }
}
