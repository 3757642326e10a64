package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.MyChartNowFeedItem

/**
 * The details shared by the current-visit cards: where the visit takes place (location and
 * department), each line hidden when blank. The row that holds the card is announced with them.
 */
class MyChartNowDetailsViewFeedCell : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bind(item: MyChartNowFeedItem, containerView: View?) {
        setLine(R.id.wp_feed_mychart_now_location, item.locationName)
        setLine(R.id.wp_feed_mychart_now_department, item.departmentName)
        val place = listOf(item.locationName, item.departmentName).filter { !StringUtils.isNullOrWhiteSpace(it) }
        containerView?.contentDescription = listOfNotNull(item.encounterReasonDisplayText)
            .plus(place).joinToString(", ")
    }

    private fun setLine(id: Int, text: String?) {
        val view = findViewById<TextView>(id) ?: return
        view.text = text
        view.visibility = if (StringUtils.isNullOrWhiteSpace(text)) View.GONE else View.VISIBLE
    }
}
