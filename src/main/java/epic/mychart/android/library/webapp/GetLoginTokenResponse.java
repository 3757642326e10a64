package epic.mychart.android.library.webapp;

import android.net.Uri;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a login token request: the page that signs the web view in with the token (opened
 * by a GET, or by a POST of the single sign-on data), the hosts the web view may stay on, and the
 * organisation whose site it is.
 */
public class GetLoginTokenResponse implements IXmlParsable {

    private String loginUrl;
    private final List<String> allowedHosts = new ArrayList<>();
    private boolean ssoPost;
    private String ssoPostData;
    private OrganizationInfo organization;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("LoginURL")) {
                    loginUrl = parser.nextText();
                } else if (tag.equalsIgnoreCase("AllowedHosts")) {
                    ResponseParser.parseStringList(parser, eventType, allowedHosts, "AllowedHosts");
                } else if (tag.equalsIgnoreCase("IsSSOPost")) {
                    String value = parser.nextText();
                    ssoPost = "1".equals(value) || "true".equalsIgnoreCase(value);
                } else if (tag.equalsIgnoreCase("SSOPostData")) {
                    ssoPostData = parser.nextText();
                } else if (tag.equalsIgnoreCase("Organization")) {
                    organization = parseOrganization(parser);
                }
            }
            eventType = parser.next();
        }
    }

    private static OrganizationInfo parseOrganization(XmlPullParser parser) throws XmlPullParserException, IOException {
        String id = null;
        String name = null;
        boolean external = false;
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, "Organization")) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("OrganizationID")) {
                    id = parser.nextText();
                } else if (tag.equalsIgnoreCase("OrganizationName")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("IsExternal")) {
                    external = "true".equalsIgnoreCase(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return new OrganizationInfo(id, name, external);
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public List<String> getAllowedHosts() {
        return allowedHosts;
    }

    public boolean isSsoPost() {
        return ssoPost;
    }

    /**
     * @return The single sign-on post data as the form body of the POST: each name=value pair with
     * its value URI-encoded.
     */
    public String getUriEncodedSsoPostData() {
        if (ssoPostData == null) {
            return null;
        }
        StringBuilder encoded = new StringBuilder();
        for (String pair : ssoPostData.split("&")) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            int equals = pair.indexOf('=');
            if (equals < 0) {
                encoded.append(pair);
            } else {
                encoded.append(pair, 0, equals + 1).append(Uri.encode(pair.substring(equals + 1)));
            }
        }
        return encoded.toString();
    }

    /**
     * @return The organisation whose site the token opens; null when the answer names none.
     */
    public OrganizationInfo getExtraParameters() {
        return organization;
    }
}
