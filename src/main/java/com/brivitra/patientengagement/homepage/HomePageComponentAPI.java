package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.menu.MenuFragment;

/**
 * Implements {@link IHomePageComponentAPI}.
 */
public class HomePageComponentAPI implements IHomePageComponentAPI {

    /** Per user: whether the homepage's welcome pages were finished. */
    static final String ONBOARDING_PREFERENCES = "HomepageOnboarding";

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

    @Override
    public Fragment getMenuFragment(PatientContext patientContext) {
        return MenuFragment.newInstance(patientContext);
    }

    @Override
    public boolean getOnboardingCompleteStatus(Context context, UserContext userContext) {
        IPEUser user = userContext.getUser();
        return user != null && context.getSharedPreferences(ONBOARDING_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean(user.getIdentifier(), false);
    }
}
