/*
 * Shows a care journey's subheader packets and two optional text lines, hiding each part that has
 * nothing to show. Child views are looked up on the first setJourneyDetails call, which then hands
 * the subheader list to the nested FeedCareJourneyPacketDetailsView. center aligns both this view
 * and that nested view, so it only has an effect after setJourneyDetails has bound the children.
 */
package com.brivitra.patientengagement.homepage.content.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.ListUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.CareJourneyHeaderPacket

/**
 * Custom view for displaying the details of a care journey item in the feed.
 */
internal class FeedCareJourneyDetailsView : LinearLayout {

    private var packetDetails: FeedCareJourneyPacketDetailsView? = null
    private var fruitLabel: MyChartTextView? = null
    private var wrapUpLabel: MyChartTextView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Bind local view properties to their corresponding views.
     */
    private fun bindViews() {
        packetDetails = findViewById(R.id.wp_care_journey_packet_details)
        fruitLabel = findViewById(R.id.wp_care_journey_fruit_label)
        wrapUpLabel = findViewById(R.id.wp_care_journey_wrapup_label)
    }

    /**
     * Bind the supplied model of values to the view.
     */
    fun setJourneyDetails(subheader: List<CareJourneyHeaderPacket?>?, fruitText: String?, wrapUpText: String?) {
        // Lookup happens on first use rather than in a constructor, so the inflated children must
        // already be attached by then; if lookup finds nothing it is tried again on the next call.
        if (packetDetails == null) bindViews()

        // If any of the three children is missing, the call does nothing and leaves the previous
        // content in place.
        if (packetDetails == null || fruitLabel == null || wrapUpLabel == null) return

        // Null and empty lists both hide the packet view, so setSubheaders is only called from
        // here with at least one item.
        if (ListUtil.isNullOrEmpty(subheader)) {
            packetDetails?.visibility = View.GONE
        } else {
            packetDetails?.visibility = View.VISIBLE
            packetDetails?.setSubheaders(subheader)
        }

        // Whitespace-only text counts as absent; the text is cleared as well as hidden so no
        // earlier value stays behind.
        if (StringUtils.isNullOrWhiteSpace(fruitText)) {
            fruitLabel?.text = null
            fruitLabel?.visibility = View.GONE
        } else {
            fruitLabel?.text = fruitText
            // The font ramp is set again every time the label is shown, not once at bind time.
            fruitLabel?.setFontRamp(FontRamp.Subtle)
            fruitLabel?.visibility = View.VISIBLE
        }

        if (StringUtils.isNullOrWhiteSpace(wrapUpText)) {
            wrapUpLabel?.text = null
            wrapUpLabel?.visibility = View.GONE
        } else {
            wrapUpLabel?.text = wrapUpText
            wrapUpLabel?.setFontRamp(FontRamp.Subtle)
            wrapUpLabel?.visibility = View.VISIBLE
        }
    }

    /**
     * Centers the text in the details view.
     */
    fun center() {
        // Before setJourneyDetails has bound the children, every field is null and this call
        // changes nothing.
        packetDetails?.center()

        fruitLabel?.textAlignment = View.TEXT_ALIGNMENT_CENTER
        wrapUpLabel?.textAlignment = View.TEXT_ALIGNMENT_CENTER
    }
}
