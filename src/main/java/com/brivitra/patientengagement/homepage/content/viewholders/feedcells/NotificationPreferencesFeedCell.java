/*
 * Feed cell for notification preferences. It hides itself when the item is hidden and keeps the
 * item's email and phone. Any web link launched from its buttons gets those two values added as
 * query parameters before it goes to the container's listener.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.NotificationPreferencesFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

public class NotificationPreferencesFeedCell
        extends com.brivitra.patientengagement.homepage.content.viewholders.feedcells.FeedCell
        implements FeatureSelectionListener {
    private NotificationPreferencesFeedItem feedItem;
    /**
     * Replaced by the item's values on each bind of a NotificationPreferencesFeedItem, and read
     * when a web link is launched.
     */
    private String email = "";
    private String phone = "";


    public NotificationPreferencesFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);

        if (baseFeedItem instanceof NotificationPreferencesFeedItem) {
            this.feedItem = (NotificationPreferencesFeedItem) baseFeedItem;
            if (feedItem.isHidden()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            this.email = this.feedItem.getEmail();
            this.phone = this.feedItem.getPhone();
        }
    }

    public NotificationPreferencesFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationPreferencesFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onWebLinkSelected(Context context,
                  IPEPerson currentPerson,
                  String launchUri,
                  String webTitle) {
        // The email, then the phone, are added to whatever URI the button supplied, and the result
        // goes to the container's feature selection listener.
        launchUri = WebUtil.addQueryParamToUrl(launchUri, "email", this.email, true);
        launchUri = WebUtil.addQueryParamToUrl(launchUri, "phone", this.phone, true);
        getContainerViewHolder().getFeatureSelectionListener().onWebLinkSelected(context,
                currentPerson,
                launchUri,
                webTitle);
    }

    /**
     * Adds nothing here; it just passes the selection on to FeedCell's routing.
     */
    @Override
    public void onFeatureSelected(Context context, IPEPerson currentPerson, MenuFeature selectedFeature) {
        super.onFeatureSelected(context, currentPerson, selectedFeature);
    }
}
