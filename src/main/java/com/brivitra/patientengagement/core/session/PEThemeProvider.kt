/*
 * Picks the theme the UI should use. It first tries the signed-in org's theme, then the pre-login
 * theme from preboarding, then the application default. currentTheme wraps that choice for Compose
 * and returns PreviewTheme inside a Compose preview.
 */
package com.brivitra.patientengagement.core.session

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.compose.PreviewTheme

object PEThemeProvider {

    /**
     * LocalInspectionMode is true only while a composable is rendered in a preview or inspection
     * tool.
     */
    @Composable
    private fun isComposePreview() = LocalInspectionMode.current

    /**
     * @return The current IPETheme for pre-session or an org that is either preboarded or currently signed into
     */
    @JvmStatic
    fun getCurrentPETheme(): IPETheme =
            // We are logged into an organization. Return the theme for the current organization.
            ContextProvider.getThemeForCurrentOrganization()
                // It appears that preboarding has been called. Return the theme for those orgs
                // specified by the preboarding configuration file.
                ?: authenticationApi?.currentPreLoginTheme
                ?: applicationApi!!.defaultTheme

    /**
     * @return The current IPETheme for pre-session or an org that is either preboarded or currently signed into.
     * Returns PreviewTheme if inside of a Compose preview.
     */
    val currentTheme: IPETheme
        /**
         * The getter is marked Composable because reading LocalInspectionMode requires a
         * composition, so currentTheme can only be read from composable code.
         */
        @Composable get() =
            if (isComposePreview()) {
                // In a preview, the session lookup is skipped entirely.
                PreviewTheme
            } else {
                // At runtime this uses the fallback chain, where applicationApi must be non-null
                // when no org or pre-login theme exists, or the !! throws.
                getCurrentPETheme()
            }

}
