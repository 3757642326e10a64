/*
 * Hosts the home feed: a RecyclerView whose adapter is filled from FeedLiveModel LiveData and an
 * error banner for organizations, with collapse tracking driven by the list's scroll offset.
 * bindModel must run before the model-dependent methods, since it stores the model, the two
 * offsets and the listener. onChanged only pushes sections to the adapter once
 * setReadyForDisplay(true) has been called and the model is not loading; setReadyForDisplay then
 * replays the latest feed value and any offset held back by setFullyExpandedOffset. Collapse
 * progress is the scroll offset divided by fullyExpandedOffset minus collapsedOffset, which
 * snapping, auto-scrolling and the listener's progress callback all use. FastPass post responses
 * update or remove items and show toasts, and feed actions are forwarded to the listener.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.FeedStatus;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FastPassResult;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedSection;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FastPassFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;

import java.util.List;

public class FeedView extends FrameLayout implements FeedLiveModel.FeedObserver<List<FeedSection>, FeedItem>, H2GErrorBannerView.IH2GErrorBannerListener, FastPassFeedItem.IFeedCellPostResponseListener, FeedActionListener {
    /**
     * Chooses which threshold snapToCollapseState applies; it is package-private, so classes in
     * this package can set it as well as setFullyExpandedOffset.
     */
    enum ScrollDirection {
        UP,
        DOWN
    }

    /**
     * Receives collapse progress from 0 (expanded) to 1 (collapsed), and is asked to move
     * accessibility focus after removals or banner dismissal.
     */
    public interface FeedViewListener extends FeedActionListener {
        void onCollapseProgress(float progress);
        void onAccessibilityRequested(FeedView feedView);
    }

    /**
     * A RefreshAction asks the home page component to invalidate the feed; any other action is
     * launched as a deep link from its launch URI.
     */
    public static class DefaultFeedViewListener implements FeedViewListener {
        @Override
        public void onCollapseProgress(float progress) {

        }

        /**
         * Does nothing when no home page component is registered.
         */
        private void refreshHomePage(Context context) {
            IHomePageComponentAPI component = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (component != null) {
                component.notifyFeedInvalidated(context);
            }
        }

        @Override
        public void performAction(Context context, IPEPerson currentPerson, FeedAction feedAction) {
            if (feedAction instanceof FeedActionButtonsControl.RefreshAction) {
                refreshHomePage(context);
            } else {
                launchDeepLink(context, currentPerson, feedAction.getLaunchUri(), null);
            }
        }

        @Override
        public void launchDeepLink(Context context, IPEPerson currentPerson, String launchUri, String linkName) {
            // A RefreshAction takes the other branch in performAction, so a refresh still works
            // when the person is null.
            if (currentPerson == null) {
                return;
            }
            IDeepLinkComponentAPI component = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IDeepLinkComponentAPI.class);
            component.launchActivity(context, currentPerson, launchUri, linkName);
        }

        @Override
        public void onAccessibilityRequested(FeedView feedView) {
            // TYPE_VIEW_FOCUSED makes TalkBack move its focus to the feed.
            feedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    private FeedItemAdapter adapter;
    private FeedViewListener feedListener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The gap between this offset and collapsedOffset is the scroll distance from fully expanded
     * to collapsed; both are set in bindModel.
     */
    private int fullyExpandedOffset;
    private int collapsedOffset;
    /**
     * Stays null until set; with null, snapToCollapseState always snaps to expanded.
     */
    ScrollDirection scrollDirection;
    /**
     * scrollToTop and fastScrollToEnd set this before starting their own smooth scrolls;
     * snapToCollapseState does not.
     */
    boolean autoScrolling;
    /**
     * Lives either inside this view's inflated layout or, once shown, in the activity's content
     * frame.
     */
    H2GErrorBannerView errorBanner;

    // Walks up the hierarchy to the FrameLayout directly under android.R.id.content
    private static FrameLayout findContentFrame(ViewGroup vg){
        if (vg != null && vg.getParent() != null && vg.getParent() instanceof ViewGroup){
            ViewGroup parent = (ViewGroup)vg.getParent();
            if(parent.getId() == android.R.id.content && vg instanceof FrameLayout){
                return (FrameLayout)vg;
            }else{
                return findContentFrame(parent);
            }
        }
        return null;
    }


    private FeedLiveModel liveModel;
    private UserContext userContext;
    /**
     * Gates onChanged: until this is true, feed updates are ignored.
     */
    private boolean readyForDisplay;
    /**
     * Holds an offset set before the view was ready; 0 means nothing is held, so an offset of 0
     * cannot be held.
     */
    private int pendingFullyExpandedOffset;

    public FeedView(Context context) {
        super(context);

        initViews();
    }

    public FeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public FeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    /**
     * getRootView returns the view itself when it has no parent, which ends the recursion.
     */
    View findRootView(View v){
        return v.getRootView() == null || v.getRootView() == v ? v : findRootView(v.getRootView());
    }

    /**
     * Responses for items no longer in the adapter are ignored.
     */
    private void handleFastPassResponse(FastPassFeedItem item, FastPassResult result) {
        if (adapter.indexOfItem(item) == -1) {
            return;
        }

        if (result.getStatus() == FastPassResult.Status.SUCCESS) {
            if (result.getRequestType() == FastPassFeedItem.RequestType.DECLINE) {
                liveModel.removeItem(item, null);
            } else if (result.getRequestType() == FastPassFeedItem.RequestType.ACCEPT) {
                item.setHidden(false);
                int position = adapter.indexOfItem(item);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }

                if (result.getStatus() == FastPassResult.Status.SUCCESS) {
                    if (!StringUtils.isNullOrWhiteSpace(item.getExistingAppointmentCsn())) {
                        // Reads the model's current feed value; it can be null before the first
                        // load, in which case nothing more is removed.
                        LiveData<List<FeedSection>> sections = liveModel.observeFeed(getContext(), userContext);

                        // The accepted offer replaces the existing appointment, so drop that visit from the feed
                        FeedItem foundItem = null;
                        if (sections.getValue() != null) {
                            for (FeedSection section : sections.getValue()) {
                                for (FeedItem feedItem : section.getItems()) {
                                    if (feedItem instanceof UpcomingVisitFeedItem) {
                                        UpcomingVisitFeedItem vi = (UpcomingVisitFeedItem) feedItem;
                                        // For example, an offer with existing appointment CSN 123
                                        // removes the first upcoming visit whose CSN is 123.
                                        if (vi.getCsn() != null && vi.getCsn().equals(item.getExistingAppointmentCsn())) {
                                            foundItem = feedItem;
                                            break;
                                        }
                                    }
                                }

                                // Leaves the outer section loop once the inner loop has found a
                                // match; only that one visit is removed.
                                if (foundItem != null) {
                                    break;
                                }
                            }
                        }

                        if (foundItem != null) {
                            liveModel.removeItem(foundItem, null);
                        }
                    }
                }
            }
        } else {
            // On a failed post, an offer that is still active is shown again; any other offer
            // status triggers a full feed refresh.
            if (item.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
                item.setHidden(false);
                int position = adapter.indexOfItem(item);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            } else {
                // A null person is passed; the RefreshAction path does not need one.
                performAction(getContext(), null, new FeedActionButtonsControl.RefreshAction());
            }
        }

        // A blank or missing message means no toast; success and failure use different toast
        // styles.
        if (!StringUtils.isNullOrWhiteSpace(result.getMessage())) {
            Toast toast;
            if (result.getStatus() == FastPassResult.Status.SUCCESS) {
                toast = ToastUtil.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG);
            } else {
                toast = ToastUtil.makeErrorText(getContext(), result.getMessage(), Toast.LENGTH_LONG);
            }

            toast.show();
        }
    }

    /**
     * Only acts when the feed is partly collapsed (value below 1). Snaps to position 1 (collapsed)
     * when scrolling UP past 20% or DOWN past 80%, and otherwise to position 0 (expanded): for
     * example, at 0.3 UP collapses while DOWN expands.
     */
    void snapToCollapseState(boolean smooth) {
        float collapsePercentage = getCalculatedCollapseValue();
        if (collapsePercentage < 1) {
            int snapCollapsed;
            if (scrollDirection == ScrollDirection.UP && collapsePercentage > .2f ||
                    scrollDirection == ScrollDirection.DOWN && collapsePercentage > .8f) {
                snapCollapsed = 1;
                if (smooth) {
                    FeedFastTopSnapScroller scroller = new FeedFastTopSnapScroller(this, getContext());
                    scroller.setTargetPosition(snapCollapsed);
                    layoutManager.startSmoothScroll(scroller);
                    return;
                }
            } else {
                snapCollapsed = 0;
                if (smooth) {
                    FeedFastTopSnapScrollerAlt scroller = new FeedFastTopSnapScrollerAlt(this, getContext());
                    scroller.setTargetPosition(snapCollapsed);
                    layoutManager.startSmoothScroll(scroller);
                    return;
                }
            }

            // The non-smooth case jumps straight to the chosen position.
            layoutManager.scrollToPosition(snapCollapsed);
        }
    }

    /**
     * When position 0 is off screen, the header has fully scrolled away and the value stays 1.
     */
    private float getCalculatedCollapseValue() {
        int firstNonHeader = layoutManager.findFirstVisibleItemPosition();
        float percentage = 1;
        if (firstNonHeader == 0) {
            // For example, a scroll offset of 150 with offsets 500 and 200 gives 150 / 300 = 0.5;
            // a zero delta counts as fully expanded.
            if (getOffsetDelta() != 0) {
                percentage = recyclerView.computeVerticalScrollOffset() / ((float)getOffsetDelta());
            } else {
                percentage = 0;
            }

            if (percentage < 0) {
                percentage = 0;
            } else if (percentage > 1) {
                percentage = 1;
            }
        }

        return percentage;
    }

    private int getOffsetDelta() {
        return fullyExpandedOffset - collapsedOffset;
    }

    // Sizes the footer so the last feed items can still scroll up to the collapsed position
    final void updateContentOffset() {
        int height = this.getMeasuredHeight();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        int cellHeight = 0;
        if (firstVisibleItem == 0 || firstVisibleItem == 1) {
            if (lastVisibleItem >= adapter.getItemCount() - 2) {
                // Sums the measured heights of the content views of positions 2 up to the one
                // before the last; holders not currently laid out add nothing.
                for (int i = 2; i < adapter.getItemCount() - 1; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder != null && holder instanceof FeedItemViewHolder) {
                        FeedItemViewHolder viewHolder = (FeedItemViewHolder) holder;
                        if (viewHolder.getContentView() != null) {
                            cellHeight += viewHolder.getContentView().getMeasuredHeight();
                        }
                    }
                }
                // For example, a height of 1200, collapsedOffset 200 and cells totalling 600 give
                // a 400-pixel footer; taller cells give a negative value, passed on as is.
                cellHeight = height - collapsedOffset - cellHeight;
            }
        }

        adapter.setFooterHeight(cellHeight, recyclerView);
    }

    /**
     * Every constructor runs this, so the banner, adapter, layout manager and scroll listener
     * exist before bindModel is called.
     */
    private void initViews() {
        FrameLayout root = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed, null);
        this.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        errorBanner = root.findViewById(R.id.wp_hmp_h2g_banner);
        errorBanner.setTag("ACCESSIBILITY_H2G_ERROR_BANNER");

        // Single-organization text with no name until onChanged sets the real count and name.
        errorBanner.setBannerText(getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error, 1));
        errorBanner.setListener(this);
        setH2GErrorBannerVisibility(false);
        recyclerView = root.findViewById(R.id.wp_home_recycler_view);

        // This view is passed to the adapter three times, in the three roles it implements.
        adapter = new FeedItemAdapter(this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        FeedScrollListener scrollListener = new FeedScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Each visibility state installs its own accessibility delegate on the banner, so the delegate
     * is replaced on every call.
     */
    private void setH2GErrorBannerVisibility(boolean visible) {
        if (visible) {
            errorBanner.setVisibility(VISIBLE);

            ViewCompat.setAccessibilityDelegate(errorBanner, new FeedQuickLinkAccessibilityDelegate(this));
        } else {
            errorBanner.setVisibility(GONE);

            ViewCompat.setAccessibilityDelegate(errorBanner, new FeedAccessibilityDelegate(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onChanged may have moved the banner to the activity's content frame. Once this view is
        // off the window, the banner goes back into this view's own layout so that it leaves with
        // it. The move waits until the detach pass, which walks the frame's children, is over.
        post(() -> {
            ViewGroup feedRoot = (ViewGroup) getChildAt(0);
            // If the view was reattached before this ran, or the banner is already back in this
            // view's layout, nothing moves.
            if (!isAttachedToWindow() && errorBanner.getParent() != feedRoot) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) errorBanner.getLayoutParams();
                ((ViewGroup)errorBanner.getParent()).removeView(errorBanner);
                feedRoot.addView(errorBanner, params);
            }
        });
    }

    @Override
    public void performAction(Context context, IPEPerson currentPerson, FeedAction feedAction) {
        if (feedListener != null) {
            feedListener.performAction(context, currentPerson, feedAction);
        }
    }

    @Override
    public void launchDeepLink(Context context, IPEPerson currentPerson, String launchUri, String linkName) {
        if (feedListener != null) {
            feedListener.launchDeepLink(context, currentPerson, launchUri, linkName);
        }
    }

    /**
     * The adapter spacers are sized from both offsets before any items arrive.
     */
    public void bindModel(LifecycleOwner lifecycleOwner, UserContext userContext, int collapsedOffset, int fullyExtendedOffset, FeedLiveModel liveModel, FeedViewListener feedListener) {
        this.collapsedOffset = collapsedOffset;
        this.fullyExpandedOffset = fullyExtendedOffset;

        adapter.setSpacerHeights(fullyExtendedOffset, collapsedOffset);

        this.userContext = userContext;
        this.feedListener = feedListener;
        adapter.setUserContext(userContext);
        adapter.setHomepageContext(this);
        adapter.setFeedCellPostResponseListener(this);
        this.liveModel = liveModel;


        LiveData<List<FeedSection>> feedSections = liveModel.observeFeed(this.getContext(), this.userContext);

        // The observer is tied to lifecycleOwner, so updates stop when that owner is destroyed.
        feedSections.observe(lifecycleOwner, this);

        // The current non-empty value is pushed at once, but onChanged still ignores it until the
        // view is ready for display.
        if (feedSections.getValue() != null && feedSections.getValue().size() > 0) {
            onChanged(feedSections.getValue());
        }
    }

    public void performItemAction(FeedItem item, String message) {
        liveModel.removeItem(item, message);
    }

    @Override
    public void onChanged(List<FeedSection> t) {

        // While loading, the adapter is reset and the banner and scroll are left alone, even if
        // the view is not yet ready.
        if (liveModel.getLoadingStatus() == FeedStatus.LoadingStatus.LOADING) {
            adapter.resetItems(true);
            return;
        } else if (!readyForDisplay) {
            return;
        }

        if (t != null) {
            adapter.setFeedItems(getContext(), t, liveModel.getPerson());
        }

        // The banner is shown only when there are organizations and the model has not marked them
        // unchanged; dismissing the banner sets that mark.
        if (liveModel.getOrganizations() != null && liveModel.getOrganizations().size() > 0 && !liveModel.getOrganizationsUnchanged()) {
            setH2GErrorBannerVisibility(true);

            // Move the banner to the activity's content frame so it is shown above the feed
            FrameLayout contentView = findContentFrame(this);
            // If no content frame is found, the banner stays in this view's own layout.
            if (contentView != null) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) errorBanner.getLayoutParams();
                ((ViewGroup)errorBanner.getParent()).removeView(errorBanner);
                contentView.addView(errorBanner, params);
            }

            String organizationName = "";

            if (liveModel.getOrganizations().size() > 0) {
                organizationName = liveModel.getOrganizations().get(0).getOrganizationName();
            }

            // The plural form follows the organization count, with the first organization's name
            // as the format argument.
            errorBanner.setBannerText(getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error, liveModel.getOrganizations().size(), organizationName));
        } else {
            setH2GErrorBannerVisibility(false);
        }


        // Every update that reaches the adapter scrolls the feed back to the top.
        scrollToTop();
    }

    @Override
    public void onItemRemoved(List<FeedSection> feedSections, FeedItem item) {
        boolean removed = adapter.removeItem(feedSections, item);

        // The scroll and focus request only happen when the adapter removed something and TalkBack
        // is on.
        if (removed && AccessibilityUtil.isTalkBackEnabled(getContext())) {
            scrollToTop();
            feedListener.onAccessibilityRequested(this);
        }
    }

    public FeedLiveModel getLiveModel() {
        return liveModel;
    }

    public boolean getReadyForDisplay() {
        return readyForDisplay;
    }

    /**
     * Does nothing once the feed is fully collapsed.
     */
    public void fastScrollToEnd() {
        float collapsePercentage = getCalculatedCollapseValue();
        if (collapsePercentage < 1) {
            FeedTopSnapScroller scroller = new FeedTopSnapScroller(this, getContext());
            scroller.setTargetPosition(1);
            autoScrolling = true;
            // A 3000dp footer leaves enough room below for position 1 to scroll up to the top even
            // when there are few items; updateContentOffset sets the footer again later.
            adapter.setFooterHeight((int)UiUtil.convertDPtoPX(getContext(), 3000), recyclerView);
            layoutManager.startSmoothScroll(scroller);
        }
    }

    @Override
    public void handlePostFailure(AbstractFeedItem feedItem) {
        if (feedItem instanceof FastPassFeedItem) {
            Toast toast = ToastUtil.makeErrorText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG);
            toast.show();

            int position = adapter.indexOfItem(feedItem);

            // The cell is reset only if its row is currently laid out and its first content child
            // is a FastPassFeedCell.
            View v = layoutManager.findViewByPosition(position);
            if (v != null) {
                ViewGroup contentView = v.findViewById(R.id.wp_feed_item_content);
                if (contentView.getChildCount() > 0) {
                    View cellView = contentView.getChildAt(0);
                    if (cellView instanceof FastPassFeedCell) {
                        ((FastPassFeedCell)cellView).reset();
                    }
                }
            }

            // The adapter is told to rebind the row whenever the item is still present, whether or
            // not it is on screen.
            if (position != -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void handlePostResponse(Object response, AbstractFeedItem feedItem) {
        if (feedItem instanceof FastPassFeedItem && response instanceof FastPassResult) {
            handleFastPassResponse((FastPassFeedItem) feedItem, (FastPassResult) response);
        }
    }

    /**
     * Smooth-scrolls to position 0, which is fully expanded.
     */
    public void scrollToTop() {
        FeedTopSnapScrollerAlt scroller = new FeedTopSnapScrollerAlt(this, getContext());
        scroller.setTargetPosition(0);
        autoScrolling = true;
        layoutManager.startSmoothScroll(scroller);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Listener progress uses the same clamped value as snapping.
     */
    public void notifyCollapseChanged() {
        if (feedListener != null) {
            feedListener.onCollapseProgress(getCalculatedCollapseValue());
        }
    }

    @Override
    public void onDismissH2GErrorBanner() {
        setH2GErrorBannerVisibility(false);
        // Marking the organizations unchanged keeps onChanged from showing the banner again.
        liveModel.setOrganizationsUnchanged(true);

        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            scrollToTop();
            feedListener.onAccessibilityRequested(this);
        }
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        String orgHeader = getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error_title, liveModel.getOrganizations().size());
        DialogFragment frag = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class).getH2gErrorPopup(liveModel.getOrganizations(), orgHeader, false);

        FragmentManager manager = null;
        // The popup is only shown when the context is an AppCompatActivity; otherwise nothing
        // happens.
        if (getContext() instanceof AppCompatActivity) {
            manager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
        }

        if (manager != null) {
            frag.show(manager, "h2g_error");
        }
    }

    public void setFullyExpandedOffset(int fullyExpandedOffset) {
        if (!readyForDisplay) {
            pendingFullyExpandedOffset = fullyExpandedOffset;
        } else {
            // Once an offset is applied, a held one is stale and must not be replayed later.
            pendingFullyExpandedOffset = 0;
            if (this.fullyExpandedOffset != fullyExpandedOffset && adapter != null) {
                // A larger offset counts as DOWN and a smaller one as UP: for example, 400 to 500
                // is DOWN, so snapping needs more than 80% collapse to stay collapsed.
                ScrollDirection newDirection = fullyExpandedOffset > this.fullyExpandedOffset ? ScrollDirection.DOWN : ScrollDirection.UP;
                this.fullyExpandedOffset = fullyExpandedOffset;
                adapter.setSpacerHeights(this.fullyExpandedOffset, collapsedOffset);
                this.scrollDirection = newDirection;
                // The snap jumps without animation.
                snapToCollapseState(false);
            }
        }
    }

     public void setReadyForDisplay(boolean readyForDisplay) {
        // Nothing happens if the flag does not change, or if bindModel has not supplied a model;
        // in that case the flag is not stored either.
        if (this.readyForDisplay != readyForDisplay && liveModel != null) {
            this.readyForDisplay = readyForDisplay;
            // Replays a held offset; when the flag is turned off, setFullyExpandedOffset just
            // holds it again.
            if (pendingFullyExpandedOffset > 0) {
                setFullyExpandedOffset(pendingFullyExpandedOffset);
            }

            if (liveModel != null) {
                // The latest non-empty feed value is pushed through onChanged, which returns early
                // if the flag was just turned off.
                if (liveModel.observeFeed(getContext(), userContext) != null && liveModel.observeFeed(getContext(), userContext).getValue() != null) {
                    if (liveModel.observeFeed(getContext(), userContext).getValue().size() > 0) {
                        onChanged(liveModel.observeFeed(getContext(), userContext).getValue());
                    }
                }
            }
        }
    }
}
