/*
 * Adapts a signed-in MyChartUser and its phonebook entry to the IPEOrganization interface that
 * shared code consumes. Identity and naming come from the phonebook entry, while feature
 * availability, licensing and allowed hosts are read from the user. The theme is looked up in
 * AuthenticationSessionManager on each call. Both backing properties are mutable, so answers
 * always follow whichever user and entry were assigned last.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.AuthenticationSessionManager
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.ErrorUtil
import java.util.ArrayList

class RestrictedAccessOrganization(
    var user: MyChartUser,
    var phonebookEntry: IPEPhonebookEntry
) : IPEOrganization {
    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString): String {
        ErrorUtil.throwInternalAppNotImplementedError()
        return ""
    }

    override fun getCustomString(
        context: Context,
        customString: IPEOrganization.OrganizationCustomString,
        parameters: Map<String, String>
    ): String {
        ErrorUtil.throwInternalAppNotImplementedError()
        return ""
    }

    override fun shouldSuppressHomepageOnboarding(context: Context): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }

    override fun getBaseImageUrlPath(): String? {
        ErrorUtil.throwInternalAppNotImplementedError()
        return null
    }

    override fun getBrandHeader(context: Context, listener: IImageLoaderListener) {
        ErrorUtil.throwInternalAppNotImplementedError()
    }

    override fun getBrandLogo(context: Context, listener: IImageLoaderListener, useDarkLogo: Boolean) {
        ErrorUtil.throwInternalAppNotImplementedError()
    }

    override fun getIdentifier(): String {
        return phonebookEntry.orgId
    }

    /**
     * Only the feature groups listed here are mapped onto the user's yearly service sets; any
     * other SupportedFeature always reports false, whatever the user holds.
     */
    override fun isFeatureAvailable(supportedFeature: SupportedFeature): Boolean {
        return when (supportedFeature) {
            SupportedFeature.HAPPY_TOGETHER -> user.available2017Features.contains(EpicServicesAvailable2017.HAPPY_TOGETHER)
            SupportedFeature.COVID_STATUS -> user.available2020Features.contains(EpicServicesAvailable2020.COVID_STATUS)
            // These four features share one check: each is available exactly when the 2021 set
            // contains PRELOGIN_COVID_STATUS, so they always switch on and off together.
            SupportedFeature.PRELOGIN_COVID_STATUS,
            SupportedFeature.COVID_VACCINE_RECONCILIATION,
            SupportedFeature.COVID_STATUS_ALWAYS_ON,
            SupportedFeature.COVID_TEST_RESULTS -> user.available2021Features.contains(
                EpicServicesAvailable2021.PRELOGIN_COVID_STATUS
            )
            else -> false
        }
    }

    override fun isLicensedFeatureEnabled(licensedFeature: String): Boolean {
        return user.isLicensedFeatureEnabled(licensedFeature)
    }

    override fun getMyChartBrandName(): String {
        return phonebookEntry.myChartBrandName
    }

    override fun getOrganizationAllowedHosts(): ArrayList<String> {
        // Builds a fresh ArrayList from user.allowedHosts, so a caller that changes the returned
        // list leaves the user's own collection untouched.
        return ArrayList(user.allowedHosts)
    }

    override fun getOrganizationName(): String {
        // A missing organization name becomes an empty string, which keeps the non-null return
        // type.
        return phonebookEntry.organizationName ?: ""
    }

    override fun getWebsiteName(): String? {
        return phonebookEntry.websiteName
    }

    override fun getHasAcordexLicense(): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }

    override fun getTheme(): IPETheme? {
        // The theme is not stored per organization: every call reads the session manager's current
        // theme, which may be null.
        return AuthenticationSessionManager.theme
    }
}
