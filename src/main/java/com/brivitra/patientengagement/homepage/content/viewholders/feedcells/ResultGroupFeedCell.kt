/*
 * Binds a result group entry in the home feed: a title, an optional details line, an optional
 * new-comment chip tinted from the organization's theme, and an optional watermark. findViews
 * caches the four child views in lateinit fields, so it must run before bindItem. Each binding
 * sets visibility in both directions, so a recycled cell never keeps state from the previous item.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ResultGroupFeedItem

internal class ResultGroupFeedCell : FeedCell {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private lateinit var _resultGroupText: MyChartTextView
    private lateinit var _waterMark: ImageView
    private lateinit var _chipHolder: FrameLayout
    private lateinit var _chipText: MyChartTextView

    override fun bind(item: BaseFeedItem) {
        super.bind(item)
        // Items of other types are ignored here, which leaves only what the base binding set.
        if (item is ResultGroupFeedItem) {
            displayTextControl.setSemiBoldText(item.getTitleDisplayText())

            // When the details text is null, blank or whitespace-only, its text is cleared and the
            // line is set to GONE, so it takes no layout space.
            val noResultGroupText = StringUtils.isNullOrWhiteSpace(item.resultGroupDetailsText)
            if (noResultGroupText) {
                _resultGroupText.text =  null
                _resultGroupText.visibility = View.GONE
            } else {
                _resultGroupText.text = item.resultGroupDetailsText
                _resultGroupText.visibility = View.VISIBLE
            }
            // The chip is tinted every time it is shown, after its text is set, so the theme is
            // read at bind time.
            if (item.shouldShowNewCommentText()) {
                _chipHolder.visibility = View.VISIBLE
                _chipText.text = item.newCommentText
                applyChipColor()
            } else {
                _chipHolder.visibility = View.GONE
            }

            if (item.shouldShowWatermark()) {
                _waterMark.visibility = View.VISIBLE
            } else {
                _waterMark.visibility = View.GONE
            }
        }
    }

    // Tints the chip background with the current organization's informational background color
    private fun applyChipColor() {
        // If the current organization has no theme, the chip keeps its existing background color.
        val currentTheme = ContextProvider.getThemeForCurrentOrganization() ?: return
        val drawable = _chipHolder.background
        // Only a GradientDrawable background is recolored, and any other background type is left
        // unchanged.
        if (drawable is GradientDrawable) {
            drawable.setColor(currentTheme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR))
        }
    }

    override fun findViews() {
        super.findViews()
        _resultGroupText = findViewById(R.id.wp_hmp_feed_result_group_text)
        _waterMark = findViewById(R.id.wp_watermark)
        _chipHolder = findViewById(R.id.wp_hmp_feed_result_group_chip)
        _chipText = findViewById(R.id.wp_hmp_feed_result_group_chip_text)
    }
}
