/*
 * Binds a video visit entry in the home feed: the visit type becomes the semibold title, the visit
 * details go to a details control, and a watermark is shown or hidden for each item. Both child
 * views are found in findViews, which must run before binding.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedVisitDetailsControl
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.VideoVisitFeedItem

internal class VideoVisitFeedCell : FeedCell {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var visitDetails: FeedVisitDetailsControl? = null
    private var watermark: ImageView? = null

    override fun findViews() {
        super.findViews()
        visitDetails = findViewById(R.id.wp_hmp_visit_display)
        watermark = findViewById(R.id.wp_watermark)
    }

    override fun bind(item: BaseFeedItem) {
        super.bind(item)
        if (item is VideoVisitFeedItem) {
            displayTextControl.setSemiBoldText(item.visitTypeDisplayText)
            // The non-null assertions throw if findViews has not assigned these views before
            // bindItem runs.
            visitDetails!!.setVisitDetails(item.visitDetails)
            // Visibility is set in both branches, so a recycled cell does not keep the watermark
            // from a previous item.
            if (item.shouldShowWatermark()) {
                watermark!!.visibility = View.VISIBLE
            } else {
                watermark!!.visibility = View.GONE
            }
        }
    }
}
