/*
 * Binds a section header row in the feed. bind sets the title and paints the containing row with a
 * lightened, saturated form of the organization's bar tint color, or makes it transparent.
 * findViews must run before bind because both views are lateinit.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.personalizedcontent.PersonalizedContentSectionItem

/**
 * View holder implementation for a section header personalized card item
 * This isn't a card item, but this is being used as a BaseViewHolder for feed items in a recycler view.
 */
class PersonalizedContentSection : BaseViewHolder {

    //region View
    private lateinit var sectionTitle: MyChartTextView
    private lateinit var containerLayout: LinearLayout
    //endregion

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(baseFeedItem: BaseFeedItem) {
        super.bind(baseFeedItem)
        // Items that are not sections leave the title and the background as they were.
        if (baseFeedItem is PersonalizedContentSectionItem) {
            sectionTitle.text = baseFeedItem.title
            // The branded color is used only when the item asks for a background and the current
            // organization has a theme; otherwise it is null.
            val brandedColor = if (baseFeedItem.shouldApplyBackground()) {
                ContextProvider.getThemeForCurrentOrganization()?.getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR)
            } else {
                null
            }
            if (brandedColor != null) {
                // Blends the branded color with white at factor 0.1 and then saturates the result
                // by 1.5. The color goes on the container holder's itemView, not on this view.
                val mixedColor = ColorUtil.applyTransparency(brandedColor, Color.WHITE, 0.1f)
                getContainerViewHolder()?.itemView?.setBackgroundColor(ColorUtil.saturate(mixedColor, 1.5f))
            } else {
                // Clearing to transparent keeps a reused row from carrying a tint from an earlier
                // section.
                getContainerViewHolder()?.itemView?.setBackgroundColor(Color.TRANSPARENT)
            }

        }
    }

    /**
     * Finds the underlying views from the layout resource
     */
    override fun findViews() {
        sectionTitle = findViewById(R.id.wp_section_title)
        containerLayout = findViewById(R.id.wp_container_layout)
    }
}
