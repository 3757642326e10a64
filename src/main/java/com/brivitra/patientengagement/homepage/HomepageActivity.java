package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.general.CoreActivity;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.header.HeaderView;
import com.brivitra.patientengagement.homepage.header.HeaderViewContract;
import com.brivitra.patientengagement.homepage.itemfeed.FeedView;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenView;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedSection;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinkListener;
import com.brivitra.patientengagement.homepage.menu.quicklink.QuickLinksView;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.List;

import epic.mychart.android.library.location.AppointmentArrivalCoordinator;

/**
 * The homepage where the signed-in user lands: the feed of the user's people, ordered for the
 * person chosen in the header, then the deep link it was opened with.
 */
public class HomepageActivity extends CoreActivity implements HeaderViewContract {

    private static final String EXTRA_DEEP_LINK_URL = "HomepageActivity.DeepLinkUrl";

    private UserContext mUserContext;
    private IPEPerson mCurrentPerson;
    private FeedLiveModel mFeedLiveModel;
    private List<FeedSection> mSections;
    private FeedView mFeedView;
    private HeaderView mHeaderView;
    private QuickLinksView mQuickLinksView;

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
        // The header lies over the top of the feed, whose spacer leaves it room.
        FrameLayout root = new FrameLayout(this);
        FeedView feedView = new FeedView(this);
        mFeedView = feedView;
        root.addView(feedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mHeaderView = new HeaderView(this);
        root.addView(mHeaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        List<IPEPerson> persons = mUserContext.getPersonList();
        mCurrentPerson = persons.isEmpty() ? null : persons.get(0);
        mHeaderView.setHeaderListener(this);
        mHeaderView.bindData(mUserContext, mCurrentPerson);
        mFeedLiveModel = new ViewModelProvider(this).get(FeedLiveModel.class);
        mFeedLiveModel.setPerson(mCurrentPerson, persons);
        mFeedLiveModel.observeFeed(getApplicationContext(), mUserContext).observe(this, sections -> mSections = sections);
        feedView.bindModel(this, mUserContext, HeaderDimensions.getCollapsedBackgroundHeight(this), mHeaderView.getExpandedHeight(),
                mFeedLiveModel, new HeaderFeedViewListener(mHeaderView));
        feedView.setReadyForDisplay(true);
        // The menus of the user's people: the header's features and the current person's quick links.
        MenusLiveModel menusLiveModel = new ViewModelProvider(this).get(MenusLiveModel.class);
        mHeaderView.setMenu(menusLiveModel);
        mQuickLinksView = mHeaderView.findViewById(R.id.wp_quick_links);
        mQuickLinksView.setSelectedPerson(mCurrentPerson);
        mQuickLinksView.setQuickLinksListener(new HomepageQuickLinkListener(this));
        menusLiveModel.getQuickLinkMenus(getApplicationContext(), mUserContext).observe(this, menus -> {
            mQuickLinksView.bind(this, mUserContext, menusLiveModel);
            mQuickLinksView.setVisibleAnimated(true);
        });
        // The person the user chose on the splash screen to open next time.
        for (IPEPerson person : persons) {
            if (person != mCurrentPerson && person.getIdentifier().equals(RememberedPersonStore.getRememberedPersonId(mUserContext))) {
                selectPerson(person);
                mHeaderView.updatePerson(person);
            }
        }

        // With more than one person and none remembered, the user picks whose record to open.
        if (persons.size() > 1 && RememberedPersonStore.getRememberedPersonId(mUserContext) == null) {
            showProxySplashScreen(root);
        }

        if (savedInstanceState == null) {
            launchPendingDeepLink(getIntent());
            // The signed-in user's next visit with arrival check-in is looked up and monitored.
            AppointmentArrivalCoordinator.startUpdate(this, null);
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

    public HeaderView getHeader() {
        return mHeaderView;
    }

    private void showProxySplashScreen(final FrameLayout root) {
        final ProxySplashScreenView splashScreen = (ProxySplashScreenView) LayoutInflater.from(this)
                .inflate(R.layout.wp_hmp_proxy_splash_screen_view, root, false);
        root.addView(splashScreen);
        splashScreen.setUp(mUserContext, new ProxySplashScreenView.SplashScreenListener() {
            @Override
            public void onDismissRequested() {
                root.removeView(splashScreen);
            }

            @Override
            public void onPersonChosen(IPEPerson person) {
                selectPerson(person);
                mHeaderView.updatePerson(person);
            }
        });
    }

    /**
     * The feed's scrolling collapses the header.
     */
    static class HeaderFeedViewListener extends FeedView.DefaultFeedViewListener {
        private final HeaderView mHeader;

        HeaderFeedViewListener(HeaderView header) {
            mHeader = header;
        }

        @Override
        public void onCollapseProgress(float progress) {
            mHeader.setCollapseProgress(progress);
        }
    }

    /**
     * A quick link opens for the person shown in the header.
     */
    static class HomepageQuickLinkListener implements QuickLinkListener {
        private final HomepageActivity mActivity;

        HomepageQuickLinkListener(HomepageActivity activity) {
            mActivity = activity;
        }

        @Override
        public void performAction(Context context, IPEPerson currentPerson, FeedAction feedAction) {
            mActivity.performAction(context, mActivity.getCurrentPerson(), feedAction);
        }

        @Override
        public void launchDeepLink(Context context, IPEPerson currentPerson, String launchUri, String linkName) {
            mActivity.launchDeepLink(context, mActivity.getCurrentPerson(), launchUri, linkName);
        }

        @Override
        public void onHeightChanged(float feedHeight) {
        }
    }

    /**
     * The feed lies behind the open person chooser.
     */
    @Override
    public View getHeaderView() {
        return mFeedView;
    }

    @Override
    public boolean isVisible() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void onCollapsed() {
    }

    @Override
    public void selectPerson(IPEPerson selectedPerson) {
        if (selectedPerson == null) {
            return;
        }
        mCurrentPerson = selectedPerson;
        IApplicationComponentAPI application = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (application != null) {
            application.switchCurrentPerson(this, selectedPerson);
        }
        mFeedLiveModel.setPerson(selectedPerson, mUserContext.getPersonList());
        mQuickLinksView.setSelectedPerson(selectedPerson);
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
        if (component != null) {
            component.launchActivity(context, currentPerson, launchUri, linkName);
        }
    }
}
