/*
 * Shows a to-do summary as up to five text rows, each hidden when its text is blank, plus icons on
 * the primary and secondary rows chosen from integer task types. setModel binds the children on
 * first use, fills every row through setTaskRow, then indents the four rows below the changes row
 * only when that row has text, and lastly sets the icons through setTaskIcon. A null model leaves
 * the view unchanged.
 */
package com.brivitra.patientengagement.homepage.content.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ToDoOverviewFeedItem

/**
 * Custom view for displaying the details of a to-do overview item in the feed
 */
internal class FeedToDoOverviewTaskDetailsView : LinearLayout {

    private var changesContainer: LinearLayout? = null
    private var suggestedTasksContainer: LinearLayout? = null
    private var primaryTasksContainer: LinearLayout? = null
    private var secondaryTasksContainer: LinearLayout? = null
    private var remainingTasksContainer: LinearLayout? = null
    private var changesLabel: MyChartTextView? = null
    private var suggestedTasksLabel: MyChartTextView? = null
    private var primaryTasksLabel: MyChartTextView? = null
    private var secondaryTasksLabel: MyChartTextView? = null
    private var remainingTasksLabel: MyChartTextView? = null
    private var primaryTasksIcon: ImageView? = null
    private var secondaryTasksIcon: ImageView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Bind local view properties to their corresponding views.
     */
    private fun bindViews() {
        changesContainer = findViewById(R.id.wp_changes_container)
        suggestedTasksContainer = findViewById(R.id.wp_suggested_tasks_container)
        primaryTasksContainer = findViewById(R.id.wp_primary_tasks_container)
        secondaryTasksContainer = findViewById(R.id.wp_secondary_tasks_container)
        remainingTasksContainer = findViewById(R.id.wp_remaining_tasks_container)
        changesLabel = findViewById(R.id.wp_changes_label)
        suggestedTasksLabel = findViewById(R.id.wp_suggested_tasks_label)
        primaryTasksLabel = findViewById(R.id.wp_primary_tasks_label)
        secondaryTasksLabel = findViewById(R.id.wp_secondary_tasks_label)
        remainingTasksLabel = findViewById(R.id.wp_remaining_tasks_label)
        primaryTasksIcon = findViewById(R.id.wp_primary_tasks_icon)
        secondaryTasksIcon = findViewById(R.id.wp_secondary_tasks_icon)
    }

    /**
     * Bind the supplied model of values to the view.
     */
    fun setModel(model: ToDoOverviewFeedItem?) {
        // A null model returns before any lookup, so existing rows keep their earlier content.
        if (model == null) return

        // Lookup runs only while the changes container is still null, so a layout without that
        // container is searched again on every call.
        if (changesContainer == null) bindViews()

        setTaskRow(model.totalChanges, changesContainer, changesLabel)
        setTaskRow(model.totalSuggestedTasks, suggestedTasksContainer, suggestedTasksLabel)
        setTaskRow(model.primaryTaskDisplayText, primaryTasksContainer, primaryTasksLabel)
        setTaskRow(model.secondaryTaskDisplayText, secondaryTasksContainer, secondaryTasksLabel)
        // Rows are filled in display order; each call shows or hides its own container on its own,
        // so any mix of rows can be visible.
        setTaskRow(model.totalRemainingTasks, remainingTasksContainer, remainingTasksLabel)

        // The changes row is left out because the indent is measured against it.
        val rows = listOf(suggestedTasksContainer, primaryTasksContainer, secondaryTasksContainer, remainingTasksContainer)
        // The indent is 8 dp turned into pixels and truncated: a density of 2.0 gives 16 px and
        // 1.5 gives 12 px. When there is no changes text the padding is reset to 0, which undoes
        // an indent from an earlier model.
        val startPaddingPx = if (StringUtils.isNullOrWhiteSpace(model.totalChanges)) 0 else (8 * resources.displayMetrics.density).toInt()
        rows.forEach {
            if (it != null) {
                // Only the start padding changes; top, end and bottom keep their current values.
                it.setPaddingRelative(startPaddingPx, it.paddingTop, it.paddingEnd, it.paddingBottom)
            }
        }

        // Both icons are updated only when primary text is present; otherwise they keep whatever
        // they showed before.
        if (!StringUtils.isNullOrWhiteSpace(model.primaryTaskDisplayText)) {
            // A null task type becomes 0, which matches no listed case and so gets the default
            // to-do drawable.
            setTaskIcon(model.primaryTaskType ?: 0, primaryTasksIcon)
            setTaskIcon(model.secondaryTaskType ?: 0, secondaryTasksIcon)
        }
    }

    /**
     * Updates the given row with the corresponding text, showing or hiding the row as appropriate.
     */
    private fun setTaskRow(displayText: String?, container: LinearLayout?, label: MyChartTextView?) {
        // Only visibility changes on the blank path, so the label keeps its old text while its row
        // is hidden.
        if (StringUtils.isNullOrWhiteSpace(displayText)) {
            container?.visibility = View.GONE
        } else {
            container?.visibility = View.VISIBLE
            label?.text = displayText
        }
    }

    /**
     * Sets the icon for the associated task type to the given icon view.
     */
    private fun setTaskIcon(taskType: Int, imageView: ImageView?) {
        // Only the listed values get their own drawable; any other value, including 0, falls back
        // to the to-do drawable.
        val drawableResId = when (taskType) {
            1 -> R.drawable.menu_medications
            5 -> R.drawable.menu_healthtracker
            6 -> R.drawable.menu_education
            22 -> R.drawable.menu_questionnaires
            23 -> R.drawable.menu_scheduleappointment
            else -> R.drawable.menu_todo
        }

        // The drawable is loaded through ContextCompat with this view's context, so it is resolved
        // against that context's theme and resources.
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        imageView?.setImageDrawable(drawable)
    }
}
