package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedToDoOverviewDetailsView
import com.brivitra.patientengagement.homepage.content.views.FeedToDoOverviewTaskDetailsView
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ToDoOverviewFeedItem

class PromotedToDoOverviewFeedCell : PromotedFeedCell {

    private lateinit var _toDoOverviewDetails: FeedToDoOverviewDetailsView
    private lateinit var _toDoOverviewTaskDetails: FeedToDoOverviewTaskDetailsView
    private lateinit var _bodyDisplayText: MyChartTextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(item: BaseFeedItem) {
        super.bind(item)

        if (item !is ToDoOverviewFeedItem) {
            return
        }

        _toDoOverviewDetails.setModel(item)
        _displayTextControl.setSemiBoldText(item.titleDisplayText)

        // In large-font layout mode, the overview details, the body text and the task details are
        // all centred together.
        if (UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT) {
            _toDoOverviewDetails.gravity = Gravity.CENTER
            _bodyDisplayText.textAlignment = View.TEXT_ALIGNMENT_CENTER

            _toDoOverviewTaskDetails.gravity = Gravity.CENTER
        }

        if (item.onlyHasSuggestedTasks()) {
            val org = ContextProvider.getThemeForCurrentOrganization()
            val context = context
            // The border colour changes only when a theme exists for the current organization and
            // a context is present; otherwise the border is left as it was.
            if (org != null && context != null) {
                _cardView?.setBorderColor(Color.parseColor("#ef42a1"))
            }

            val swoopBackgroundTintColor = ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Flamingo)
            _swoopContainer.background.setTint(swoopBackgroundTintColor)
        } else {
            val swoopBackgroundTintColor = ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Emerald)
            _swoopContainer.background.setTint(swoopBackgroundTintColor)

            // Resetting the border keeps a recycled cell from carrying the suggested-only border
            // onto an item with other tasks.
            _cardView?.resetBorderColor()
        }
    }

    override fun findViews() {
        super.findViews()
        _toDoOverviewDetails = findViewById(R.id.wp_todo_overview_details)
        _toDoOverviewTaskDetails = findViewById(R.id.wp_todo_overview_task_details)
        _bodyDisplayText = findViewById(R.id.wp_body_display_text)
    }
}
