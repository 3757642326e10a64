package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

/**
 * Implements {@link IHomePageComponentAPI}.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {

    @Override
    public void notifyFeedInvalidated(Context context) {
        // FeedLiveModel listens for this broadcast and reloads the feed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FeedLiveModel.Feed_Invalidated"));
    }

    @Override
    public ComponentAccessResult getHomepageAccessResult() {
        OrganizationContext context = ContextProvider.get().getContext();
        if (context == null || context.getOrganization() == null || context.getUsers().isEmpty()) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        IPEOrganization organization = context.getOrganization();
        return organization.isFeatureAvailable(SupportedFeature.HOME_PAGE) ? ComponentAccessResult.ACCESS_ALLOWED : ComponentAccessResult.MISSING_SERVER_UPDATE;
    }

    @Override
    public Intent makeHomepageIntent(Context context, @Nullable String deepLinkUrl) {
        return HomepageActivity.makeIntent(context, deepLinkUrl);
    }
}
