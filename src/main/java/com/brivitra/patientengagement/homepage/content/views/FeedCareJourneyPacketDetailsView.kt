/*
 * Fills up to three fixed subheader slots from a list of header packets, showing one slot per item
 * and hiding the rest. Child views are looked up on the first setSubheaders call. Each shown
 * slot's label gets its text from setSubheader, which merges a packet's label and details. center
 * sets the slot container's gravity and aligns the three labels; it has no effect until the
 * children are bound.
 */
package com.brivitra.patientengagement.homepage.content.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.CareJourneyHeaderPacket

/**
 * Custom view for displaying the subheaders of a care journey details view.
 */
internal class FeedCareJourneyPacketDetailsView : LinearLayout {

    private var subheadersControl: LinearLayout? = null
    private var subheaderAContainer: LinearLayout? = null
    private var subheaderBContainer: LinearLayout? = null
    private var subheaderCContainer: LinearLayout? = null
    private var subheaderALabel: MyChartTextView? = null
    private var subheaderBLabel: MyChartTextView? = null
    private var subheaderCLabel: MyChartTextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Bind local view properties to their corresponding views.
     */
    private fun bindViews() {
        subheadersControl = findViewById(R.id.wp_subheaders_control)
        subheaderAContainer = findViewById(R.id.wp_subheader_a_container)
        subheaderBContainer = findViewById(R.id.wp_subheader_b_container)
        subheaderCContainer = findViewById(R.id.wp_subheader_c_container)
        subheaderALabel = findViewById(R.id.wp_subheader_a_label)
        subheaderBLabel = findViewById(R.id.wp_subheader_b_label)
        subheaderCLabel = findViewById(R.id.wp_subheader_c_label)
    }

    /**
     * Update the supplied subheader model values on this view.
     * @param subHeaders The subheader details to display. Any subheaders exceeding 3 items will NOT be included.
     */
    fun setSubheaders(subHeaders: List<CareJourneyHeaderPacket?>?) {
        // Only the first container is used to tell whether lookup has run; the other slots are
        // assumed to come from the same layout.
        if (subheaderAContainer == null) bindViews()
        // If the first slot cannot be found, nothing is updated and lookup is tried again on the
        // next call.
        if (subheaderAContainer == null) return

        val containers = listOf(subheaderAContainer, subheaderBContainer, subheaderCContainer)
        val subheaderLabels = listOf(subheaderALabel, subheaderBLabel, subheaderCLabel)
        // Items beyond the three slots are dropped: 5 items give 3, 2 items give 2, and a null
        // list gives 0.
        val containerCount = subHeaders?.size?.coerceAtMost(containers.size) ?: 0

        // Every slot is visited on each call, so slots shown for a longer earlier list are hidden
        // again; with a count of 2, A and B are shown and C is gone.
        repeat(containers.size) { i ->
            val hasData = i < containerCount
            containers[i]?.visibility = if (hasData) View.VISIBLE else View.GONE
            // A null packet inside the range still shows its slot, and setSubheader then gives the
            // label null text.
            if (hasData) setSubheader(subHeaders?.get(i), subheaderLabels[i])
        }
    }

    /**
     * Centers the text in the details view.
     */
    fun center() {
        subheadersControl?.gravity = Gravity.CENTER

        subheaderALabel?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        subheaderBLabel?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        subheaderCLabel?.textAlignment = View.TEXT_ALIGNMENT_CENTER
    }

    /**
     * Binds the supplied details and/or label to the given label view.
     */
    private fun setSubheader(packet: CareJourneyHeaderPacket?, labelView: MyChartTextView?) {
        // Three cases: a blank label shows the details alone, which may be null; a label with
        // non-blank details uses the formatted string; a label without details shows only the
        // label.
        val label = packet?.label
        val details = packet?.details

        when {
            StringUtils.isNullOrWhiteSpace(label) -> labelView?.text = details
            // The string resource receives the label first and the details second as its format
            // arguments.
            !StringUtils.isNullOrWhiteSpace(details) -> labelView?.text = context.getString(R.string.wp_home_feed_care_journey_subheader_text_with_label, label, details)
            else -> labelView?.text = label
        }
    }
}
