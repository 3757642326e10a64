package com.brivitra.patientengagement.core.webservice;

import android.content.Context;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * Base URLs of the organisation's server. While a user is signed in they come from the user's
 * organisation; otherwise from the application's branding (the Branding_URL string).
 */
public final class UrlProvider {

    private static final UrlProvider sInstance = new UrlProvider();

    private String mBrandedUrl;

    private UrlProvider() {
    }

    public static UrlProvider getInstance() {
        return sInstance;
    }

    /**
     * Reads the branded server URL; called when the library starts.
     */
    public void initialize(Context context) {
        mBrandedUrl = context.getString(R.string.Branding_URL);
    }

    /**
     * @return The base URL for the kind of service, ending with a slash so that web-service paths
     * can follow it.
     */
    public String getUrlString(UrlType urlType) {
        String url = null;
        OrganizationContext context = ContextProvider.get().getContext();
        if (context != null && !context.getUsers().isEmpty()) {
            IPEUser user = context.getUsers().get(0);
            url = user.getWebServiceUrl(urlType);
        }
        if (StringUtils.isNullOrWhiteSpace(url)) {
            url = mBrandedUrl;
        }
        if (url != null && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }
}
