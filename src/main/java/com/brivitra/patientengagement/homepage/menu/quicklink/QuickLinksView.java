/*
 * Lays out five quick-link buttons that animate from an expanded grid into small circles along an
 * arc. setLayoutOffsets drives placement: positionExtras gives each item its grid start frame and
 * positionItems its arc end point, both via computeLayout, and the listener then hears the grid's
 * new height. loadQuickLinks fills the items from MenusLiveModel for the selected person and puts
 * view-all in the middle slot. It reruns when bind, setSelectedPerson or a size change supplies
 * what it needs, and setItemProgress moves every item between the two layouts.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.FeedStatus;
import com.brivitra.patientengagement.homepage.HeaderDimensions;
import com.brivitra.patientengagement.homepage.HomepageFeatureFactory;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.feed.PersonActionHandler;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickLinksView extends FrameLayout implements PersonActionHandler, View.OnLayoutChangeListener {

    public QuickLinksView(Context context) {
        super(context);
        initItems();
    }

    public QuickLinksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    public QuickLinksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    public QuickLinksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initItems();
    }

    /**
     * Field initializers run after the FrameLayout constructor and before the constructor body, so
     * getContext works here and items already exists when initItems runs.
     */
    private float spacing = HeaderDimensions.getSpacing(getContext()) * 2;

    /**
     * Last height sent to onHeightChanged. It starts at 0, so a first computed height of 0 is
     * never reported.
     */
    private float lastHeight;
    /**
     * Gives the vertical end offset for an item whose centre is x from the view's centre, on a
     * circle of the given radius. sin(acos(x/r)) equals sqrt(1-(x/r)^2), so the centre item (x=0)
     * gets the full scale and an item at x=0.6r gets 0.8 of it. The result then subtracts width
     * and adds back min(spacing, width/5). x must stay within [-radius, radius], because beyond
     * that Math.acos returns NaN.
     */
    private float computeArcOffset(float x, float width, float radius, float scale) {
        double theta = Math.acos(x / radius);
        double sin = Math.sin(theta);
        return (float) (sin * scale - width + Math.min(HeaderDimensions.getSpacing(getContext()), width / 5));
    }

    /**
     * Follows getRootView until it returns null or the view itself.
     */
    View findRootView(View v){
        if (v.getRootView() != null && v.getRootView() != v){
            return findRootView(v.getRootView());
        } else {
            return v;
        }
    }
    /**
     * Result of computeLayout: the common item width, the left x of each of the five items, and
     * whether items 1 and 3 go to a second row.
     */
    private class LayoutSpec {
        private LayoutSpec(float itemWidth, float[] positions, boolean compact) {
            this.itemWidth = itemWidth;
            this.positions = positions;
            this.compact = compact;
        }
        private float itemWidth;

        private float getItemWidth() {
            return itemWidth;
        }
        private float[] getPositions(){
            return positions;
        }
        private boolean isCompact() {
            return compact;
        }
        private float[] positions;
        private boolean compact;
    }

    /**
     * Places five items as half-steps of a three-column row: even indices fill the three columns
     * and odd ones fall midway between them. When half a gap is narrower than half an item plus
     * half the spacing, compact mode keeps the width and flags a second row. It shrinks items to
     * fit three across only if the gap would fall below spacing. Otherwise items are shrunk to fit
     * five across.
     */
    private LayoutSpec computeLayout(float minItemWidth, boolean userCompact) {
        boolean compact = false;
        float layoutWidth = getMeasuredWidth();

        float itemWidth = minItemWidth;
        // Four gaps surround three items. For example, width 1000, items 200 and spacing 40 give
        // gap 100, gapOffset 50 and minOffset 120.
        float gap = (layoutWidth - itemWidth * 3) / 4;
        float gapOffset = gap / 2;
        float minOffset = minItemWidth / 2 + spacing / 2;
        if (gapOffset < minOffset) {
            if (userCompact) {
                // items that don't fit are moved to a second row
                if (gap < spacing) {
                    itemWidth = (layoutWidth - spacing * 4) / 3;
                    gapOffset = spacing / 2;
                    gap = spacing;
                }
                compact = true;
            } else {
                // Continuing the example: delta 70 makes the gap -40, below spacing, so items
                // become (1000-160)/5 = 168 wide. Each step is then 188, giving lefts of 40, 228,
                // 416, 604 and 792.
                float delta = minOffset - gapOffset;
                gapOffset += delta;
                gap -= 2 * delta;
                if (gap < spacing) {
                    float newWidth = (layoutWidth - spacing * 4) / 5;
                    itemWidth = newWidth;
                    gapOffset = spacing / 2 + newWidth / 2;
                    gap = spacing;
                }
            }
        }

        // The step between neighbours is gapOffset + itemWidth/2. In compact mode the example
        // gives lefts of 100, 250, 400, 550 and 700, where items 1 and 3 overlap until
        // positionExtras moves them down.
        float positions[] = {
                gap + gapOffset * 0 + itemWidth * 0,
                gap + gapOffset * 1 + itemWidth * 0.5f,
                gap + gapOffset * 2 + itemWidth * 1,
                gap + gapOffset * 3 + itemWidth * 1.5f,
                gap + gapOffset * 4 + itemWidth * 2,
        };
        return new LayoutSpec(itemWidth, positions, compact);
    }

    List<QuickLinkItemView> items = new ArrayList<>();

    /**
     * Both label layout changes and this view's own size changes reach onLayoutChange. Under
     * TalkBack the circles are chained to read as header, then list indices 0, 1, 3, 4, 2, and
     * index 2 is tagged as the last quick link.
     */
    private void initItems() {
        for(int i = 0; i < 5; ++i) {
            QuickLinkItemView item = new QuickLinkItemView(getContext());
            items.add(item);
            addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            item.labelView.addOnLayoutChangeListener(this);
        }
        // Stays hidden until setVisibleAnimated shows it.
        setVisibility(INVISIBLE);
        if (AccessibilityUtil.isTalkBackEnabled(getContext())){
            ViewCompat.setAccessibilityDelegate(items.get(0).circleView, new HeaderAccessibilityDelegate(QuickLinksView.this));
            ViewCompat.setAccessibilityDelegate(items.get(1).circleView, new FirstItemAccessibilityDelegate(QuickLinksView.this));
            ViewCompat.setAccessibilityDelegate(items.get(3).circleView, new SecondItemAccessibilityDelegate(QuickLinksView.this));
            ViewCompat.setAccessibilityDelegate(items.get(4).circleView, new FourthItemAccessibilityDelegate(QuickLinksView.this));
            ViewCompat.setAccessibilityDelegate(items.get(2).circleView, new FifthItemAccessibilityDelegate(QuickLinksView.this));
            items.get(2).circleView.setTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM");
        }
        addOnLayoutChangeListener(QuickLinksView.this);
    }

    private void positionItems(float offsetY, float scale) {
        // Arc sizes come from the header's layout width and are never compact.
        LayoutSpec layoutSpec = computeLayout(HeaderDimensions.getLayoutWidth(getContext()), false);

        float measuredWidth = getMeasuredWidth();
        for (int i = 0; i < 5; ++i) {
            // Horizontal distance from the view's centre to the item's centre, positive for items
            // left of centre.
            float offsetX = measuredWidth / 2 - (layoutSpec.getPositions()[i] + layoutSpec.getItemWidth() / 2);
            float offset = computeArcOffset(offsetX, layoutSpec.getItemWidth(), offsetY, scale);

            // placeAt subtracts width/2 from y again, so the item's end y is the arc offset
            // itself.
            items.get(i).placeAt(layoutSpec.getPositions()[i], offset + layoutSpec.getItemWidth() / 2, layoutSpec.getItemWidth());
        }
    }

    private IPEPerson selectedPerson;

    private void loadQuickLinks(IPEPerson person, UserContext userContext) {
        // userContext is not read here; the links come from the model, looked up by the person's
        // identifier.
        MenuItem[] rawLinks = menusModel.getQuickLinks(person.getIdentifier());

        if (rawLinks != null) {
            List<FeedAction> quickLinks = new ArrayList<>();
            for (MenuItem item : rawLinks) {
                quickLinks.add(item);
            }
            // View-all is inserted at index 2, or at the end when there are fewer than two links.
            // With five links the items get link 0, link 1, view-all, link 2 and link 3, and link
            // 4 is dropped.
            int addViewAllPos = Math.min(2, quickLinks.size());
            quickLinks.add(addViewAllPos, HomepageFeatureFactory.getViewAllAction(getContext()));

            for (int i = 0; i < items.size(); ++i) {
                if (i < quickLinks.size()) {
                    FeedAction feedAction = quickLinks.get(i);
                    // View-all gets the person's colour behind a white icon; every other link gets
                    // a white circle with its icon in the person's colour.
                    if (feedAction.getLaunchUri()
                                  .equalsIgnoreCase(HomepageFeatureFactory.getViewAllAction(getContext())
                                                                          .getLaunchUri())) {
                        items.get(i)
                             .setModel(new QuickLinkModel(feedAction, person.getColor(getContext()), Color.WHITE));
                    } else {
                        items.get(i)
                             .setModel(new QuickLinkModel(feedAction, Color.WHITE, person.getColor(getContext())));
                    }
                } else {
                    // Slots beyond the available links become placeholders.
                    items.get(i)
                         .clear();
                }
            }
            // Moves the view-all item to list index 2; this is a no-op when it was inserted there.
            // Layout and accessibility code later index items by this list order.
            Collections.swap(items, 2, addViewAllPos);
        } else {
            // With no links, every slot is a placeholder except view-all in the middle.
            for (QuickLinkItemView item : items) {
                item.clear();
            }
            items.get(2)
                 .setModel(
                         new QuickLinkModel(HomepageFeatureFactory.getViewAllAction(getContext()), person.getColor(getContext()), Color.WHITE));
        }
        // Reapplies the stored offsets so the refreshed items are placed again. Before the first
        // setLayoutOffsets call, nothing is positioned.
        if (layoutOffsets != null) {
            setLayoutOffsets(layoutOffsets.offsetX, layoutOffsets.offsetY, layoutOffsets.scale);
        }
    }



    /**
     * Builds the grid start frames. The minimum width is item size plus text padding on both
     * sides, and HeaderDimensions decides whether compact mode applies.
     */
    private void positionExtras(float start) {
        float itemSize = HeaderDimensions.getItemSize(getContext()) +
                getResources().getDimensionPixelSize(R.dimen.wp_quicklink_text_padding) * 2;
        LayoutSpec layoutSpec = computeLayout(itemSize, HeaderDimensions.isCompact());
        for (int i = 0; i < 5; ++i) {
            items.get(i).setStartFrame(layoutSpec.getPositions()[i], start, layoutSpec.getItemWidth());
        }

        // The second row sits below the tallest of items 0, 2 and 4, plus the vertical gap. These
        // heights include the label, which is 0 before layout, so the row shifts once the labels
        // are measured and onLayoutChange reloads.
        if (layoutSpec.isCompact()) {
            float y = start;

            float h = QuickLinksView.this.items.get(0).getStartFrameHeight();
            h = Math.max(h, QuickLinksView.this.items.get(2).getStartFrameHeight());
            h = Math.max(h, QuickLinksView.this.items.get(4).getStartFrameHeight());

            y += h;
            y += HeaderDimensions.getVerticalGap(getContext());

            items.get(1).setStartFrame(layoutSpec.getPositions()[1], y, layoutSpec.getItemWidth());
            items.get(3).setStartFrame(layoutSpec.getPositions()[3], y, layoutSpec.getItemWidth());
        }
    }

    public void setItemProgress(float progress) {
        for (QuickLinkItemBase item : items) {
            item.setProgress(progress);
        }
    }

    private class LayoutOffsets {
        private LayoutOffsets(float x, float y, float scale) {
            offsetX = x;
            offsetY = y;
            this.scale = scale;
        }

        private float offsetX;
        private float offsetY;
        private float scale;
    }
    private LayoutOffsets layoutOffsets;

    /**
     * Sets the layout offsets to use when arranging the buttons when computing a new layout
     */
    public void setLayoutOffsets(float offsetX, float offsetY, float scale) {
        // Stored so loadQuickLinks can reapply the same offsets after content changes. offsetX is
        // passed on as the vertical start of the grid's first row.
        layoutOffsets = new LayoutOffsets(offsetX, offsetY, scale);
        positionExtras(offsetX);
        positionItems(offsetY, scale);
        // The height is the lowest start-frame bottom of any item, and the listener hears about it
        // only when it changes.
        float height = 0;
        for (QuickLinkItemView item : items) {
            height = Math.max(item.getStartFrameBottom(), height);
        }
        if (lastHeight != height) {
            lastHeight = height;
            if (listener != null) {
                listener.onHeightChanged(height);
            }
        }
    }

    private MenusLiveModel menusModel;
    private UserContext userContext;
    public void bind(Context context,
                     UserContext model,
                     MenusLiveModel menusLiveModel) {
        this.menusModel = menusLiveModel;
        this.userContext = model;
        // Loads only when a person is selected and the quick-link live data already holds a value.
        if (selectedPerson != null && menusLiveModel != null && menusLiveModel.getQuickLinkMenus(context, userContext) != null && menusLiveModel.getQuickLinkMenus(
                context,
                userContext)
                                                                                                                                                 .getValue() != null) {
            loadQuickLinks(selectedPerson, userContext);
        }
    }

    private Animation.AnimationListener animationListener;
    public void setVisibleAnimated(boolean setVisible) {
        // Does nothing without a menus model or after loading failed.
        if(menusModel != null && menusModel.getLoadingStatus() != FeedStatus.LoadingStatus.FAILURE) {
            // A running animation is cancelled with its listener detached. The stored hide
            // listener is then called by hand so its end work still runs once.
            if (getAnimation() != null && !getAnimation().hasEnded()) {
                getAnimation().setAnimationListener(null);
                getAnimation().cancel();
                if (animationListener != null) {
                    animationListener.onAnimationEnd(getAnimation());
                }
            }
            animationListener = null;
            Animation anim = null;
            // Fade in: the view becomes visible at once and fades up over 300 ms.
            if (setVisible && getVisibility() != View.VISIBLE) {
                anim = new AlphaAnimation(0f, 1f);
                anim.setDuration(300);
                setVisibility(View.VISIBLE);
            } else if (!setVisible && getVisibility() != View.INVISIBLE) {
                anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(300);
                anim.setAnimationListener(animationListener = new HideOnEndListener(QuickLinksView.this));
            }
            if (anim != null) {
                startAnimation(anim);
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only to size changes, not moves, of this view or of any label.
        if (Math.abs(left - right) != Math.abs(oldLeft - oldRight) || Math.abs(bottom - top) != Math.abs(
                oldBottom - oldTop)) {
            if (menusModel != null && selectedPerson != null && userContext != null &&
                    menusModel.getQuickLinkMenus(getContext(), userContext) != null &&
                    menusModel.getQuickLinkMenus(getContext(), userContext)
                                    .getValue() != null) {
                loadQuickLinks(selectedPerson, userContext);
            }
        }
    }

    private QuickLinkListener listener;

    public void setQuickLinksListener(QuickLinkListener listener) {
        this.listener = listener;
        // The same listener also receives clicks on the items.
        for (QuickLinkItemView item : items) {
            item.setFeatureSelectionListener(QuickLinksView.this.listener);
        }
    }

    public void setSelectedPerson(IPEPerson person) {
        this.selectedPerson = person;
        // Unlike bind, this loads without checking the live data value; when no links are
        // returned, loadQuickLinks falls into its placeholder branch.
        if (menusModel != null) {
            loadQuickLinks(selectedPerson, userContext);
        }
    }
}
