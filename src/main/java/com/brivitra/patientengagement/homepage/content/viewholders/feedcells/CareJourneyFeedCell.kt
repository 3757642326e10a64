/*
 * Shows a care journey entry in the feed. After the base cell binds, a CareJourneyFeedItem
 * supplies a semibold title and three detail strings to a details view, and that view is then
 * indented past the feed icon. The details view is looked up in bindViews, which must run before
 * bind because the field is lateinit.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.utilities.UiUtils
import com.brivitra.patientengagement.homepage.HomepageDimens
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedCareJourneyDetailsView
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.CareJourneyFeedItem

class CareJourneyFeedCell : FeedCell {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    )

    private lateinit var careJourneyDetails: FeedCareJourneyDetailsView

    override fun bind(item: BaseFeedItem) {
        super.bind(item)

        if (item is CareJourneyFeedItem) {
            displayTextControl?.setSemiBoldText(item.displayName)
            careJourneyDetails.setJourneyDetails(
                item.subheader,
                item.sizeComparisonDisplayText,
                item.wrapUpText
            )

            // The start indent is the icon width plus the gap after the icon. This lines the
            // details column up with the text beside the icon rather than under the icon itself.
            val careJourneyDetailsMarginStart = HomepageDimens.feedIconSize + HomepageDimens.feedIconMarginEnd
            UiUtils.setMargins(
                context,
                careJourneyDetails,
                null,
                null,
                null,
                null,
                careJourneyDetailsMarginStart,
                null
            )
        }
    }

    override fun findViews() {
        super.findViews()
        careJourneyDetails = findViewById(R.id.wp_care_journey_details)
    }
}
