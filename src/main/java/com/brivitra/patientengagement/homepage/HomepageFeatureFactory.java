package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.feed.FeedAction;

/**
 * Builds the homepage's own features, which the server's menus do not send.
 */
public class HomepageFeatureFactory {

    /**
     * The quick link that opens the menu of all features; it is recognised by its launch URI.
     */
    public static FeedAction getViewAllAction(Context context) {
        return createFeature("ViewAll", context.getString(R.string.wp_home_quicklink_view_all), "epichttp://menu");
    }

    /**
     * In an app not branded for one organization: the action that goes back to choosing one.
     */
    public static FeedAction createNonBrandedFeature(Context context) {
        return createFeature("SwitchOrganization", context.getString(R.string.wp_home_feature_switch_organization), "epichttp://switchorganization");
    }

    public static FeedAction createLogoutFeature(Context context) {
        return createFeature("Logout", context.getString(R.string.wp_home_feature_logout), "epichttp://logout");
    }

    private static FeedAction createFeature(final String id, final String displayText, final String launchUri) {
        return new FeedAction() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public CharSequence getDisplayText() {
                return displayText;
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return launchUri;
            }
        };
    }
}
