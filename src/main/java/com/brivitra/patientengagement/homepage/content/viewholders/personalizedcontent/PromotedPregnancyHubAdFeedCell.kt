/*
 * Shows a promoted feed card for a PregnancyHubAdFeedItem, with a semibold title, an optional
 * invitation body and a tinted swoop. findViews adds the body label to the views the base class
 * resolves, and bind fills them.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.util.SwoopColorHelper
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.PregnancyHubAdFeedItem

/**
 * A FeedItemCell for pregnancy hub ad feed items
 */
class PromotedPregnancyHubAdFeedCell : PromotedFeedCell {

    private var feedItem: FeedItem? = null
    private lateinit var bodyLabel: MyChartTextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(item: BaseFeedItem) {
        // The type check comes before super.bind, so any other item leaves the cell entirely as it
        // was.
        if (item !is PregnancyHubAdFeedItem) {
            return
        }

        super.bind(item)
        this.feedItem = item as FeedItem

        _displayTextControl.setSemiBoldText(item.displayName)
        // A null, empty or whitespace-only invitation hides the label and clears its text, so a
        // recycled cell shows no stale body.
        if (!StringUtils.isNullOrWhiteSpace(item.invitationText)) {
            bodyLabel.visibility = View.VISIBLE
            bodyLabel.text = item.invitationText
        } else {
            bodyLabel.visibility = View.GONE
            bodyLabel.text = null
        }

        // Centring is applied only in large-font layout mode.
        if (UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT) {
            bodyLabel.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }

        // The swoop colour comes from the item's swoopClass through SwoopColorHelper.
        _swoopContainer.background.setTint(SwoopColorHelper.getSwoopColor(item.swoopClass))
    }

    override fun findViews() {
        super.findViews()
        bodyLabel = findViewById(R.id.wp_pregnancy_invitation_label)
    }
}
