/*
 * Persists and restores per-organization login data in one private SharedPreferences file, with
 * three entries per organization: a login information response stored as Gson JSON, the login
 * configuration file as its raw cache string, and a theme in the hosting application's legacy
 * string form. The config and theme entries are keyed by organization ID plus language, while the
 * configuration file is keyed by organization ID alone. Each get method returns null when its
 * entry is absent or blank. Each store method writes its entry, or removes it when given null, and
 * commits synchronously, so a read after a store sees the new value.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.SharedPreferences
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.io.ByteArrayInputStream

internal class OrganizationLoginCacheUtil {

    companion object {

        /**
         * cache name
         */
        private const val ORG_DATA_CACHE = "OrganizationLoginLoader.OrgCache"
        // Cache Keys
        private const val ORG_LOGIN_THEME_CACHE_KEY = "OrganizationLoginLoader.OrgLoginThemeCacheKey"
        /**
         * Keys are built by plain concatenation with no separator, so orgId "12" and language "en"
         * give the theme prefix followed by "12en"; store and get must use the same builder for an
         * entry to be found.
         */
        private fun getOrgLoginThemeCacheKey(orgId: String, language: String): String {
            return ORG_LOGIN_THEME_CACHE_KEY + orgId + language
        }
        private const val ORG_LOGIN_CONFIG_CACHE_KEY = "OrganizationLoginLoader.OrgLoginConfigCacheKey"
        private fun getOrgLoginConfigCacheKey(orgId: String, language: String): String {
            return ORG_LOGIN_CONFIG_CACHE_KEY + orgId + language
        }
        private const val ORG_LOGIN_CONFIG_XML_CACHE_KEY = "OrganizationLoginLoader.OrgLoginConfigXMLCacheKey"
        /**
         * Unlike the other two keys this one ignores language, so one configuration file is shared
         * by every language of an organization.
         */
        private fun getOrgLoginConfigXMLCacheKey(orgId: String): String {
            return ORG_LOGIN_CONFIG_XML_CACHE_KEY + orgId
        }

        fun getLoginConfigFromCache(context: Context, org: OrganizationLogin, language: String): GetLoginInformationResponse? {
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val cacheString =
                sharedPreferences.getString(getOrgLoginConfigCacheKey(org.orgId, language), null)
            if (StringUtils.isNullOrWhiteSpace(cacheString)) {
                return null
            }
            // Gson parse errors on a corrupt stored string are not caught here and reach the
            // caller.
            val response: GetLoginInformationResponse =
                GsonUtil.getGson().fromJson(cacheString, GetLoginInformationResponse::class.java)
            return response
        }

        fun getLoginConfigXMLFromCache(context: Context, org: OrganizationLogin): LoginConfigurationFile? {
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val cacheString =
                sharedPreferences.getString(getOrgLoginConfigXMLCacheKey(org.orgId), null)
            if (StringUtils.isNullOrWhiteSpace(cacheString)) {
                return null
            }
            // The stored string is parsed again on every read, fed in as UTF-8 bytes by
            // byteInputStream; the non-null assertion relies on the check above having returned
            // for a null value.
            return ConfigurationFileProcessor().getResponse(
                cacheString!!.byteInputStream(), null
            )
        }

        fun getLoginThemeFromCache(context: Context, org: OrganizationLogin, language: String): IPETheme? {
            val sharedPreferences: SharedPreferences =
                context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val cacheString = sharedPreferences.getString(
                getOrgLoginThemeCacheKey(
                    org.orgId,
                    language
                ), null
            )
            if (StringUtils.isNullOrWhiteSpace(cacheString)) {
                return null
            }
            // Returns null also when no hosting application instance is registered, since the
            // conversion is delegated to it.
            return IAuthenticationComponentHostingApplication.getInstance()
                ?.convertLegacyCacheStringToTheme(cacheString)
        }

        /**
         * Stores Organization Login from memory into the disk using [SharedPreferences]
         * @param org org specific login to save
         */
        fun storeLoginConfigIntoCache(context: Context, org: OrganizationLogin, language: String, config: GetLoginInformationResponse?) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            // A null config deletes the entry, so a later get returns null instead of a stale
            // response.
            if (config == null) {
                editor.remove(getOrgLoginConfigCacheKey(org.orgId, language))
            } else {
                val cacheString: String = GsonUtil.getGson().toJson(config)
                editor.putString(getOrgLoginConfigCacheKey(org.orgId, language), cacheString)
            }
            // commit writes to disk synchronously on the calling thread, and its success result is
            // ignored.
            editor.commit()
        }

        /**
         * Stores Organization Login from memory into the disk using [SharedPreferences]
         * @param org org specific login to save
         */
        fun storeLoginConfigXMLIntoCache(context: Context, org: OrganizationLogin, configFile: LoginConfigurationFile?) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            if (configFile == null) {
                editor.remove(getOrgLoginConfigXMLCacheKey(org.orgId))
            } else {
                // The raw cache string is stored as is and is parsed back by
                // ConfigurationFileProcessor in getLoginConfigXMLFromCache.
                editor.putString(getOrgLoginConfigXMLCacheKey(org.orgId), configFile.cacheString)
            }
            editor.commit()
        }

        /**
         * Stores Organization Login from memory into the disk using [SharedPreferences]
         * @param org org specific login to save
         */
        fun storeLoginThemeIntoCache(context: Context, org: OrganizationLogin, language: String, theme: IPETheme?) {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(ORG_DATA_CACHE, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            if (theme == null) {
                editor.remove(getOrgLoginThemeCacheKey(org.orgId, language))
            } else {
                val cacheString: String? = IAuthenticationComponentHostingApplication.getInstance()
                    ?.getLegacyCacheStringForTheme(theme)
                // If no hosting application instance exists, cacheString is null, and
                // SharedPreferences treats putting a null string the same as removing the key.
                editor.putString(getOrgLoginThemeCacheKey(org.orgId, language), cacheString)
            }
            editor.commit()
        }
    }
}
