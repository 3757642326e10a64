/*
 * Shows a pregnancy progress entry in the home feed: after the base cell binds the shared content,
 * this cell fills a care journey details view with the item's subheader and size comparison text
 * and sets that view's bottom margin. findViews must run before bindItem, because the details view
 * is a lateinit field that is assigned only there.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.utilities.UiUtils
import com.brivitra.patientengagement.homepage.HomepageDimens
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedCareJourneyDetailsView
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.PregnancyHubProgressFeedItem

internal class PregnancyHubProgressFeedCell : FeedCell {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private lateinit var careJourneyDetails: FeedCareJourneyDetailsView

    override fun findViews() {
        super.findViews()
        careJourneyDetails = findViewById(R.id.wp_care_journey_details)
    }

    override fun bind(item: BaseFeedItem) {
        super.bind(item)

        (item as? PregnancyHubProgressFeedItem)?.let {
            // Items of any other type fail the safe cast, so the cell keeps only what the base
            // binding set.
            displayTextControl?.setSemiBoldText(it.displayName)
            // The third argument is always null here, so only the subheader and the size
            // comparison text are supplied.
            careJourneyDetails.setJourneyDetails(it.subheader, it.sizeComparisonDisplayText, null)
            // The bottom margin is the shared feed cell margin plus the extra bottom spacing, both
            // read from HomepageDimens.
            val bottomMargin = HomepageDimens.feedCellMargin + HomepageDimens.feedCellBottomSpacing
            UiUtils.setMargins(context, careJourneyDetails, null, null, null, null, bottomMargin, null)
        }
    }
}
