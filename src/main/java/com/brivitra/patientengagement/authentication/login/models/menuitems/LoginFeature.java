package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * An extra link an organisation offers on its login card (mail, text, call, FAQ or a web page), as
 * its login configuration describes it. The kind of link and its target come from the uri.
 */
public class LoginFeature extends LoginMenuItem {

    /**
     * What opening the uri does; read from its scheme.
     */
    public enum AppUriType {
        Mail, SMS, Phone, FAQ, Web, Unknown
    }

    /**
     * An icon filled in on the device when the configuration gives none.
     */
    private transient IImageDataSource mIcon;

    public IImageDataSource getIcon() {
        return mIcon;
    }

    public void setIcon(IImageDataSource icon) {
        mIcon = icon;
    }

    /**
     * @return The kind of link: mailto is Mail, sms and smsto are SMS, tel is Phone, a link whose
     * target is "faq" is FAQ, http and https are Web.
     */
    public AppUriType getAppUriType() {
        if (StringUtils.isNullOrWhiteSpace(getUri())) {
            return AppUriType.Unknown;
        }
        String scheme = Uri.parse(getUri()).getScheme();
        if (scheme == null) {
            return AppUriType.Unknown;
        }
        switch (scheme.toLowerCase()) {
            case "mailto":
                return AppUriType.Mail;
            case "sms":
            case "smsto":
                return AppUriType.SMS;
            case "tel":
                return AppUriType.Phone;
            case "http":
            case "https":
                return AppUriType.Web;
            default:
                return "faq".equalsIgnoreCase(getNativeAppUriTarget()) ? AppUriType.FAQ : AppUriType.Unknown;
        }
    }

    /**
     * @return What the link opens without its scheme: the address of a mailto link, the number of
     * a tel or sms link; null without a uri.
     */
    @Nullable
    public String getNativeAppUriTarget() {
        if (getUri() == null) {
            return null;
        }
        String target = Uri.parse(getUri()).getSchemeSpecificPart();
        if (target == null) {
            return null;
        }
        while (target.startsWith("/")) {
            target = target.substring(1);
        }
        int query = target.indexOf('?');
        return query >= 0 ? target.substring(0, query) : target;
    }
}
