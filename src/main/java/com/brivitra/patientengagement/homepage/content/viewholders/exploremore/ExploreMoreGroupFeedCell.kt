/*
 * Feed cell that shows an explore-more group as a set of paged child items with a header icon and
 * header text. The ViewPagerFeedCell base asks it for the item layout, view holders, child count
 * and child items. It answers each request by casting the BaseFeedItem to ExploreMoreGroupItem, so
 * any other item type throws ClassCastException. Bound view holders get the cell itself as their
 * feature-selection listener, and the cell forwards every open request to the listener of its
 * container view holder.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.exploremore

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.LayoutRes
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.homepage.FeatureSelectionListener
import com.brivitra.patientengagement.homepage.FeedImageHelper
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.exploremore.ExploreMoreGroupItem
import com.brivitra.patientengagement.homepage.menu.MenuFeature

class ExploreMoreGroupFeedCell: ViewPagerFeedCell, FeatureSelectionListener {

    // region Constructors
    constructor(context: Context): super(context)

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet)

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr)
    // endregion

    @LayoutRes
    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_explore_more_item
    }

    // region ViewPagerFeedCell Abstraction Implementation
    override fun createViewHolder(view: View) = ExploreMoreGroupViewHolder(view)

    /**
     * The cast assumes the holder was made by createViewHolder; the image helper passed on is null
     * while there is no container view holder.
     */
    override fun bindItem(viewHolder: ViewPagerFeedCell.ViewPagerViewHolder, item: ViewPagerFeedCell.PagerItem) {
        (viewHolder as ExploreMoreGroupViewHolder).bind(item, containerViewHolder?.imageHelper, this)
    }
    // endregion

    // region Feed Cell Load Implementation
    override fun getImageDataSource(item: BaseFeedItem?): IImageDataSource {
        // The icon comes from the group's header icon key; a null item fails the non-null cast and
        // throws.
        return (item as ExploreMoreGroupItem).let { exploreMoreGroupItem ->
            FeedImageHelper.getImageDataSourceFromImageDescriptor(
                context,
                exploreMoreGroupItem.headerIconKey
            )
        }
    }

    override fun getTitle(item: BaseFeedItem?): String = (item as ExploreMoreGroupItem).getHeaderDisplayText()
    // endregion

    // region ViewPager Feed Cell Abstraction Implementation
    override fun getItemCount(item: BaseFeedItem?) = (item as ExploreMoreGroupItem).exploreMoreItems.size

    /**
     * Count and items read the same list, so the number of pages always matches the children
     * handed to the pager.
     */
    override fun getPagerItems(item: BaseFeedItem?) = (item as ExploreMoreGroupItem).exploreMoreItems
    // endregion

    // region Feature Selection Redirection Implementation
    override fun onMenuFeature(context: Context?, person: IPEPerson?, feature: MenuFeature?) = containerViewHolder!!.featureSelectionListener.onMenuFeature(context, person, feature)

    /**
     * Both open methods use !!, so they throw NullPointerException if called while the cell has no
     * container view holder.
     */
    override fun onLinkClick(context: Context?, person: IPEPerson?, link: String?, orgId: String?) = containerViewHolder!!.featureSelectionListener.onLinkClick(context, person, link, orgId)
    // endregion
}
