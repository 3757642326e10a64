/*
 * Binds a promoted care journey card on top of PromotedFeedCell. bind fills in the journey
 * details, the semi-bold display name and the swoop glyph color from a CareJourneyFeedItem.
 * findViews adds the two care journey views to the views that the base class finds.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.util.SwoopColorMapper
import com.brivitra.patientengagement.homepage.content.views.FeedCareJourneyDetailsView
import com.brivitra.patientengagement.homepage.content.views.FeedCareJourneyPacketDetailsView
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.CareJourneyFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem

class PromotedCareJourneyFeedCell : PromotedFeedCell {
    override fun bind(item: BaseFeedItem) {
        // Other item types return before super.bind, so the view keeps whatever it showed before.
        if (item !is CareJourneyFeedItem) return
        super.bind(item)
        feedItem = item
        careJourneyDetails.setJourneyDetails(item.subheader, item.sizeComparisonDisplayText, item.wrapUpText)

        _displayTextControl.setSemiBoldText(item.displayName)
        // In the large font layout both care journey views are centered; other layouts leave their
        // gravity unchanged.
        if(UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT) {
            careJourneyPacketDetails.gravity = Gravity.CENTER
            careJourneyDetails.center()
        }

        // Set color for Swoop glyph
        val crestColor = SwoopColorMapper.colorForSwoopClass(item.swoopClass)
        // The item's swoop class is mapped to a color that tints the container's background
        // drawable.
        _swoopContainer.background.setTint(crestColor)
    }

    override fun findViews() {
        // The base class lookup runs first, so its views are ready along with these two.
        super.findViews()
        careJourneyDetails = findViewById<FeedCareJourneyDetailsView>(R.id.wp_care_journey_details)
        careJourneyPacketDetails = findViewById(R.id.wp_care_journey_packet_details)
    }

    //region View
    private lateinit var careJourneyDetails: FeedCareJourneyDetailsView
    private lateinit var careJourneyPacketDetails: FeedCareJourneyPacketDetailsView
    //endregion

    private var feedItem: FeedItem? = null

    //region Constructors
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    //endregion
}
