package com.brivitra.patientengagement.homepage.content.viewholders.exploremore

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.homepage.FeatureSelectionListener
import com.brivitra.patientengagement.homepage.FeedImageHelper
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.content.webservice.exploremore.ExploreMoreItem

/**
 * One page of an explore-more group: the entry's icon, title and body and its link button. The
 * icon is loaded only when the feed row lends its image helper.
 */
class ExploreMoreGroupViewHolder(view: View) : ViewPagerFeedCell.ViewPagerViewHolder(view) {

    private val icon: ImageLoaderImageView = view.findViewById(R.id.wp_explore_more_icon)
    private val title: TextView = view.findViewById(R.id.wp_explore_more_title)
    private val body: TextView = view.findViewById(R.id.wp_explore_more_body)
    private val buttons: FeedActionButtonsControl = view.findViewById(R.id.wp_feed_buttons_control)

    fun bind(item: ViewPagerFeedCell.PagerItem, imageHelper: FeedImageHelper?, listener: FeatureSelectionListener) {
        val entry = item as? ExploreMoreItem ?: return
        title.text = entry.titleDisplayText
        body.text = entry.bodyDisplayText
        if (imageHelper != null) {
            icon.setImage(FeedImageHelper.getImageDataSource(itemView.context, entry.iconKey), null, null, null, null)
        }
        buttons.bindActions(entry, null, null, listener, entry)
    }
}
