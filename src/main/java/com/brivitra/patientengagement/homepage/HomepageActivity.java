package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.header.HeaderPresenter;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedSection;

import java.util.List;

/**
 * The homepage where the signed-in user lands: the feed of the user's people, ordered for the
 * person chosen in the header, then the deep link it was opened with.
 */
public class HomepageActivity extends CoreActivity implements HeaderPresenter {

    private static final String EXTRA_DEEP_LINK_URL = "HomepageActivity.DeepLinkUrl";

    private UserContext mUserContext;
    private IPEPerson mCurrentPerson;
    private FeedLiveModel mFeedLiveModel;
    private List<FeedSection> mSections;

    public static Intent makeIntent(Context context, @Nullable String deepLinkUrl) {
        Intent intent = new Intent(context, HomepageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (deepLinkUrl != null) {
            intent.putExtra(EXTRA_DEEP_LINK_URL, deepLinkUrl);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        // Without a signed-in user there is no homepage to show.
        if (organizationContext == null || organizationContext.getOrganization() == null || organizationContext.getUsers().isEmpty()) {
            finish();
            return;
        }
        mUserContext = ContextProvider.get().getContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
        FeedView feedView = new FeedView(this);
        setContentView(feedView);

        List<IPEPerson> persons = mUserContext.getPersonList();
        mCurrentPerson = persons.isEmpty() ? null : persons.get(0);
        mFeedLiveModel = new ViewModelProvider(this).get(FeedLiveModel.class);
        mFeedLiveModel.setPerson(mCurrentPerson, persons);
        mFeedLiveModel.observeFeed(getApplicationContext(), mUserContext).observe(this, sections -> mSections = sections);
        feedView.bindModel(this, mUserContext, 0, 0, mFeedLiveModel, new FeedView.DefaultFeedViewListener());
        feedView.setReadyForDisplay(true);

        if (savedInstanceState == null) {
            launchPendingDeepLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        launchPendingDeepLink(intent);
    }

    private void launchPendingDeepLink(Intent intent) {
        String deepLinkUrl = intent.getStringExtra(EXTRA_DEEP_LINK_URL);
        intent.removeExtra(EXTRA_DEEP_LINK_URL);
        if (!StringUtils.isNullOrWhiteSpace(deepLinkUrl)) {
            launchDeepLink(this, mCurrentPerson, deepLinkUrl, null);
        }
    }

    /**
     * @return The feed sections as last shown, the current person's first.
     */
    public List<FeedSection> getSections() {
        return mSections;
    }

    public IPEPerson getCurrentPerson() {
        return mCurrentPerson;
    }

    @Override
    public void selectPerson(IPEPerson selectedPerson) {
        if (selectedPerson == null) {
            return;
        }
        mCurrentPerson = selectedPerson;
        RememberedPersonStore.rememberPerson(mUserContext, selectedPerson);
        mFeedLiveModel.setPerson(selectedPerson, mUserContext.getPersonList());
    }

    /**
     * The person chooser window is part of the header view, which opens and closes it itself.
     */
    @Override
    public void toggleSelection() {
    }

    @Override
    public void performAction(Context context, IPEPerson currentPerson, FeedAction feedAction) {
        launchDeepLink(context, currentPerson, feedAction.getLaunchUri(), null);
    }

    @Override
    public void launchDeepLink(Context context, IPEPerson currentPerson, String launchUri, String linkName) {
        IDeepLinkComponentAPI component = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
        if (currentPerson != null && component != null) {
            component.launchActivity(context, currentPerson, launchUri, linkName);
        }
    }
}
