package com.brivitra.patientengagement.core.utilities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * URL helpers and the ways the library opens web pages outside itself.
 */
public final class WebUtil {

    private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    private static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    private WebUtil() {
    }

    public static String addQueryParamToUrl(String url, String name, @Nullable String value) {
        return addQueryParamToUrl(url, name, value, false);
    }

    /**
     * Adds a query parameter to the URL.
     *
     * @param skipIfEmpty When true, a null or empty value adds nothing.
     */
    public static String addQueryParamToUrl(String url, String name, @Nullable String value, boolean skipIfEmpty) {
        if (url == null || (skipIfEmpty && StringUtils.isNullOrEmpty(value))) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(name, value != null ? value : "").build().toString();
    }

    /**
     * Adds the user's language (e.g. lang=en-US) so that the page is shown in it.
     */
    /**
     * The URL with every value of the query parameter key removed; other parameters keep their
     * order.
     */
    static String removeQueryParam(String url, String key) {
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getQueryParameter(key) == null) {
            return url;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    public static String addLocaleQueryParamToUrl(Context context, String url) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return addQueryParamToUrl(url, "lang", locale.toLanguageTag());
    }

    @Nullable
    public static String getHostFromUrl(@Nullable String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /**
     * @return Whether the URL's host is the host or one of its subdomains.
     */
    public static boolean doesURLStringContainHost(@Nullable String url, @Nullable String host) {
        String urlHost = getHostFromUrl(url);
        if (urlHost == null || StringUtils.isNullOrWhiteSpace(host)) {
            return false;
        }
        String lowerHost = host.toLowerCase(Locale.US);
        String lowerUrlHost = urlHost.toLowerCase(Locale.US);
        return lowerUrlHost.equals(lowerHost) || lowerUrlHost.endsWith("." + lowerHost);
    }

    /**
     * @return Whether another application (an outside browser) should open the URL: it is not on
     * the allowed host.
     */
    public static boolean applicationShouldHandleUrlWithAllowedHost(@Nullable String url, @Nullable String allowedHost) {
        return !doesURLStringContainHost(url, allowedHost);
    }

    /**
     * @return Whether another application should open the URL: it is on none of the allowed hosts
     * (false when there are none to compare with).
     */
    public static boolean applicationShouldHandleUrlWithAllowedHosts(@Nullable String url, @Nullable List<String> allowedHosts) {
        if (allowedHosts == null || allowedHosts.isEmpty()) {
            return false;
        }
        for (String host : allowedHosts) {
            if (doesURLStringContainHost(url, host)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return The URL's query parameters by name (the last value of a repeated name wins).
     */
    public static Map<String, String> queryParametersAsDictionary(@Nullable String url) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (url == null) {
            return parameters;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return parameters;
        }
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }

    /**
     * Opens the URL in the browser.
     *
     * @return False when no application can open it.
     */
    public static boolean launchBrowser(Context context, String url) {
        Intent intent = IntentUtil.getBrowserIntent(url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the URL in a browser tab over the application (a custom tab), with the toolbar in the
     * colour when one is given.
     *
     * @return False when no application can open it.
     */
    public static boolean launchCustomTab(Context context, String url, @Nullable Integer toolbarColor) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
        intent.putExtras(extras);
        if (toolbarColor != null) {
            intent.putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, toolbarColor.intValue());
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
