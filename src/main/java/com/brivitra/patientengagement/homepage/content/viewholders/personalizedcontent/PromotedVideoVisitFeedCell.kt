/*
 * Renders a promoted video-visit card on the home feed, using a compact layout in large-font mode.
 * bindViews fetches the visit details view and the top-right icon after the base lookup, and
 * bindItem fills them from a VideoVisitFeedItem. The cell treats every item as telehealth, always
 * tints the swoop Emerald, and supplies its own status text for visits that pass the instIso
 * check.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedVisitDetailsControl
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.VideoVisitFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.VisitDisplayDetails

class PromotedVideoVisitFeedCell : BaseFeedCell {

    /**
     * Set in bindViews; bindItem dereferences it with !!, so every layout this cell uses must
     * contain wp_hmp_feed_promoted_visit_display.
     */
    private var visitDetailsControl: FeedVisitDetailsControl? = null

    override fun getLayoutResId(): Int {
        return when (UiUtil.getUIContentLayoutMode()) {
            UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT -> R.layout.wp_hmp_feed_promoted_video_visit_compact
            else -> R.layout.wp_hmp_feed_promoted_video_visit
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun bindViews() {
        super.bindViews()

        visitDetailsControl = findViewById(R.id.wp_hmp_feed_promoted_visit_display)
        _topRightIcon = findViewById(R.id.wp_feed_top_right)
    }

    override fun bindItem(item: BaseFeedItem) {
        super.bindItem(item)

        // Any other item type stops here, after the base binding has already run.
        val videoVisitFeedItem = item as? VideoVisitFeedItem ?: return

        _displayTextControl.setSemiBoldText(videoVisitFeedItem.visitTypeDisplayText)

        _displayTextControl.bindFeedItemIcon(videoVisitFeedItem, _topRightIcon)

        visitDetailsControl!!.setVisitDetails(videoVisitFeedItem.visitDetails)
        // Video visits always get the Emerald swoop, which matches isTelehealthVisit returning
        // true for every item.
        _swoopContainer.background.setTint(ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Emerald))
        bindFeedItem(item as FeedItem)
    }

    override fun extractVisitDetails(item: BaseFeedItem): VisitDisplayDetails? {
        return (item as? VideoVisitFeedItem)?.visitDetails
    }

    /**
     * Yields text only when instIso is non-null and non-empty. An in-progress
     * visit then gets the ready-to-join string and any other visit gets the starting-soon string;
     * every other case returns null.
     */
    override fun getStatusText(details: VisitDisplayDetails): String? {
        details.let {
            if (it.instIso != null && "" != it.instIso) {
                return if (it.isInProgress) {
                    context.resources.getString(R.string.wp_home_odvv_ready_to_join_display_text)
                } else {
                    context.resources.getString(R.string.wp_home_visit_starting_soon_display_text)
                }
            }
        }
        return null
    }

    override fun isTelehealthVisit(item: BaseFeedItem): Boolean {
        return true
    }

}
