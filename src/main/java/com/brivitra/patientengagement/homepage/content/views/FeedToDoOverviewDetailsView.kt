/*
 * The to-do overview block of a feed card: it hands the overview item to the task rows inside it
 * (a FeedToDoOverviewTaskDetailsView), which show the changes, suggested, leading and remaining
 * tasks.
 */
package com.brivitra.patientengagement.homepage.content.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ToDoOverviewFeedItem

internal class FeedToDoOverviewDetailsView : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setModel(model: ToDoOverviewFeedItem?) {
        findViewById<FeedToDoOverviewTaskDetailsView>(R.id.wp_todo_overview_task_details)?.setModel(model)
    }
}
