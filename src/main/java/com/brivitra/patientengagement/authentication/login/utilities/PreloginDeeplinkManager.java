/*
 * Routes a deep link received before login to the action it names. handleDeeplink parses the URL
 * and branches on its scheme: the two custom schemes, or the app's launch scheme, go to
 * handleEpicHttpDeeplink; http and https open in an external browser; anything else shows a
 * failure toast. On the custom-scheme path the host picks a launcher (SAML, OIDC, internal or
 * external web view, native app, long-string alert, token login, org select), and any unknown host
 * falls back to the deep link component. Most launchers read parameters from
 * parseQueryStringParameters, and the ones that need a selected org return false without one.
 * SamlSessionManager logout state is set before SSO launches.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity;
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.utilities.AuthenticationUtils;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * This utility class is used for any activity/utility related to deep link.
 */
public class PreloginDeeplinkManager {
    /**
     * These keys are looked up with the lowercase names as given, because
     * parseQueryStringParameters lowercases every key.
     */
    public static String OrgIdParameter = "orgid";
    public static String UseInternalParameter = "useinternal";
    public static String LongStringFeatureParameter = "string";

    public static String EpicHttpPrefix = "epichttp://";
    /**
     * Host names in handleEpicHttpDeeplink that pick the plain-text long-string alert and its HTML
     * web view variant.
     */
    public static String LongStringFeature = "longstring";
    public static String LongStringHtmlFeature = "longstringhtml";

    public static String EpicMyChartScheme = "epicmychart";
    public static String TryAllCentralPasskeysParameter = "tryallcentralpasskeys";

    /**
     * Handles the deep link for given url
     *
     * @param context A valid context.
     * @param deepLink deep link
     * @return true if handled, otherwise false
     */
    public static boolean handleDeeplink(final Context context, final IDeepLink deepLink) {
        // No org is selected on this path. Launchers that need one therefore return false, and an
        // unknown feature falls back with an empty org id.
        return handleDeeplink(context, null, deepLink.getUrl());
    }

    public static boolean handleDeeplink(Context context, OrganizationLogin selectedOrg, String deeplinkUrl) {
        try {
            Uri deeplinkUri = Uri.parse(deeplinkUrl);
            if (deeplinkUri == null) {
                return false;
            }

            String uriScheme = deeplinkUri.getScheme();

            // A relative or scheme-less string parses with a null scheme and ends up here.
            if (StringUtils.isNullOrWhiteSpace(uriScheme)) {
                //Can't read scheme
                ToastUtil.makeText(context, R.string.wp_login_feature_failed, Toast.LENGTH_SHORT).show();
                return false;
            }

            // Can't handle deeplink if an instance of IAuthenticationComponentHostingApplication
            // is not set in ComponentAPIProvider
            if (IAuthenticationComponentHostingApplication.getInstance() == null) {
                return false;
            }

            // Resolves to null when no Application component is registered. In that case
            // equalsIgnoreCase(null) is false, so only the two fixed schemes match below.
            String appScheme = Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Application, IApplicationComponentAPI.class))
                    .map(iApplicationComponentAPI -> iApplicationComponentAPI.getAppLaunchScheme(context))
                    .orElse(null);

            //EPICHTTP://
            if ((uriScheme.equalsIgnoreCase("epichttp") || uriScheme.equalsIgnoreCase(EpicMyChartScheme) || uriScheme.equalsIgnoreCase(appScheme))) {
                return handleEpicHttpDeeplink(context,selectedOrg,deeplinkUri);
            }

            //HTTPS:// or HTTP://
            if (uriScheme.equalsIgnoreCase("https") || uriScheme.equalsIgnoreCase("http")) {
                // open the deep link in an external browser
                Intent i = IntentUtil.getBrowserIntent(deeplinkUrl);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context needs FLAG_ACTIVITY_NEW_TASK.
                Objects.requireNonNull(i).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }

            // if scheme is not supported then display an error message to user and return false
            ToastUtil.makeText(context, R.string.wp_login_feature_failed, Toast.LENGTH_SHORT).show();

            return false;
        } catch (Exception e) {
            // Exceptions thrown anywhere in routing land here, including from a launcher's
            // startActivity when no activity can handle the intent. The user sees the failure
            // toast and the method returns false.
            e.printStackTrace();
            ToastUtil.makeText(context, R.string.wp_login_feature_failed, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private static boolean handleEpicHttpDeeplink(Context context, OrganizationLogin selectedOrg, Uri deeplinkUri) {
        String uriHost = deeplinkUri.getHost();
        if (StringUtils.isNullOrWhiteSpace(uriHost)) return false;
        String featureIdentifier = uriHost.toLowerCase();
        if (StringUtils.isNullOrWhiteSpace(featureIdentifier)) return false;
        //OrgSelect
        if (featureIdentifier.equalsIgnoreCase(DeepLinkFeatureIdentifier.ORG_SELECT.getFeatureString())) {
            // Org select receives the whole URI string rather than the parsed parameter map.
            return PreloginDeeplinkManagerKtx.handleOrgSelectDeeplink(context, deeplinkUri.toString());
        }
        else {
            // Parameters are parsed once for the features below. Token login and the fallback read
            // the URI directly instead.
            Map<String, String> params = parseQueryStringParameters(deeplinkUri);

            if (featureIdentifier.equalsIgnoreCase("saml")) {
                // launch saml
                return launchSamlWorkflow(context, selectedOrg, params, false);
            } else if (featureIdentifier.equalsIgnoreCase("samlexternal")) {
                // launch saml in external browser
                return launchSamlWorkflow(context, selectedOrg, params, true);
            } else if (featureIdentifier.equalsIgnoreCase("oidcexternal")) {
                // launch OIDC in external browser
                return launchOidcWorkflow(context, selectedOrg, params, true);
            } else if (featureIdentifier.equalsIgnoreCase("oidcinternal")) {
                // launch OIDC in in webview
                return launchOidcWorkflow(context, selectedOrg, params, false);
            } else if (featureIdentifier.equalsIgnoreCase("internalwebview")) {
                // launch webview (pre-login)
                return launchInternalWebView(context, selectedOrg, params, false);
            } else if (featureIdentifier.equalsIgnoreCase("preloginpage")) {
                // launch webview (pre-login)
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                        IApplicationComponentAPI.class);
                // preloginpage differs from internalwebview only in this flag. The flag is true
                // when the app reports it is a submitted app, and it makes launchInternalWebView
                // add passcode and biometrics markers.
                return launchInternalWebView(context, selectedOrg, params, applicationComponentAPI != null && applicationComponentAPI.isEpicSubmittedApp());
            } else if (featureIdentifier.equalsIgnoreCase("externalwebview")) {
                // launch external browser
                return launchExternalWebView(context, params);
            } else if (featureIdentifier.equalsIgnoreCase("nativeapp")) {
                return launchApplication(context, params);
            } else if (featureIdentifier.equalsIgnoreCase(LongStringFeature)) {
                return launchLongString(context, selectedOrg, params, false);
            } else if (featureIdentifier.equalsIgnoreCase(LongStringHtmlFeature)) {
                return launchLongString(context, selectedOrg, params, true);
            } else if (featureIdentifier.equalsIgnoreCase(DeepLinkFeatureIdentifier.TOKEN_LOGIN.getFeatureString())) {
                return handleTokenLoginDeepLink(context, deeplinkUri);
            } else {
                // Any other host goes to the deep link component. Without a selected org it passes
                // an empty org id, so no org parameters are attached there.
                return handlePreloginMyChartDeepLink(context, selectedOrg == null ? "" : selectedOrg.getOrgId(), deeplinkUri);
            }
        }
    }

    private static boolean launchLongString(Context context, OrganizationLogin selectedOrg, Map<String, String> deeplinkQueryParameters, boolean isHtml) {
        if (selectedOrg == null) return false;
        String alertContent = null;

        // Keys are already lowercase, and if several keys match, the last one iterated wins.
        for (String key : deeplinkQueryParameters.keySet()) {
            if (key.equalsIgnoreCase(LongStringFeatureParameter)) {
                try {
                    // Values were re-encoded by encodeForDeepLinkUri, and decoding here restores
                    // them. For example, hello world was encoded to hello%20world and decodes back
                    // to hello world.
                    alertContent = URLDecoder.decode(deeplinkQueryParameters.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    alertContent = deeplinkQueryParameters.get(key);
                }
            }
        }
        if (StringUtils.isNullOrWhiteSpace(alertContent)) return false;

        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity) fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        // The alert is shown as a DialogFragment, so it only works from a FragmentActivity
        // context; any other context returns false.
        if (fragmentManager == null) return false;

        int i = 0;
        // Copies the selected org's prelogin allowed hosts into an array for the web view
        // activity.
        Collection<? extends String> allowedHostsRegularExpressions = selectedOrg.getPhonebookEntry().getPreloginAllowedHosts();
        String [] allowedStringRegularExpression = new String[allowedHostsRegularExpressions.size()];
        for (String allowedHostsRegularExpression : allowedHostsRegularExpressions) {
            allowedStringRegularExpression[i] = allowedHostsRegularExpression;
            i++;
        }

        // HTML content opens in the prelogin web view themed for the org, while plain text opens
        // in an alert dialog with an OK button.
        if (isHtml) {
            context.startActivity(PreloginInternalWebViewActivity.getWebViewContentIntent(context, alertContent,
                    allowedStringRegularExpression, selectedOrg.getOrgId(), selectedOrg.getPhonebookEntry().getUrl(),
                    selectedOrg.getLoginTheme(context), selectedOrg.getOrgName()));

        } else {
            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(context, null, null, alertContent, true);
            fragment.addOKButton(context, null);
            fragment.show(fragmentManager, null);
        }


        return true;
    }

    private static boolean launchApplication(Context context, Map<String, String> deeplinkQueryParameters) {
        String remoteApp = null;
        String androidAppStoreUrl = null;

        for (String key : deeplinkQueryParameters.keySet()) {
            // Either key is accepted. If both are present, whichever one the HashMap iterates last
            // wins.
            if (key.equalsIgnoreCase("androidappuri") || key.equalsIgnoreCase("appuri")) {
                remoteApp = deeplinkQueryParameters.get(key);
            }
        }
        if(StringUtils.isNullOrWhiteSpace(remoteApp)) return false;

        for (String key : deeplinkQueryParameters.keySet()) {
            if (key.equalsIgnoreCase("androidappstoreurl")) {
                androidAppStoreUrl = deeplinkQueryParameters.get(key);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(remoteApp));
        // startActivity throws when no installed app handles the URI, and the catch then falls
        // back to the store URL.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // When there is no store URL there is no fallback, so the link counts as not handled.
            if (StringUtils.isNullOrWhiteSpace(androidAppStoreUrl)) return false;
            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(androidAppStoreUrl));
            appStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // If this launch also fails, the exception reaches handleDeeplink's catch, which shows
            // the failure toast.
            context.startActivity(appStoreIntent);
            return true;
        }
    }

    /**
     * Unlike the internal web view, this needs no selected org and opens the url parameter as
     * given.
     */
    private static boolean launchExternalWebView(Context context, Map<String, String> deeplinkQueryParameters) {
        String externalUrl = null;
        for (String key : deeplinkQueryParameters.keySet()) {
            if (key.equalsIgnoreCase("url")) {
                externalUrl = deeplinkQueryParameters.get(key);
            }
        }
        if (StringUtils.isNullOrWhiteSpace(externalUrl)) return false;

        Intent i = IntentUtil.getBrowserIntent(externalUrl);
        Objects.requireNonNull(i).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    private static boolean launchInternalWebView(Context context, OrganizationLogin selectedOrg, Map<String, String> deeplinkQueryParameters, boolean isSubmittedApp) {
        if (selectedOrg == null) return false;

        String url = null;
        for (String key : deeplinkQueryParameters.keySet()) {
            if (key.equalsIgnoreCase("url")) {
                url = deeplinkQueryParameters.get(key);
            }
        }
        if (StringUtils.isNullOrWhiteSpace(url)) return false;

        // Only the submitted-app path appends passcode and biologin markers, and each is added
        // only when the org's phonebook entry reports that setup.
        if (isSubmittedApp) {
            if (selectedOrg.getPhonebookEntry().hasPasscodeSetUp()) {
                url = WebUtil.addQueryParamToUrl(url, "passcode", "1");
            }
            if (selectedOrg.getPhonebookEntry().hasBiometricsSetUp(context)) {
                url = WebUtil.addQueryParamToUrl(url, "biologin", "1");
            }
        }

        // Add Data to send to the internal WebView parameter
        url = WebUtil.addQueryParamToUrl(url, "appversion", "11.6.4");
        url = WebUtil.addLocaleQueryParamToUrl(context, url);
        // Only hosts allowed by the org's phonebook entry are handed to the web view activity.
        Collection<? extends String> allowedDomains = selectedOrg.getPhonebookEntry().getPreloginAllowedHosts();
        Intent webFlow = PreloginInternalWebViewActivity.getWebViewIntent(context, url, allowedDomains.toArray(new String[0]),
                isSubmittedApp, selectedOrg.getOrgId(), selectedOrg.getPhonebookEntry().getUrl(), selectedOrg.getLoginTheme(context));
        context.startActivity(webFlow);
        return true;
    }

    private static boolean launchOidcWorkflow(Context context, OrganizationLogin selectedOrg, Map<String, String> deeplinkQueryParameters, boolean isExternal) {
        if (selectedOrg == null) return false;
        String oidcUrl = null;

        for (String key : deeplinkQueryParameters.keySet()) {
            if (key.equalsIgnoreCase("oidcurl")) {
                oidcUrl = deeplinkQueryParameters.get(key);
                // Stops at the first matching key, unlike the other launchers, which keep the last
                // match.
                break;
            }
        }

        if (StringUtils.isNullOrWhiteSpace(oidcUrl)) {
            return false;
        }

        // Added before the branch, so both the external and the internal URL carry mobileVersion.
        oidcUrl = WebUtil.addQueryParamToUrl(oidcUrl, "mobileVersion", UserAgentProvider.getInstance().getEpicVersion());

        IPEOrganization ipeOrganization = null;
        if (selectedOrg.getPhonebookEntry() instanceof IPEOrganization)
            ipeOrganization = (IPEOrganization) selectedOrg.getPhonebookEntry();

        if(isExternal){
            // Records that the session left the app through the browser, before the browser opens.
            SamlSessionManager.markJumpLogoutExternal(/*isExternal=*/true);
            // Builds the final URL from the mobileVersion URL, adding the org id and app launch
            // scheme as query parameters.
            oidcUrl = createExternalSsoUrl(context, oidcUrl, selectedOrg);

            Intent i = IntentUtil.getBrowserIntent(oidcUrl);
            Objects.requireNonNull(i).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        else {
            // add parameter forceAuthn
            oidcUrl = WebUtil.addQueryParamToUrl(oidcUrl, "forceAuthn", "true");
            String internalSsoWithProperUrl = AuthenticationUtils.toAuthenticatedUrl(oidcUrl);

            SamlSessionManager.markJumpLogoutExternal(/*isExternal=*/ false);
            // ipeOrganization is null when the phonebook entry is not an IPEOrganization, and the
            // status bar tint comes from the org's login theme.
            Intent internalSsoIntent = SSOLoginActivity.getIntent(context, internalSsoWithProperUrl, ipeOrganization,
                    selectedOrg.getLoginTheme(context).getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR));
            context.startActivity(internalSsoIntent);
        }
        return true;
    }

    private static boolean launchSamlWorkflow(Context context, OrganizationLogin selectedOrg, Map<String, String> deeplinkQueryParameters, boolean isExternal) {
        if(selectedOrg == null) return false;
        String samlUrl = null;

        for (String key : deeplinkQueryParameters.keySet()) {
            if (key.equalsIgnoreCase("samlurl")) {
                samlUrl = deeplinkQueryParameters.get(key);
                break;
            }
        }

        if(StringUtils.isNullOrWhiteSpace(samlUrl)) return false;

        IPEOrganization ipeOrganization = null;
        if (selectedOrg.getPhonebookEntry() instanceof IPEOrganization)
            ipeOrganization = (IPEOrganization) selectedOrg.getPhonebookEntry();

        samlUrl = WebUtil.addQueryParamToUrl(samlUrl, "mobileVersion", UserAgentProvider.getInstance().getEpicVersion());
        if (isExternal) {
            // cache the logout url before opening the browser
            SamlSessionManager.cacheExternalLogoutUrl(samlUrl);
            samlUrl = createExternalSsoUrl(context, samlUrl,selectedOrg);
        } else {
            samlUrl = WebUtil.addQueryParamToUrl(samlUrl, "forceAuthn", "true");
            samlUrl = AuthenticationUtils.toAuthenticatedUrl(samlUrl);
        }

        // Launching is split from URL building, so each branch starts from its finished URL.
        if (isExternal) {
            Intent i = IntentUtil.getBrowserIntent(samlUrl);
            Objects.requireNonNull(i).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            //clear cached redirect url
            SamlSessionManager.clearJumpLogoutUrl();

            Intent samlIntent;
            // Mirrors the internal OIDC launch, with the same optional organization and status bar
            // tint from the login theme.
            samlIntent = SamlLoginActivity.getSamlIntent(context, samlUrl, ipeOrganization,
                    selectedOrg.getLoginTheme(context).getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR));

            context.startActivity(samlIntent);
        }
        return true;
    }

    private static Map<String, String> parseQueryStringParameters(Uri deeplinkUri) {
        Map<String, String> parameters = new HashMap<>();
        // Keys are lowercased, so names differing only in case collapse into one entry and the
        // last one iterated wins. getQueryParameter returns only the first value of a repeated
        // key.
        for (String key : deeplinkUri.getQueryParameterNames()) {
            try {
                // Values are re-encoded so that a nested URL keeps its structure. If encoding
                // throws, the raw decoded value is stored instead.
                parameters.put(key.toLowerCase(), encodeForDeepLinkUri(deeplinkUri.getQueryParameter(key)));
            } catch (UnsupportedEncodingException e) {
                parameters.put(key.toLowerCase(), deeplinkUri.getQueryParameter(key));
            }
        }
        return parameters;
    }

    private static String createExternalSsoUrl(Context context, String ssoUrl, OrganizationLogin selectedOrg) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI.class);
        // Callers get null back when no Application component is registered.
        if (applicationComponentAPI == null) {
            return null;
        }
        String encodedOrgId = Uri.encode(selectedOrg.getOrgId());
        String encodedAppScheme = Uri.encode(applicationComponentAPI.getAppLaunchScheme(context));

        // The URL is converted to its authenticated form first. The encoded org id and app launch
        // scheme are then appended as orgid and scheme.
        String externalSsoUrl = AuthenticationUtils.toAuthenticatedUrl(ssoUrl);
        externalSsoUrl = WebUtil.addQueryParamToUrl(externalSsoUrl, "orgid", encodedOrgId);
        externalSsoUrl = WebUtil.addQueryParamToUrl(externalSsoUrl, "scheme", encodedAppScheme);
        return externalSsoUrl;
    }

    private static String encodeForDeepLinkUri(final String dirtyUrl) throws UnsupportedEncodingException {
        return URLEncoder.encode(dirtyUrl,String.valueOf(StandardCharsets.UTF_8))
                .replace("%3A", ":")
                .replace("%40", "@")
                .replace("%3F", "?")
                .replace("+", "%20")
                .replace("%3D", "=")
                .replace("%26", "&")
                .replace("%2F", "/")
                .replace("%23", "#")
                .replace("%2B", "+");
    }

    private static boolean handleTokenLoginDeepLink(final Context context, final Uri deeplinkUri) {
        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application,
                IApplicationComponentAPI.class);
        // Token login is refused when an Application component reports a signed-in user. With no
        // component registered, it proceeds.
        if( applicationComponentAPI != null && !applicationComponentAPI.isNotAuthenticated()) {
            return false;
        }

        String username = null;
        String authToken = null;
        String oauthToken = null;
        String orgId = null;
        boolean shouldLogoutFederated = true;

        for (String key : deeplinkUri.getQueryParameterNames()) {
            // Keys are matched without regard to case, and each value is passed through
            // Uri.decode.
            if (StringUtils.isEqualIgnoreCase(key, "username")) {
                username = Uri.decode(deeplinkUri.getQueryParameter(key));
            } else if (StringUtils.isEqualIgnoreCase(key, "authtoken")) {
                authToken = Uri.decode(deeplinkUri.getQueryParameter(key));
            } else if (StringUtils.isEqualIgnoreCase(key, "oauthtoken")) {
                oauthToken = Uri.decode(deeplinkUri.getQueryParameter(key));
            } else if (StringUtils.isEqualIgnoreCase(key, "orgId")) {
                orgId = Uri.decode(deeplinkUri.getQueryParameter(key));
            } else if (StringUtils.isEqualIgnoreCase(key, "federatedlogout")) {
                // parseBoolean treats anything other than true, ignoring case, as false. So
                // federatedlogout=yes also disables federated logout, while a missing key keeps
                // the default of true.
                shouldLogoutFederated = Boolean.parseBoolean(deeplinkUri.getQueryParameter(key));
            }
        }

        // This runs before the org id check, so the cached logout URL is cleared even when the
        // method then returns false.
        if(!shouldLogoutFederated) {
            SamlSessionManager.clearJumpLogoutUrl();
        }

        if (orgId == null) {
            return false;
        }

        // launch the workflow
        if (authToken != null) {
            String state = AuthenticationUtils.generateState();
            LoginWorkflowData workflowData = new LoginWorkflowData(orgId, new LoginWorkflowData.Workflow.AuthTokenLogin(username, authToken, state));
            launchLoginWorkflow(context, workflowData);

            return true;
        } else if (oauthToken != null) {
            String state = AuthenticationUtils.generateState();
            LoginWorkflowData workflowData = new LoginWorkflowData(orgId, new LoginWorkflowData.Workflow.OAuthCodeLogin(oauthToken, state));
            launchLoginWorkflow(context, workflowData);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Public entry point. orgId may be empty, as it is when handleEpicHttpDeeplink has no selected
     * org.
     */
    public static boolean handlePreloginMyChartDeepLink(final Context context, final String orgId, final Uri deeplinkUri) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI == null) {
            return false;
        }

        IDeepLink deepLink = deepLinkComponentAPI.constructDeepLinkFromUri(deeplinkUri);

        // set orgId
        if (!StringUtils.isNullOrWhiteSpace(orgId)) {
            Map<DeepLinkParam, Serializable> params = deepLink.getParams();
            params.put(DeepLinkParam.OrgId, orgId);

            // mark the deep link as a prelogin internal deep link
            params.put(DeepLinkParam.Context, DeepLinkContext.PreLoginInternalDeeplink.INSTANCE);
        }

        // launch the login workflow for the org
        launchLoginWorkflow(context, new LoginWorkflowData(orgId,LoginWorkflowData.Workflow.PreLoginDeepLink.INSTANCE));

        // call deep link component API
        deepLinkComponentAPI.execute(context, deepLink);

        return true;
    }

    public static void launchLoginWorkflow(final Context context, LoginWorkflowData data) {
        LoginFragment.launchLoginWorkflow(context,data);
    }

    private static Optional<String> getOrgIdFromLegacyOrgSelectUri(final Uri orgSelectUri) {
        // Reads org ids written as a path segment. For example, a last segment of orgid=ABC splits
        // into two parts and yields ABC, while orgid=A=B or a segment with no = yields nothing.
        return Optional.ofNullable(orgSelectUri.getLastPathSegment())
                .map(s -> s.split("="))
                .filter(s -> s.length == 2
                        && s[0].equalsIgnoreCase(PreloginDeeplinkManager.OrgIdParameter))
                .map(s -> s[1]);
    }

    static Map<String, String> getOrgSelectParameters(final Uri orgSelectUri) {
        Map<String, String> deeplinkQueryParameters = parseQueryStringParameters(orgSelectUri);
        // A query parameter takes priority, and the legacy path form is consulted only when no
        // orgid query key exists.
        if (!deeplinkQueryParameters.containsKey(PreloginDeeplinkManager.OrgIdParameter)) {
            getOrgIdFromLegacyOrgSelectUri(orgSelectUri)
                    .ifPresent(orgId -> deeplinkQueryParameters.put(PreloginDeeplinkManager.OrgIdParameter, orgId));
        }
        return deeplinkQueryParameters;
    }

    static String getOrgSelectId(final Map<String, String> deeplinkQueryParameters) {
        // Returns null when no org id was found. A query-parameter value comes back in the
        // re-encoded form from parseQueryStringParameters.
        return deeplinkQueryParameters.get(PreloginDeeplinkManager.OrgIdParameter);
    }
}
