/*
 * Holds the Gson-mapped web service result for an extensibility link and decides how it should be
 * launched. launchType checks for an app target first, then for an http or https URL. For a web
 * URL it returns WEB_INTERNAL only when the launch mode is internal and isHostInAllowedList
 * passes; everything else is WEB_EXTERNAL or UNKNOWN.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.net.Uri;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This model is used for obtaining the extensibly url response from the web service.
 */
public class GetExtensibleLinkResponse {

    // -----------------------------------------------------------------------------------------------------
    // @region Types
    // -----------------------------------------------------------------------------------------------------
    public enum LaunchMode {
        /**
         * Gson maps the JSON strings "1", "2", "3" and "9" to these constants through the
         * SerializedName values.
         */
        @SerializedName("1") LAUNCH_INTERNAL(1),
        @SerializedName("2") LAUNCH_EXTERNAL(2),
        @SerializedName("3") LAUNCH_EXTERNAL_TAB(3),
        @SerializedName("9") LAUNCH_INTERNAL_EMBED(9);

        private int mValue;

        private LaunchMode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * Any unmatched value falls back to LAUNCH_EXTERNAL; for example, 5 returns
         * LAUNCH_EXTERNAL.
         */
        public static LaunchMode getEnum (int value) {
            for (LaunchMode eType : LaunchMode.values()) {
                if (eType.getValue() == value) {
                    return eType;
                }
            }
            return LAUNCH_EXTERNAL;
        }

    }
    // @endregion

    // -----------------------------------------------------------------------------------------------------
    // @region Variables
    // -----------------------------------------------------------------------------------------------------
    private static final String HTTPS_PREFIX = "https://";
    private static final String HTTP_PREFIX = "http://";
    private static final String PACKAGE_PREFIX = "package=";

    @SerializedName("Url")
    private String _url;
    @SerializedName("appStoreUrl")
    private String _appStoreUrl;
    @SerializedName("launchMode")
    private LaunchMode _launchMode;
    @SerializedName("allowedHosts")
    private ArrayList<String> _allowedHosts;
    @SerializedName("isWebRTC")
    private boolean _isWebRTC;

    // @endregion

    // -----------------------------------------------------------------------------------------------------
    // @region Methods
    // -----------------------------------------------------------------------------------------------------
    public String getUrl() {
        return _url;
    }

    public String getAppStoreUrl() {
        return _appStoreUrl;
    }

    public LaunchMode getLaunchMode() {
        return _launchMode;
    }

    public ArrayList<String> getAllowedHosts() {
        return _allowedHosts;
    }

    public boolean getIsWebRTC() {
        return _isWebRTC;
    }

    /**
     * Returns false when the URL is blank, has no host, or the allowed list is null or empty.
     * Otherwise it returns the inverse of WebUtil.applicationShouldHandleUrlWithAllowedHosts.
     */
    public boolean isHostInAllowedList() {

        if (StringUtils.isNullOrWhiteSpace(_url)) {
            return false;
        }

        String host = Uri.parse(_url).getHost();
        if(host == null) {
            //this uri doesn't have a host, no sense checking it further
            return false;
        }

        if(_allowedHosts == null || _allowedHosts.isEmpty()) {
            return false;
        }

        return !WebUtil.applicationShouldHandleUrlWithAllowedHosts(_url, _allowedHosts);
    }

    /**
     * A null launch mode is not internal, so such a web URL resolves to WEB_EXTERNAL.
     */
    private boolean isInternalMode() {
        return _launchMode == LaunchMode.LAUNCH_INTERNAL || _launchMode == LaunchMode.LAUNCH_INTERNAL_EMBED;
    }

    public ExtensibilityLaunchTypeEnum launchType() {

        if (StringUtils.usLowerCase(_url).startsWith(PACKAGE_PREFIX) || (!StringUtils.isNullOrWhiteSpace(_appStoreUrl))) {
            return ExtensibilityLaunchTypeEnum.APP_EXTERNAL;
        }
        else if (StringUtils.usLowerCase(_url).startsWith(HTTP_PREFIX) || StringUtils.usLowerCase(_url).startsWith(HTTPS_PREFIX)) {
            if (isInternalMode() && isHostInAllowedList()) {
                return ExtensibilityLaunchTypeEnum.WEB_INTERNAL;
            } else {
                return ExtensibilityLaunchTypeEnum.WEB_EXTERNAL;
            }
        }
        // Any other scheme, such as "mailto:", ends here as UNKNOWN.
        return ExtensibilityLaunchTypeEnum.UNKNOWN;
    }
    // @endregion
}
