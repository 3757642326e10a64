/*
 * Binds a to-do overview entry in the home feed: the details view receives the whole item, the
 * card border switches between a fixed highlight color and its default, and then the title and the
 * bottom margin are applied. The child views are nullable fields filled by findViews, so each use
 * goes through a safe call, and a view that is missing is skipped rather than causing a failure.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.ui.MyChartCardView
import com.brivitra.patientengagement.core.utilities.UiUtils
import com.brivitra.patientengagement.homepage.HomepageDimens
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedToDoOverviewDetailsView
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ToDoOverviewFeedItem

internal class ToDoOverviewFeedCell : FeedCell {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    )

    private var todoOverviewDetails: FeedToDoOverviewDetailsView? = null
    private var todoOverviewCard: MyChartCardView? = null

    override fun findViews() {
        super.findViews()
        todoOverviewDetails = findViewById(R.id.wp_todo_overview_details)
        todoOverviewCard = findViewById(R.id.wp_todo_overview_card)
    }

    override fun bind(item: BaseFeedItem) {
        super.bind(item)
        if (item is ToDoOverviewFeedItem) {
            todoOverviewDetails?.setModel(item)
            val currentTheme = ContextProvider.getThemeForCurrentOrganization()

            // The highlight border is used only when the item has nothing but suggested tasks and
            // the current organization has a theme. In every other case the border is reset, which
            // also clears a highlight left by an earlier bind of a recycled cell.
            if (item.onlyHasSuggestedTasks() && currentTheme != null && context != null) {
                todoOverviewCard?.setBorderColor(Color.parseColor("#ef42a1"))
            } else {
                todoOverviewCard?.resetBorderColor()
            }

            // A null title leaves the display text as the base binding set it.
            item.getTitleDisplayText()?.let { displayTextControl.setSemiBoldText(it)}

            todoOverviewDetails?.setModel(item)

            // The bottom margin combines the shared feed cell margin with the extra bottom spacing
            // from HomepageDimens.
            val bottomMargin = HomepageDimens.feedCellMargin + HomepageDimens.feedCellBottomSpacing
            todoOverviewDetails?.let{
                UiUtils.setMargins(context, it, null, null, null, null, bottomMargin, null)
            }
        }
    }
}
