/*
 * Backs the patient feed RecyclerView with one flat list of rows that starts with a top and a
 * bottom spacer and ends with a footer spacer. Between them sits either a loading item or, after
 * setFeedItems, each section's optional person header followed by its items or a zero-state item.
 * Each item's class becomes a view type, and onCreateViewHolder builds a fresh instance of that
 * class to learn its layout. Binding walks backward to find the owning person, colours a side bar
 * with that person's colour, and decides the bar's ends from the neighbouring rows.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.FeedActionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.audit.HeaderFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.feedlive.FeedSection;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemContentView;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedItemViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.LoadingFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ZeroStateFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for the patient feed
 */
public class FeedItemAdapter extends RecyclerView.Adapter<FeedItemViewHolder> {

    /**
     * The spacers and the loading item are the same instances on every rebuild, so indexOf on them
     * finds their rows.
     */
    private List<AbstractFeedItem> items; // an abstract base type class
    private FeedActionListener homepageContext;
    private IPEPerson currentPerson;
    private UserContext userContext;
    private FastPassFeedItem.IFeedCellPostResponseListener cellPostResponseListener;
    private SpacerFeedItem topSpacer, bottomSpacer, footerSpacer;
    private LoadingFeedItem loadingItem;
    /**
     * Held weakly so the adapter alone does not keep the feed view reachable; it is handed on to
     * each view holder.
     */
    private WeakReference<FeedView> feedViewRef;
    /**
     * Maps a view-type number to an item class by list position; entries are only appended, so a
     * number keeps its class for the adapter's lifetime.
     */
    private List<Class<? extends AbstractFeedItem>> viewTypes = new ArrayList<>();

    public FeedItemAdapter(FeedActionListener homepageContextParam,
                           FastPassFeedItem.IFeedCellPostResponseListener cellPostResponseListenerParam,
                           FeedView feedViewParam) {
        super();
        homepageContext = homepageContextParam;
        cellPostResponseListener = cellPostResponseListenerParam;
        this.feedViewRef = new WeakReference<>(feedViewParam);
        items = new ArrayList<>();
        topSpacer = new SpacerFeedItem();
        bottomSpacer = new SpacerFeedItem();
        loadingItem = new LoadingFeedItem();
        footerSpacer = new SpacerFeedItem();
        // Starts in the loading layout: top spacer, bottom spacer, loading item, footer spacer.
        resetItems(true);
    }

    /**
     * Colour of the person who owns the row, or black when getPersonAt yields null.
     */
    private int personColorAt(Context context, int personIndex) {
        IPEPerson person = this.getPersonAt(personIndex);
        if (person != null) {
            return person.getColor(context);
        } else {
            return Color.BLACK;
        }
    }

    /**
     * Climbs getRootView until a view reports itself or null as its root, and returns that view.
     */
    View findRootView(View view) {
        if (view.getRootView() == null || view.getRootView() == view) {
            return view;
        }
        return this.findRootView(view.getRootView());
    }

    /**
     * True when any row is a person header, which only setFeedItems and removeItem here can
     * insert.
     */
    private boolean hasPersonItems() {
        if (items == null) {
            return false;
        }
        for (AbstractFeedItem item : items) {
            if (item instanceof PersonFeedItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the whole hierarchy from the view's root for the view tagged as the error banner;
     * an absent banner counts as not shown.
     */
    boolean hasAccessibilityErrorBanner(View view) {
        View errorBanner = this.findRootView(view).findViewWithTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        if (errorBanner == null) {
            return false;
        }
        return errorBanner.getVisibility() == View.VISIBLE;
    }

    /**
     * Walks backward to the nearest header. Example: for rows [top, bottom, Person(A), x, y],
     * position 4 checks y, then x, then Person(A), and returns A. A HeaderFeedItem, or running
     * past index 0, gives currentPerson; out-of-range positions read null items and keep walking.
     */
    private IPEPerson getPersonAt(int position) {

            int index = position;
            AbstractFeedItem item ;
            while (index >= 0) {
                item = getItem(index);

                if (item instanceof PersonFeedItem) {
                    return ((PersonFeedItem) item).getPerson();
                } else if (item instanceof HeaderFeedItem) {
                    return currentPerson;
                }

                index--;
            }

            return currentPerson;
    }

    /**
     * A bar shows only when the feed has person headers, the position is in range, and that item
     * asks for one; an out-of-range neighbour therefore counts as having no bar.
     */
    private boolean shouldShowSideBarAt(int position) {
        if (!this.hasPersonItems()) {
            return false;
        }
        AbstractFeedItem item = this.getItem(position);

        if (null != item) {
            if (!item.shouldShowSideBar()) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public int indexOfItem(AbstractFeedItem item) {
        return this.items != null ? this.items.indexOf(item) : -1;
    }

    public AbstractFeedItem getItem(int i) {
        if (i >= 0 && i < this.items.size()) {
            return this.items.get(i);
        } else {
            return null;
        }
    }

    /**
     * Cause the items in list to be refreshed.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void setSpacerHeights(int topSpaceHeight, int bottomSpaceHeight) {
        // The top spacer gets the difference so the two spacers together measure topSpaceHeight;
        // for example, 300 and 80 give a top spacer of 220 and a bottom spacer of 80.
        this.topSpacer.setHeight(topSpaceHeight - bottomSpaceHeight);
        this.bottomSpacer.setHeight(bottomSpaceHeight);
        this.refreshItem(this.items.indexOf(this.topSpacer));
        this.refreshItem(this.items.indexOf(this.bottomSpacer));
    }

    public void setFooterHeight(int height, RecyclerView feedRecyclerView) {
        // Negative heights are clamped to zero.
        if (height < 0) {
            height = 0;
        }
        int index = this.items.indexOf(footerSpacer);
        int _height = -1;
        if (index != -1) {
            // Reads the height the footer row is actually laid out with, if that row is bound;
            // otherwise _height stays -1 and only the stored height is compared.
            RecyclerView.ViewHolder vh = feedRecyclerView.findViewHolderForAdapterPosition(index);
            if (vh != null) {
                View layout = vh.itemView;
                if (layout != null) {
                    _height = layout.getLayoutParams().height;
                }
            }
        }

        // Rebinds when the stored height changed or the on-screen row is stale, for example a
        // stored 120 while the bound view is still laid out at 0.
        if (height != this.footerSpacer.getHeight() || (_height != -1 && height != _height)) {
            this.footerSpacer.setHeight(height);
            if (index != -1) {
                this.refreshItem(index);
            }
        }

    }

    /**
     * Rebuilds the whole list from sections and requests a full redraw. newCurrentPerson must be
     * non-null whenever sections is non-empty, because its identifier is read for each section.
     */
    public void setFeedItems(Context context, List<FeedSection> sections, IPEPerson newCurrentPerson) {
        this.currentPerson = newCurrentPerson;
        items.clear();
        items.add(topSpacer);
        items.add(bottomSpacer);
        for (FeedSection section : sections) {
            // If there are multiple sections, then we should put a header at the top of
            // each section.
            boolean sectionIsCurrentPerson = this.currentPerson.getIdentifier().equals(section.getIdentifier());
            IPEPerson sectionPerson = section.getPerson(userContext);
            // Headers are added when there is more than one section, or when TalkBack is on even
            // for a single section, and only if the section's person resolves; each header carries
            // its section's item count.
            if (sections.size() > 1 || AccessibilityUtil.isTalkBackEnabled(context)) {
                if (sectionPerson != null) {
                    PersonFeedItem sectionHeader = new PersonFeedItem(sectionPerson, section.getItems().size());
                    items.add(sectionHeader);
                }
            }

            if (section.getItems() != null && section.getItems().size() > 0) {
                items.addAll(section.getItems());
            } else {
                // A null or empty section still takes a row, as a zero-state item built from the
                // section's zero-state content.
                ZeroStateFeedItem zeroStateFeedItem = new ZeroStateFeedItem(section.getZeroStateContent());
                items.add(zeroStateFeedItem);
            }
        }
        // Only the first section's footer item is used, placed just above the footer spacer.
        if (sections.size() > 0 && sections.get(0).getFooterItem() != null) {
            items.add(sections.get(0).getFooterItem());
        }
        items.add(footerSpacer);
        this.refresh();
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public void setHomepageContext(FeedActionListener homepageContext) {
        this.homepageContext = homepageContext;
    }

    @Override
    public void onBindViewHolder(FeedItemViewHolder holder, int position) {
        holder.setPerson(this.getPersonAt(position));
        // Each step is wrapped on its own, so an exception while setting the item does not stop
        // the side bar from being configured; errors are only printed.
        try {
            holder.setFeedItem(this.getItem(position));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            int personColor = this.personColorAt(holder.itemView.getContext(), position);
            // The bar's top end is drawn when the previous row has no bar, and its bottom end when
            // the next row has none; position - 1 and position + 1 may fall outside the list and
            // then count as no bar.
            holder.configureSideBar(this.shouldShowSideBarAt(position), !this.shouldShowSideBarAt(position - 1), !this.shouldShowSideBarAt(position + 1), personColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With TalkBack on, each bound row is tagged by its position (position 3 becomes
        // ACCESSIBILITY_FEED_3) and gets a fresh traversal delegate for that position.
        if(AccessibilityUtil.isTalkBackEnabled(holder.itemView.getContext())) {
            holder.itemView.setTag("ACCESSIBILITY_FEED_" + position);
            ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityTraversalDelegate(this, position, holder));
        }
    }

    public void setFeedCellPostResponseListener(FastPassFeedItem.IFeedCellPostResponseListener listener) {
        this.cellPostResponseListener = listener;
    }

    /**
     * Empty and reset the contents of the list
     */
    /* package */ void resetItems(boolean callRefresh) {

        // Uses the same spacer and loading instances as the constructor, so later indexOf lookups
        // of them keep working after a reset.
        items.clear();
        items.add(topSpacer);
        items.add(bottomSpacer);
        items.add(loadingItem);
        items.add(footerSpacer);

        if (callRefresh) {
            this.refresh();
        }
    }

    /**
     * Removes feedItem's row and repairs its neighbours; returns false when the item is not in the
     * list. sections decides whether the owning section is now empty, so its item lists are read
     * as they stand at call time.
     */
    public boolean removeItem(List<FeedSection> sections, FeedItem feedItem) {
        if (items == null) {
            return false;
        }
        int index = this.items.indexOf(feedItem);
        if (index != -1) {
            items.remove(index);
            // After the removal, the row that slid into index and the row before it both change
            // their side-bar ends, so both are rebound; row 0 is not rebound as a previous row.
            this.notifyItemRemoved(index);
            if (index < items.size()) {
                this.notifyItemChanged(index);
            }
            if (index - 1 > 0) {
                this.notifyItemChanged(index - 1);
            }
            int previousItemIndex = index - 1;
            int sectionSize = 0;
            // Example: in rows [top, bottom, Person(A,1), item], removing index 3 rebinds row 2
            // and finds A owns it. If A's section now has 0 items, a zero-state row is inserted at
            // 3 and the header total is set to 0. Sections are matched by the identical person
            // object, and the last match sets sectionSize.
            if (previousItemIndex > 0) {
                IPEPerson person = this.getPersonAt(previousItemIndex);
                for (FeedSection section : sections) {
                    if (section.getPerson(userContext) == person) {
                        sectionSize = section.getItems().size();
                        if (sectionSize == 0) {
                            items.add(index, new ZeroStateFeedItem(section.getZeroStateContent()));
                            this.notifyItemInserted(index);
                        }
                    }
                }

                // The header count is only updated when the row directly above the removed one is
                // that header.
                if (this.hasPersonItems()) {
                    AbstractFeedItem item = items.get(previousItemIndex);
                     if (item instanceof PersonFeedItem) {
                        ((PersonFeedItem)item).setFeedTotal(sectionSize);
                        this.notifyItemChanged(previousItemIndex);
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void refreshItem(int index) {
        this.notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        //Get the type of the instance at items[position]
        AbstractFeedItem item = this.getItem(position);
        // position must lie within the list, since getItem returns null outside it.
        Class<? extends AbstractFeedItem> itemClass = item.getClass();
        // Type numbers are assigned in first-seen order; for the initial list, SpacerFeedItem gets
        // 0 and LoadingFeedItem gets 1.
        int i = viewTypes.indexOf(itemClass);
        if (i < 0) {
            //If this is the first time we've seen this type, add it to viewTypes
            viewTypes.add(itemClass);
            i = viewTypes.size() - 1;
        }
        return i;
    }

    @Override
    public FeedItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Class<? extends AbstractFeedItem> itemClass = viewTypes.get(viewType);
        try {
            // A throwaway instance is built through the public no-argument constructor just to ask
            // for its layout; a class without one throws, which is caught below and yields a null
            // holder.
            int displayLayout = itemClass.getConstructor().newInstance().getViewHolderLayoutId();

            if (displayLayout != 0) {
                // Every row shares the outer feed-item frame, and the type's own layout is
                // inflated into that frame's content container.
                View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wp_hmp_feed_item, parent, false);
                FrameLayout contentContainer = (FrameLayout)mainView.findViewById(R.id.wp_feed_item_content);
                View feedItemContentView = LayoutInflater.from(parent.getContext()).inflate(displayLayout, contentContainer, false);
                FeedItemContentView contentView = null;
                if (feedItemContentView != null && feedItemContentView instanceof FeedItemContentView) {
                    contentView = (FeedItemContentView)feedItemContentView;
                }
                // The layout's root must be a FeedItemContentView; otherwise, or when the layout
                // id is 0, no holder is built and null is returned.
                if (contentView != null) {
                    contentContainer.addView(feedItemContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    FeedItemViewHolder vh = new FeedItemViewHolder(mainView, contentView, homepageContext, cellPostResponseListener, this.feedViewRef);
                    // Links the content view back to its holder once the holder exists.
                    contentView.setContainerViewHolder(vh);
                    return vh;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
