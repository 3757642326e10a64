/*
 * Shows a pregnancy hub invitation. After the base binding, a PregnancyHubAdFeedItem supplies a
 * semibold title and optional invitation text for a body label found in bindViews.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.PregnancyHubAdFeedItem

class PregnancyHubAdFeedCell : FeedCell {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    )

    private lateinit var bodyLabel: MyChartTextView

    override fun bind(item: BaseFeedItem) {
        super.bind(item)

        if (item !is PregnancyHubAdFeedItem) {
            return
        }
        displayTextControl?.setSemiBoldText(item.displayName)
        val hasInvitationText: Boolean =
            !StringUtils.isNullOrWhiteSpace(item.invitationText)
        // Null, empty or whitespace-only text, such as "  ", hides the label with GONE so it takes
        // no space. It also clears the text, so a reused cell shows nothing from an earlier item.
        if (hasInvitationText) {
            bodyLabel.visibility = View.VISIBLE
            bodyLabel.text = item.invitationText
        } else {
            bodyLabel.visibility = View.GONE
            bodyLabel.text = null
        }
    }

    override fun findViews() {
        super.findViews()
        // Must run before bind because bodyLabel is lateinit.
        bodyLabel = findViewById(R.id.wp_pregnancy_invitation_label)
    }
}
