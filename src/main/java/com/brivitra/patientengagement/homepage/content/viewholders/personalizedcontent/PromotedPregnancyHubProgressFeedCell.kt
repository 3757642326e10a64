/*
 * Shows a promoted feed card for a PregnancyHubProgressFeedItem. The card has a care-journey
 * details block built from the subheader and the size-comparison text, a semibold title and a
 * tinted swoop. findViews resolves the two care-journey views on top of the base class's views,
 * and bind must come after it.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.util.SwoopColorHelper
import com.brivitra.patientengagement.homepage.content.views.FeedCareJourneyDetailsView
import com.brivitra.patientengagement.homepage.content.views.FeedCareJourneyPacketDetailsView
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.PregnancyHubProgressFeedItem

/**
 * A FeedItemCell for pregnancy hub progress feed items
 */
class PromotedPregnancyHubProgressFeedCell : PromotedFeedCell {

    private var feedItem: FeedItem? = null
    private lateinit var _careJourneyDetails: FeedCareJourneyDetailsView
    private lateinit var _careJourneyPacketDetails: FeedCareJourneyPacketDetailsView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(item: BaseFeedItem) {
        // Other item types return before super.bind, so the cell keeps whatever it showed before.
        if (item !is PregnancyHubProgressFeedItem) {
            return
        }

        super.bind(item)
        this.feedItem = item as FeedItem

        // The third argument is passed as null, so the details view gets only the subheader and
        // the size-comparison text.
        _careJourneyDetails.setJourneyDetails(item.subheader, item.sizeComparisonDisplayText, null)
        _displayTextControl.setSemiBoldText(item.displayName)

        // In large-font layout mode both the packet details and the journey details are centred;
        // no other mode changes their alignment here.
        if (UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT) {
            _careJourneyPacketDetails.setGravity(Gravity.CENTER)
            _careJourneyDetails.center()
        }

        // The swoop tint is looked up from the item's swoopClass.
        _swoopContainer.background.setTint(SwoopColorHelper.getSwoopColor(item.swoopClass))
    }

    override fun findViews() {
        super.findViews()
        _careJourneyDetails = findViewById(R.id.wp_care_journey_details)
        _careJourneyPacketDetails = findViewById(R.id.wp_care_journey_packet_details)
    }
}
