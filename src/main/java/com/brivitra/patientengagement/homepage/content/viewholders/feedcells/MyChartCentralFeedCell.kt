/*
 * Shows a MyChartCentralFeedItem by copying its header and summary text into two text views
 * located in bindViews.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.MyChartCentralFeedItem

class MyChartCentralFeedCell : FeedCell {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs:Int) : super(context, attrs, defStyleAttrs)

    private lateinit var _headerText: MyChartTextView
    private lateinit var _summaryText: MyChartTextView

    /**
     * The base binding always runs first. For any item that is not a MyChartCentralFeedItem, only
     * that base binding happens, and the two text views keep their previous contents.
     */
    override fun bind(item: BaseFeedItem) {
        super.bind(item)

        if (item !is MyChartCentralFeedItem) {
            return
        }

        _headerText.text = item.headerText
        _summaryText.text = item.summaryText
    }

    /**
     * Must run before bind, since both fields are lateinit and bind writes to them.
     */
    override fun findViews() {
        super.findViews()
        _headerText = findViewById(R.id.wp_feed_mychart_central_header_text)
        _summaryText = findViewById(R.id.wp_feed_mychart_central_summary_text)
    }
}
