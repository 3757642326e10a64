/*
 * Binds one row of a to-do list in a RecyclerView, covering appointments, health advisories, task
 * instances, medication groups and buckets, future items, and date headers and labels. The
 * constructor looks up only the child views that the given cell layout contains, so many view
 * fields stay null and the helpers null-check before touching them. bind() first resets colors,
 * visibility and click state left over from the row's previous item, then dispatches on the item's
 * runtime class to a type-specific binder. The binders share helpers for the text lines, the
 * time-of-day icon, the status row, the watermark and the action buttons, and several of these
 * helpers must run in a fixed order because later ones override what earlier ones set. Clicks on
 * the row or its buttons come back through onClick, which maps the clicked view's id to an
 * ActionListener callback carrying the adapter position.
 */
package com.brivitra.patientengagement.todo.cells;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.MutableInt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment2;
import com.brivitra.patientengagement.todo.models.CellState;
import com.brivitra.patientengagement.todo.models.FutureItem;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;
import com.brivitra.patientengagement.todo.models.PersonalizedGroup;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TaskDetail;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.utilities.TaskTimeFormatter;
import com.brivitra.patientengagement.todo.utilities.TaskUtilities;
import com.brivitra.patientengagement.todo.utilities.ThemeColors;
import com.brivitra.patientengagement.todo.utilities.ToDoUtils;
import com.brivitra.patientengagement.todo.utilities.drawables.DrawableTinter;

import java.util.List;

/**
 * Row holder for every to-do item type. Its generic type is Object, so bind checks the item's
 * class itself. Views are cached in fields once in the constructor, and which fields are non-null
 * depends on the CellType the holder was built for.
 */
public class TaskCellViewHolder extends BaseViewHolder<Object> implements View.OnClickListener {

    /**
     * Id of the root row view. onClick compares the clicked view's id against it to tell a
     * whole-row click from a button click.
     */
    private final int viewId;
    private TextView headerText;
    private TextView mainText;
    private TextView fifthText;
    private TextView footerText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;
    private ImageView statusImage;
    private ProgressBar statusImageSpinner;
    private TextView statusText;
    private Button secondActionButton;
    private Button firstActionButton;
    private TextView futureTaskText;
    /**
     * Receives row and button clicks. When it is null, onClick returns without doing anything.
     */
    private ActionListener listener;
    private View cellView;
    private View statusContainer;
    private ImageView appointmentBackground;
    private ImageView watermarkImageView;
    private ImageView secondTextImage;
    private ImageView thirdTextImage;
    private PatientContext patientContext;
    private TextView progressText;
    private TextView unitText;
    private TextView firstActionLabel;
    private TextView secondActionLabel;

    /**
     * Each case matches one row layout and looks up only the views that layout has. Fields for
     * views in other layouts stay null, which is why the bind helpers test for null. The listener
     * and patient context are stored after the switch for every cell type.
     */
    public TaskCellViewHolder(View view, ToDoAdapter.CellType cellType, ActionListener listener, PatientContext context){
        super(view);
        viewId = view.getId(); //save, even if we are selecting sub items.
        cellView = view;
        switch (cellType){
            case CELL_MEDS_BUCKET:
                statusContainer = view.findViewById(R.id.statusViewContainer);
                findViews(view);
                break;
            case CELL_HEADER:
                this.headerText = (TextView)view.findViewById(R.id.wp_header_text);
                break;
            case CELL_FOOTER:
                this.footerText = (TextView)view.findViewById(R.id.wp_footer_text);
                break;
            case CELL_STATUS_COMPLETED:
                appointmentBackground = (ImageView)view.findViewById(R.id.wp_task_appointment_background);
                statusImage = (ImageView) view.findViewById(R.id.statusImage);
                statusImageSpinner = (ProgressBar)view.findViewById(R.id.statusImageSpinner);
                statusText = (TextView) view.findViewById(R.id.statusText);
                statusContainer = view.findViewById(R.id.statusViewContainer);
                findViews(view);
                // Status-completed cells wire only the second button. firstActionButton stays
                // null, so bindButton and hideView skip it.
                bindActionButtons(view, false, true);
                break;
            case CELL_FUTURE:
                statusContainer = view.findViewById(R.id.futureTasksContainer);
                this.futureTaskText = view.findViewById(R.id.futureTaskText);
                break;
            case CELL_ACTION_ONE:
                appointmentBackground = (ImageView)view.findViewById(R.id.wp_task_appointment_background);
                findViews(view);
                // A single-action cell wires only the second button, so confirm actions that
                // target the first button are silently skipped for this layout.
                bindActionButtons(view, false, true);
                break;
            case CELL_ACTION_TWO:
                findViews(view);
                // Only this cell type looks up both action buttons and both labels.
                bindActionButtons(view, true, true);
                break;
            case CELL_ACTION_NONE:
                // This case also fetches the appointment background, after the common views rather
                // than before them; the order of the two lookups has no effect on the result.
                findViews(view);
                appointmentBackground = (ImageView)view.findViewById(R.id.wp_task_appointment_background);
                break;
            // There is no break here, so after the status views are looked up, execution continues
            // into the CELL_ACTION_PROGRESS case and the text and progress views are found as
            // well.
            case CELL_ACTION_PROGRESS_COMPLETED:
                statusImage = (ImageView) view.findViewById(R.id.statusImage);
                statusImageSpinner = (ProgressBar)view.findViewById(R.id.statusImageSpinner);
                statusText = (TextView) view.findViewById(R.id.statusText);
                statusContainer = view.findViewById(R.id.statusViewContainer);
            case CELL_ACTION_PROGRESS:
                findViews(view);
                bindProgressViews(view);
                break;

        }
        this.listener = listener;
        this.patientContext = context;
    }

    /**
     * Builds the spoken description for a progress fraction. A null or empty value is replaced by
     * the nil-threshold string, so the sentence never contains "null". For example, current "3"
     * and threshold null give format(template, "3", nilValue).
     */
    private String formatThresholdAccessibility(String currentValue, String thresholdValue) {
        String nilValue = itemView.getContext().getString(R.string.wp_todo_task_flowsheet_nil_threshold_accessibility);
        return String.format(itemView.getContext().getString(R.string.wp_todo_task_flowsheet_threshold_accessibility),
                currentValue == null || currentValue.isEmpty() ? nilValue : currentValue,
                thresholdValue == null || thresholdValue.isEmpty() ? nilValue : thresholdValue);
    }

    /**
     * Both arguments are resource ids, not resolved values. drawableInt 0 clears the watermark.
     * Otherwise the drawable is tinted with the resolved colorInt. Nothing happens if the layout
     * has no watermark view.
     */
    private void setWatermark(int colorInt, int drawableInt){
        if(watermarkImageView != null){
            if(drawableInt == 0){
                watermarkImageView.setImageDrawable(null);
            }else{
                Drawable tintedDrawable = DrawableTinter.tintDrawable(itemView.getContext().getDrawable(drawableInt), itemView.getContext().getResources().getColor(colorInt));
                watermarkImageView.setImageDrawable(tintedDrawable);
            }
        }
    }

    /**
     * Shows the resolved-state row. The drawable, tint, text-color and background arguments are
     * resource ids, and 0 means leave that property as it is: no icon change, no tint, keep the
     * text color, keep the background. A null or blank status hides the status text, and
     * showSpinner swaps the icon for the progress spinner.
     */
    private void bindStatusRow(int statusDrawableRes, int tintColor, String status, int textColor, int backgroundColor, boolean showSpinner){
        if(statusContainer != null) {
            statusContainer.setVisibility(View.VISIBLE);
        }
        // Binders call setItemBackground before this, so a status background set here overrides
        // the default row color for the current bind.
        if (backgroundColor != 0) {
            itemView.setBackgroundColor(itemView.getContext().getResources().getColor(backgroundColor));
        }
        if(statusImage != null && statusDrawableRes != 0) {
            if(tintColor != 0) {
                Drawable statusImageDrawable = itemView.getContext().getDrawable(statusDrawableRes);
                UiUtil.colorifyDrawable(statusImageDrawable, itemView.getContext().getResources().getColor(tintColor));
                statusImage.setImageDrawable(statusImageDrawable);
            }else{
                statusImage.setImageResource(statusDrawableRes);
            }
            // A content description is set only for the done and not-done icons. Any other icon
            // keeps whatever description the view already had.
            if(statusDrawableRes == R.drawable.wp_icon_completed_task) {
                statusImage.setContentDescription(itemView.getContext().getString(R.string.wp_todo_task_done));
            }else if (statusDrawableRes == R.drawable.wp_icon_not_done) {
                statusImage.setContentDescription(itemView.getContext().getString(R.string.wp_todo_task_not_done));
            }
            // The icon and the spinner are always given opposite visibility, so at most one of
            // them shows.
            statusImage.setVisibility(showSpinner ? View.GONE : View.VISIBLE);
        }
        if(statusImageSpinner != null){
            statusImageSpinner.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
        }
        if(statusText != null && !StringUtils.isNullOrWhiteSpace(status)) {
            statusText.setText(status);
            if (textColor != 0) {
                statusText.setTextColor(itemView.getContext().getResources().getColor(textColor));
            }
            statusText.setVisibility(View.VISIBLE);
        }else{
            hideView(statusText);
        }
    }

    /**
     * Called only for the progress cell types. For every other type progressText and unitText stay
     * null, and bindProgressList returns early.
     */
    private void bindProgressViews(View view) {
        this.progressText = view.findViewById(R.id.progressText);
        this.unitText = view.findViewById(R.id.unitText);
    }

    /**
     * Each button and its label are looked up only when requested. enableClick sends the button's
     * clicks to this holder's onClick, where the button ids are matched.
     */
    private void bindActionButtons(View view, boolean firstVisible, boolean secondVisible){
        if(firstVisible) {
            this.firstActionButton = (Button) view.findViewById(R.id.firstActionButton);
            enableClick(firstActionButton);
            this.firstActionLabel = view.findViewById(R.id.firstActionLabel);
        }
        if(secondVisible) {
            this.secondActionButton = (Button) view.findViewById(R.id.secondActionButton);
            enableClick(secondActionButton);
            this.secondActionLabel = view.findViewById(R.id.secondActionLabel);
        }
    }

    /**
     * buttonBackgroundId and buttonColor are resource ids. If buttonColor is 0 and the current
     * organization has a theme, the theme's branded tint is used. Otherwise buttonColor is
     * resolved as a color resource. A background id of 0 keeps the button's current background. A
     * null button returns early, which happens for layouts that never wired it.
     */
    private void bindButton(Button button, int buttonBackgroundId, String buttonText, int buttonColor){
        if(button == null){
            return;
        }
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        int tintColor = buttonColor == 0 && theme != null ? theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR) : itemView.getContext().getResources().getColor(buttonColor);

        if (buttonBackgroundId != 0) {
            Drawable drawable = DrawableTinter.tintDrawable(itemView.getContext().getDrawable(buttonBackgroundId), tintColor);
            button.setBackground(drawable);
        }
        // Callers pass "" or null for icon-only buttons. The button is made visible regardless of
        // its text.
        button.setText(buttonText);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Colors the footer label with the header text color for the current time of day.
     */
    private void bindTextRow(DateLabelItem item){
        footerText.setText(item.getLabel());
        footerText.setTextColor(ThemeColors.getHeaderTextColor(itemView.getContext(), ThemeColors.getCurrentTimeOfDay()));
    }

    /**
     * Header rows take both their background and text color from ThemeColors for the current time
     * of day, unlike item rows, which use setItemBackground.
     */
    private void bindHeaderRow(DateHeaderItem item) {
        itemView.setBackgroundColor((ThemeColors.getBackgroundColor(itemView.getContext(), ThemeColors.getCurrentTimeOfDay())));
        headerText.setText(DateHeaderItem.getDisplayDate(itemView.getContext(), item.getDate()));
        headerText.setTextColor(ThemeColors.getHeaderTextColor(itemView.getContext(), ThemeColors.getCurrentTimeOfDay()));
    }

    /**
     * Binds a medication bucket. The watermark is green when resolved and not skipped, dark when
     * skipped, and light when not yet resolved. Passing false to bindTimeOfDay puts the
     * time-of-day icon beside the second line.
     */
    private void bindScheduledTask(MedsBucketItem item){
        setItemBackground(false);
        setWatermark(item.isResolved() ?
                        (item.isSkipped() ? R.color.wp_todo_watermark_darktintcolor : R.color.wp_todo_watermark_greentintcolor) :
                        R.color.wp_todo_watermark_lighttintcolor,
                TaskInstance.getWatermarkResource(Task2.TaskType.MAR));
        mainText.setText(ToDoUtils.getMedsBucketTitle(item, itemView.getContext(), patientContext));
        setSecondText(ToDoUtils.getTimeOfDayLabel(item.getTimeOfDay(), itemView.getContext()), false, false, false);
        bindTimeOfDay(item.getTimeOfDay(), false);
        setThirdText(item.getDetailText(itemView.getContext()), false, false);
        // The container is hidden when the bucket is unresolved, so a recycled row does not keep
        // the previous item's status.
        statusContainer.setVisibility(item.isResolved() ? View.VISIBLE : View.GONE);
        if(item.isResolved()){
            // The status views are looked up here because the CELL_MEDS_BUCKET constructor case
            // fetches only the status container, not the icon or text.
            statusImage = itemView.findViewById(R.id.statusImage);
            statusText = itemView.findViewById(R.id.statusText);
            bindStatusRow(item.getStatusIconRes(), R.color.wp_Clear, item.getStatusText(itemView.getContext()), TaskInstance.getTextColorForStatus(item.getStatus()), TaskInstance.getBackgroundColorResource(item.getStatus()), false);
        }
    }

    /**
     * Binds a group of medication instances. The third line is empty for mixed or hidden times,
     * the short scheduled time when no period is assigned, and the period label otherwise. The
     * time-of-day icon sits beside the third line, and only for actionable groups.
     */
    private void bindMedicationTask(TaskGroup task){
        setItemBackground(false);
        setWatermark(task.isResolved() ?
                        (task.isSkipped() ? R.color.wp_todo_watermark_darktintcolor : R.color.wp_todo_watermark_greentintcolor) :
                        R.color.wp_todo_watermark_lighttintcolor,
                TaskInstance.getWatermarkResource(Task2.TaskType.MAR));
        mainText.setText(ToDoUtils.getTaskGroupTitle(task, itemView.getContext(), patientContext));

        CharSequence second = task.getSummaryText(itemView.getContext());
        String thirdString = null;
        PersonalizedGroup periodForTime = null;

        // This branch is left empty so thirdString stays null, and setThirdText then hides the
        // line.
        if(task.hasMixedTimes() || task.isTimeHidden()) {
            //no time or time of day label is shown.
        }else if (task.getTimeOfDay() == null || task.getTimeOfDay().getPeriodId() == 0) {
            //if the time of day does not exist.
            thirdString = DateUtil.getDateString(task.getScheduledTime(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
            // In this branch the period is null or has id 0, so bindTimeOfDay hides both icons
            // even when the group is actionable.
            if(task.isActionable()){
                periodForTime = task.getTimeOfDay();
            }
        } else {
            thirdString = ToDoUtils.getTimeOfDayLabel(task.getTimeOfDay(), itemView.getContext());
            if(task.isActionable()){
                periodForTime = task.getTimeOfDay();
            }
        }

        bindTimeOfDay(periodForTime, true);

        setSecondText(second, false, false, false);
        // This overrides the dark color that setSecondText applies, so it must come after that
        // call.
        secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));

        // setThirdText always hides fourthText, so setFourthText has to run after it for the
        // detail text to appear.
        setThirdText(thirdString, false, true);
        setFourthText(task.getDetailText(itemView.getContext()));

        if(task.isResolved()){
            statusImage = itemView.findViewById(R.id.statusImage);
            statusText = itemView.findViewById(R.id.statusText);
            bindStatusRow(task.getStatusIconRes(), R.color.wp_Clear, task.getStatusText(itemView.getContext()), TaskInstance.getTextColorForStatus(task.getStatus()), TaskInstance.getBackgroundColorResource(task.getStatus()), false);
            statusContainer.setVisibility(View.VISIBLE);
        }
        // Builds a temporary TaskInstance from the group so the shared action-button and status logic can
        // be reused. Only the actionable flag, task, instances and status are copied, and that is
        // all bindTodoActions and bindTaskWatermark read here.
        TaskInstance groupInstance = new TaskInstance();
        groupInstance.setActionable(task.isActionable());
        groupInstance.setTask(task.getTask());
        groupInstance.setTaskInstances(task.getTaskInstances());
        groupInstance.setTaskStatus(task.getStatus());
        // Buttons appear only when both the instance's own flags and
        // TaskUtilities.isTaskActionable for the underlying task allow it.
        bindTodoActions(groupInstance, TaskUtilities.isTaskActionable(groupInstance.getTask(), patientContext));
        bindTaskWatermark(groupInstance);
        // The graying runs last, so it overrides the colors set by the text helpers and the status
        // binding above.
        if(!task.isActionable()) {
            mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            fourthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
        }

    }

    /**
     * isFirst true targets thirdTextImage, false targets secondTextImage. If the target view is
     * missing the method returns before hiding anything. Otherwise both icons are hidden first, so
     * at most one shows. A null period or period id 0 leaves both hidden.
     */
    private void bindTimeOfDay(PersonalizedGroup timeOfDay, boolean isFirst) {
        ImageView imageView = isFirst ? thirdTextImage : secondTextImage;
        if(imageView == null) {
            return;
        }
        if(secondTextImage != null) {
            secondTextImage.setVisibility(View.GONE);
        }
        if(thirdTextImage != null) {
            thirdTextImage.setVisibility(View.GONE);
        }

        if(timeOfDay == null || timeOfDay.getPeriodId() == 0) {
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        if(PersonalizedGroup.TimeOfDayPeriod.MORNING.getId() == timeOfDay.getPeriodId()) {
            imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_morning));
        } else if(PersonalizedGroup.TimeOfDayPeriod.MIDDAY.getId() == timeOfDay.getPeriodId()) {
            imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_midday));
        } else if(PersonalizedGroup.TimeOfDayPeriod.EVENING.getId() == timeOfDay.getPeriodId()) {
            imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_evening));
        } else if(PersonalizedGroup.TimeOfDayPeriod.BEDTIME.getId() == timeOfDay.getPeriodId()) {
            imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_bedtime));
        } else if(PersonalizedGroup.TimeOfDayPeriod.ANYTIME.getId() == timeOfDay.getPeriodId()) {
            imageView.setImageDrawable(itemView.getContext().getDrawable(R.drawable.wp_icon_time_byendofday));
        }
    }

    /**
     * Binds an appointment row without a watermark. The second line is the formatted time,
     * optionally wrapped in a TBD, join, arrival or start-time template. The background image is
     * tinted light by default and green once the appointment is completed.
     */
    private void bindAppointment(Appointment2 appointment){
        setItemBackground(false);
        setWatermark(0, 0);
        mainText.setText(ToDoUtils.getAppointmentTitle(appointment, itemView.getContext(), patientContext));
        mainText.setVisibility(View.VISIBLE);
        CharSequence second = TaskTimeFormatter.getTimeText(itemView.getContext(), appointment);
        // Example: when shouldLabelTime is true and the time is known, shows arrival time and is
        // telemedicine, the time text is inserted into the join-time template.
        if(TaskTimeFormatter.shouldLabelTime(appointment)) {
            if (appointment.isTimeTbd() || appointment.isTimeUnavailable()) {
                second = itemView.getContext().getString(R.string.wp_futureappointment_time_tbd);
            } else if (appointment.shouldShowArrivalTime()) {
                if (appointment.isTelemedicine()) {
                    second = itemView.getContext().getString(R.string.wp_futureappointment_show_join_time, second);
                } else {
                    second = itemView.getContext().getString(R.string.wp_futureappointment_show_arrival_time, second);
                }
            } else {
                second = itemView.getContext().getString(R.string.wp_futureappointment_show_start_time, second);
            }
        }
        setSecondText(second, false, false, false);
        setThirdText(TaskTimeFormatter.getDetailText(patientContext, appointment), false, false);
        Drawable raw = itemView.getContext().getDrawable(R.drawable.wp_companion_appointment_background);
        Drawable tintedBackground = DrawableTinter.tintDrawable(raw, itemView.getContext().getResources().getColor(R.color.wp_todo_watermark_lighttintcolor));
        // Not-started and in-progress appointments get an icon-only check-in button. The
        // questionnaire icon replaces the check-in icon when the appointment has questionnaires.
        switch (appointment.getStatus()) {
            case NOT_STARTED:
            case IN_PROGRESS:
                if(appointment.hasQuestionnaires()) {
                    bindButton(secondActionButton, R.drawable.wp_icon_questionnaire, "", R.color.wp_button_positive);
                }else{
                    bindButton(secondActionButton, R.drawable.wp_icon_check_in_online, "", R.color.wp_button_positive);
                }
                if(secondActionButton != null) {
                    secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_todo_appointment_echeckin));
                }
                break;
            case COMPLETED:
                hideView(secondActionButton);
                tintedBackground = DrawableTinter.tintDrawable(raw, itemView.getContext().getResources().getColor(R.color.wp_todo_appointment_greentintcolor));
                // The status text is empty, so bindStatusRow hides the status text and shows only
                // the completed icon over the completed background color.
                bindStatusRow(R.drawable.wp_icon_completed_task, R.color.wp_Clear, "", R.color.wp_button_positive, R.color.wp_todo_completed_task_color, false);
                break;
            default:
                // Any other status hides the status icon, the spinner and the action button,
                // leaving only the text lines and the light-tinted background.
                hideView(statusImage);
                hideView(statusImageSpinner);
                hideView(secondActionButton);
                break;
        }

        // This is applied after the switch so the completed case's green tint replaces the default
        // light one.
        appointmentBackground.setImageDrawable(tintedBackground);
        appointmentBackground.setVisibility(View.VISIBLE);
        hideView(firstActionLabel);
        hideView(secondActionLabel);
    }

    /**
     * Chooses the text layout by task type: the medication layout for MAR, the default layout plus
     * a progress fraction for progress-tracked flowsheets, and the default layout otherwise.
     * Buttons, status row and watermark are then applied for every type.
     */
    private void bindTodoTask(TaskInstance task){
        setItemBackground(false);
        if(task.getTaskType() == Task2.TaskType.MAR){
            bindMedicationItem(task);
        }else{
            if(task.getTaskType() == Task2.TaskType.FLOWSHEET && task.getTask().isProgressTracked()) {
                bindDefaultTask(task);
                bindProgressList(task);
            } else {
                bindDefaultTask(task);
            }
        }
        bindTodoActions(task, TaskUtilities.isTaskActionable(task.getTask(), patientContext));
        bindTaskWatermark(task);
        // Example: a finished, skipped task gets the dark tint; finished and not skipped gets
        // green; unfinished gets light.
        setWatermark(task.isFinished() ? (task.isSkipped() ? R.color.wp_todo_watermark_darktintcolor : R.color.wp_todo_watermark_greentintcolor) : R.color.wp_todo_watermark_lighttintcolor, TaskInstance.getWatermarkResource(task.getTaskType()));
    }

    /**
     * The first button confirms and shows only when the task is confirmable and actionable. The
     * second cancels or undoes and shows only when the task can take action and is actionable.
     * Each is hidden otherwise. Both labels are always hidden here; only health advisories show
     * labels.
     */
    private void bindTodoActions(TaskInstance task, boolean actionable) {
        if (task.isConfirmable() && actionable) {
            bindButton(firstActionButton,
                    TaskInstance.getConfirmIconResource(task.getTaskType()),
                    task.getConfirmText(itemView.getContext()),
                    TaskInstance.getPositiveColorResource(task.getTaskStatus()));
            if(firstActionButton != null) {
                firstActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtils.getTaskTitle(task, itemView.getContext(), patientContext)));
            }
        }else{
            hideView(firstActionButton);
        }
        if (task.canTakeAction() && actionable) {
            bindButton(secondActionButton,
                    TaskInstance.getCancelOrUndoIcon(task.isActionableNow(), task.getTaskStatus(), task.getTaskType()),
                    task.getCancelText(itemView.getContext()),
                    TaskInstance.getIconColorResource(task.getTaskStatus()));
            if(secondActionButton != null) {
                secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_cancel_task, ToDoUtils.getTaskTitle(task, itemView.getContext(), patientContext)));
            }
        }else{
            hideView(secondActionButton);
        }
        hideView(firstActionLabel);
        hideView(secondActionLabel);
    }

    /**
     * Future items show only their summary text on the default row background.
     */
    private void bindFutureTask(FutureItem item){
        futureTaskText.setText(item.getText(itemView.getContext()));
        setItemBackground(false);
    }

    /**
     * Binds a health advisory. It decides the second-line text and its overdue highlighting, the
     * detail line, an optional completed status row, and up to two labelled actions: schedule and
     * mark complete.
     */
    private void bindHealthAdvisory(HealthAdvisory healthAdvisory){
        boolean shouldShowSchedule = false;
        boolean shouldShowCompleteButton = false;
        String secondTextStr = "";
        String thirdStr = "";
        setItemBackground(false);
        // The watermark is light when the advisory is neither pending nor scheduled, and green
        // otherwise.
        setWatermark(healthAdvisory.getStatus() != HealthAdvisory.AdvisoryStatus.PENDING && !healthAdvisory.isScheduled() ? R.color.wp_todo_watermark_lighttintcolor : R.color.wp_todo_watermark_greentintcolor, R.drawable.health_advisory_task_watermark);
        mainText.setText(ToDoUtils.getHealthAdvisoryTitle(healthAdvisory, itemView.getContext(), patientContext));
        // Second-line precedence is scheduled, then pending, then the due, overdue and postponed
        // statuses. Any other status leaves the text empty, which hides the line.
        if(healthAdvisory.isScheduled()) {
            secondTextStr = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_scheduled_appointment_for, DateUtil.getDateString(healthAdvisory.getSchedAppointmentDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        } else if(healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.PENDING) {
            secondTextStr = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_pending_update);
        } else if(healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.DUE_SOON || healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.DUE || healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.OVERDUE || healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.POSTPONED) {
            StringBuilder textToDisplay = new StringBuilder();
            StringBuilder retUrl = new StringBuilder();
            // buildHealthAdvisoryStatus fills all four out-parameters, but only the display text
            // is read here.
            MutableInt iconAccess = new MutableInt(R.color.wp_HealthAdvisory_Unknown);
            StringBuilder buttonTitle = new StringBuilder();
            ToDoUtils.buildHealthAdvisoryStatus(healthAdvisory, itemView.getContext(), textToDisplay, retUrl, iconAccess, buttonTitle);
            secondTextStr = textToDisplay.toString();
        }
        // The line is highlighted as overdue when the status is OVERDUE or DUE_SOON, or when the
        // postponed date (or the due date if none is set) is in the past. Example: a DUE advisory
        // postponed to yesterday counts as overdue.
        boolean isOverDueOrPastDate = (healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.OVERDUE || DateUtil.isDateInPast(healthAdvisory.getPostponedDate() != null ? healthAdvisory.getPostponedDate() : healthAdvisory.getDueDate()) || healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.DUE_SOON);
        boolean shouldShowOverDueOrPastDate = false;
        if(isOverDueOrPastDate) {
            // Update info that suppresses overdue turns the highlight off. Missing update info
            // leaves it on.
            if(healthAdvisory.getUpdateInfo() == null || !healthAdvisory.getUpdateInfo().suppressesOverdue()) {
                shouldShowOverDueOrPastDate = true;
            }
        }
        // isDark is checked first inside setSecondText, so a scheduled advisory is never shown in
        // the overdue color or with the advisory icon.
        setSecondText(
                secondTextStr, //the text
                shouldShowOverDueOrPastDate, //color overdue or past due
                true, healthAdvisory.isScheduled());
        //show details text if available else empty
        if (healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.PENDING) {
            thirdStr = itemView.getContext().getString(R.string.wp_todo_healthAdvisory_last_submitted, DateUtil.getDateString(healthAdvisory.getUpdateInfo().getLastSubmittedDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        } else {
            thirdStr = ToDoUtils.getHealthAdvisoryDetails(healthAdvisory, itemView.getContext());
        }

        // Null details become an empty string, which setThirdText hides.
        setThirdText(thirdStr != null ? thirdStr : ""
                , false, false); //normal text color

        // Pending and scheduled advisories reuse the generic completed-task icon, text and colors
        // for their status row.
        if(healthAdvisory.getStatus() == HealthAdvisory.AdvisoryStatus.PENDING || healthAdvisory.isScheduled()) {
            bindStatusRow(TaskInstance.getIconResource(Task2.TaskType.GENERIC, Task2.TaskStatus.COMPLETED), R.color.wp_Clear, TaskInstance.describeStatus(itemView.getContext(), Task2.TaskType.GENERIC, Task2.TaskStatus.COMPLETED), TaskInstance.getTextColorForStatus(Task2.TaskStatus.COMPLETED), TaskInstance.getBackgroundColorResource(Task2.TaskStatus.COMPLETED), false);
        }
        // The schedule action always takes the second button and its label.
        if (healthAdvisory.canSchedule(patientContext)) {
            shouldShowSchedule = true;
            bindButton(secondActionButton, R.drawable.wp_icon_hm_schedule_appointment,
                    null, R.color.wp_button_hm_appointment);
            secondActionLabel.setVisibility(View.VISIBLE);
            secondActionLabel.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_schedule_button_title));
            secondActionLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_hm_appointment));
            secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_todo_hm_schedule_appt_accessibility));
        }
        if (healthAdvisory.getUpdateInfo() != null && healthAdvisory.getUpdateInfo().canMarkComplete()
                && healthAdvisory.getStatus() != HealthAdvisory.AdvisoryStatus.PENDING
                && healthAdvisory.allowsPatientCompletion()
                && ToDoUtils.canCompleteHealthAdvisories(patientContext)
                && !healthAdvisory.isScheduled()
        ) {
            shouldShowCompleteButton = true;
            // When schedule is also shown, mark-complete moves to the first button. Otherwise it
            // takes the second. Example: an advisory that can be both scheduled and completed
            // shows complete first and schedule second.
            if (shouldShowSchedule) {
                bindButton(firstActionButton, TaskInstance.getConfirmIconResource(Task2.TaskType.GENERIC),
                        null, R.color.wp_button_positive);
                firstActionLabel.setVisibility(View.VISIBLE);
                firstActionLabel.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_mark_as_complete_button_title));
                firstActionLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_positive));
                firstActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtils.getHealthAdvisoryTitle(healthAdvisory, itemView.getContext(), patientContext)));
            } else {
                bindButton(secondActionButton, TaskInstance.getConfirmIconResource(Task2.TaskType.GENERIC),
                        null, R.color.wp_button_positive);
                secondActionLabel.setVisibility(View.VISIBLE);
                secondActionLabel.setText(itemView.getContext().getString(R.string.wp_todo_healthAdvisory_mark_as_complete_button_title));
                secondActionLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_button_positive));
                secondActionButton.setContentDescription(itemView.getContext().getString(R.string.wp_generic_confirm_task, ToDoUtils.getHealthAdvisoryTitle(healthAdvisory, itemView.getContext(), patientContext)));
            }
        }
        // With neither action available, the second button and label are hidden so a recycled row
        // does not keep old actions.
        if (!shouldShowCompleteButton && !shouldShowSchedule) {
            hideView(secondActionButton);
            hideView(secondActionLabel);
        }
        //the first button is only used when both actions are shown
        if (!(shouldShowCompleteButton && shouldShowSchedule)) {
            hideView(firstActionButton);
            hideView(firstActionLabel);
        }
    }

    /**
     * The fourth line is shown only for non-blank text and hidden otherwise.
     */
    private void setFourthText(CharSequence charSequence){
        if(!StringUtils.isNullOrWhiteSpace(charSequence)) {
            fourthText.setText(charSequence);
            fourthText.setVisibility(View.VISIBLE);
        }else{
            fourthText.setVisibility(View.GONE);
        }
    }

    /**
     * Blank text hides the line, but the color is still set. The color is overdue red if
     * isOverdue, otherwise dark when isBold and tertiary when not. fourthText is always hidden, so
     * callers must set the fourth line afterwards.
     */
    private void setThirdText(CharSequence charSequence, boolean isOverdue, boolean isBold) {
        if (StringUtils.isNullOrWhiteSpace(charSequence)) {
            thirdText.setVisibility(View.GONE);
        } else {
            thirdText.setText(charSequence);
            thirdText.setVisibility(View.VISIBLE);
        }
        thirdText.setTextColor(isOverdue ? itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Overdue) :
                itemView.getContext().getResources().getColor(isBold ? R.color.wp_general_dark_text_color : R.color.wp_text_tertiary));
        fourthText.setVisibility(View.GONE);
    }

    /**
     * Blank text hides the line. isDark takes precedence over isOverdueOrDue, and in the dark
     * branch the background and start icon are left as they were. The overdue branch adds the
     * advisory background and icon only when showIcon is true.
     */
    private void setSecondText(CharSequence text, boolean isOverdueOrDue, boolean showIcon, boolean isDark){
        if(StringUtils.isNullOrWhiteSpace(text)){
            secondText.setVisibility(View.GONE);
        }else{
            secondText.setText(text);
            secondText.setVisibility(View.VISIBLE);
            // setPadding takes raw pixels, so these offsets do not scale with screen density.
            secondText.setPadding(0, 5, 20, 5);
            secondText.setGravity(Gravity.CENTER);

            if(isDark) {
                secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
            }else{
                if(isOverdueOrDue){
                    secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Overdue));
                    if (showIcon) {
                        secondText.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.wp_HealthAdvisory_Background));
                        Drawable startIcon = itemView.getContext().getDrawable(R.drawable.wp_icon_todo_healthadvisories);
                        secondText.setCompoundDrawablesWithIntrinsicBounds(startIcon, null, null, null);
                    } else {
                        secondText.setBackground(null);
                        secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                }else{
                    secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
                    secondText.setBackground(null);
                    secondText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
        }
    }

    /**
     * Every caller in this class passes false, giving the default light item background.
     */
    private void setItemBackground(boolean isSelected){
        itemView.setBackgroundColor(isSelected ? itemView.getContext().getResources().getColor(R.color.wp_VeryLightGrey) : itemView.getContext().getResources().getColor(R.color.wp_coloritembackground_light));
    }

    /**
     * Null parts become empty strings so the length calls cannot throw. The whole fraction gets
     * the Title3 appearance, then a Subhead span covers from offset numerator.length() to the end.
     * For numerator "3" that offset is 1.
     */
    private Spannable buildFractionText(String numerator, String denominator) {
        if (numerator == null) numerator = "";
        if (denominator == null) denominator = "";

        SpannableString spannableString = new SpannableString(StringUtils.getFractionString(numerator + " ", " " + denominator));

        spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.WP_Text_Title3),
                0,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.WP_Text_Subhead),
                numerator.length(),
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }


    /**
     * Looks up the text lines, the time-of-day icons and the watermark shared by the item layouts.
     * Any id missing from the layout leaves its field null.
     */
    private void findViews(View view){
        mainText = view.findViewById(R.id.mainText);
        secondText = view.findViewById(R.id.secondText);
        thirdText = view.findViewById(R.id.thirdText);
        fourthText = view.findViewById(R.id.fourthText);
        fifthText = view.findViewById(R.id.fifthText);
        secondTextImage = view.findViewById(R.id.secondTextImage);
        thirdTextImage = view.findViewById(R.id.thirdTextImage);
        watermarkImageView = view.findViewById(R.id.watermarkImageView);
    }

    /**
     * A finished task shows its type- and status-specific icon, description and colors, with the
     * spinner in place of the icon while isSubmitting is true. An unfinished task hides the icon,
     * spinner and text.
     */
    private void bindTaskWatermark(TaskInstance task){
        if(task.isFinished()) {
            bindStatusRow(TaskInstance.getIconResourceForType(task.getTaskType(), task.getTaskStatus(), task.getEducationPointType()), TaskInstance.getClearColorResource(task.getTaskType(), task.getTaskStatus(), task.getEducationPointType()), TaskInstance.describeStatus(itemView.getContext(), task.getTaskType(), task.getTaskStatus()), TaskInstance.getTextColorForStatus(task.getTaskStatus()), TaskInstance.getBackgroundColorResource(task.getTaskStatus()), task.isSubmitting());
        }else{
            hideView(statusImage);
            hideView(statusImageSpinner);
            hideView(statusText);
        }
    }

    /**
     * Null-tolerant, since many view fields are absent for some cell types.
     */
    private void hideView(View view){
        if(view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first TaskDetail supplies the threshold and unit. Null or empty details leave the
     * progress and unit text unchanged.
     */
    private void bindProgressList(TaskInstance task){
        if (progressText == null || unitText == null) {
            return;
        }

        List<TaskDetail> taskDetails = task.getTask().getDetails();
        if (taskDetails != null && !taskDetails.isEmpty()) {
            TaskDetail taskDetail = taskDetails.get(0);
            progressText.setText(
                    buildFractionText(task.getProgressValue(), taskDetail.getThreshold()), TextView.BufferType.SPANNABLE);
            progressText.setContentDescription(formatThresholdAccessibility(task.getProgressValue(), taskDetail.getThreshold()));

            unitText.setText(taskDetail.getUnit());
        }
    }

    /**
     * Null-tolerant. All clicks, row and button, come back to onClick on this holder.
     */
    private void enableClick(View clickable){
        if(clickable != null) {
            clickable.setOnClickListener(this);
        }
    }

    /**
     * Medication tasks without a Medication model fall back to the default task layout.
     */
    private void bindMedicationItem(TaskInstance task){
        Medication med = task.getTask().getMedication();
        if(med != null){
            mainText.setText(ToDoUtils.getTaskTitle(task, itemView.getContext(), patientContext));
            String second = ToDoUtils.MedicationFormatter.getSummaryText(med, itemView.getContext(), patientContext);

           String thirdString = null;
           PersonalizedGroup periodForTime = null;

            // This uses the same three-way choice as bindMedicationTask, but with the instance's
            // display due date and isActionableNow.
            if(task.isTimeHidden()) {
                //don't display the time of day label or the medication time.
            }else if (task.getTimeOfDay() == null || task.getTimeOfDay().getPeriodId() == 0) {
                //if the time of day has not been assigned, display medications time here.
                thirdString = DateUtil.getDateString(task.getDueDateForDisplay(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                if(task.isActionableNow()){
                    periodForTime = task.getTimeOfDay();
                }
            } else {
                //if the time of day has been assigned, display the time of day label
                thirdString = ToDoUtils.getTimeOfDayLabel(task.getTimeOfDay(), itemView.getContext());
                if(task.isActionableNow()){
                    periodForTime = task.getTimeOfDay();
                }

            }
            bindTimeOfDay(periodForTime, true);

            setSecondText(second, false, false, false);
            secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
            setThirdText(thirdString, false, true);
            setFourthText(ToDoUtils.MedicationFormatter.getInstructionText(med, itemView.getContext(), patientContext));


            // fifthText is hidden by the reset in bind, so it shows only for tasks with outdated
            // instructions.
            if(task.hasOutdatedInstructions()){
                fifthText.setVisibility(View.VISIBLE);
                fifthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_ErrorTextColor));
                fifthText.setText(itemView.getContext().getString(R.string.wp_past_medication_instructions));
            }
            // Prefixes the spoken title with a not-actionable notice and grays all four text
            // lines.
            if(!task.isActionableNow()) {
                mainText.setContentDescription(itemView.getContext().getString(R.string.wp_generic_not_actionable_accessibility) + " " + ToDoUtils.getTaskTitle(task, itemView.getContext(), patientContext));
                mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
                fourthText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            }
        }else{
            bindDefaultTask(task);
        }
    }

    /**
     * The second line is the non-blank time-of-day label when one exists, otherwise the short
     * display due time. The time-of-day icon goes beside the second line, and only for tasks
     * actionable now.
     */
    private void bindDefaultTask(TaskInstance task){
        mainText.setText(ToDoUtils.getTaskTitle(task, itemView.getContext(), patientContext));
        mainText.setVisibility(View.VISIBLE);
        String second = task.getTimeOfDay() != null && !StringUtils.isNullOrWhiteSpace(ToDoUtils.getTimeOfDayLabel(task.getTimeOfDay(), itemView.getContext())) ? ToDoUtils.getTimeOfDayLabel(task.getTimeOfDay(), itemView.getContext()) : DateUtil.getDateString(task.getDueDateForDisplay(), DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
        setSecondText(second, false, false, false);
        setThirdText(task.getDescription(itemView.getContext()), false, false);
        if(task.isActionableNow()){
            bindTimeOfDay(task.getTimeOfDay(), false);
        } else {
            // For tasks not actionable now, the icons are hidden and the main, second and third
            // lines are grayed. The fourth line is not touched here.
            bindTimeOfDay((PersonalizedGroup)null, false);
            mainText.setContentDescription(itemView.getContext().getString(R.string.wp_generic_not_actionable_accessibility) + " " + ToDoUtils.getTaskTitle(task, itemView.getContext(), patientContext));
            mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
            thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_todo_unactionable_text));
        }

    }

    /**
     * Null items are ignored. Because holders are recycled, click state, text colors, the fifth
     * line, the appointment background and the time icons are reset before dispatching. The row is
     * clickable only for the types that call enableClick below.
     */
    @Override
    public void bind(Object object, CellState state){
        if(object == null){
            return;
        }

        cellView.setOnClickListener(null);
        cellView.setClickable(false);
        if(mainText != null) {
            mainText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        }
        if(secondText != null) {
            secondText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_general_dark_text_color));
        }
        if(thirdText != null) {
            thirdText.setTextColor(itemView.getContext().getResources().getColor(R.color.wp_text_tertiary));
        }
        if(fifthText != null) {
            fifthText.setVisibility(View.GONE);
        }
        if(appointmentBackground != null) {
            appointmentBackground.setVisibility(View.GONE);
        }
        if(secondTextImage != null) {
            secondTextImage.setVisibility(View.GONE);
        }
        if(thirdTextImage != null) {
            thirdTextImage.setVisibility(View.GONE);
        }
        if(object instanceof Appointment2){
            enableClick(cellView);
            bindAppointment((Appointment2)object);
        } else if(object instanceof HealthAdvisory){
            enableClick(cellView);
            bindHealthAdvisory((HealthAdvisory)object);
        } else if(object instanceof TaskInstance){
            TaskInstance task = (TaskInstance)object;
            bindTodoTask(task);
            // A task row is clickable only when it is actionable now and is an education or
            // questionnaire task, or when it is an actionable-now flowsheet and the organization
            // has the patient-entered flowsheets feature.
            if ((task.isActionableNow() && (task.getTask().getType() == Task2.TaskType.EDUCATION || task.getTask().getType() == Task2.TaskType.QUESTIONNAIRE)) ||
                    (task.getTask().getType() == Task2.TaskType.FLOWSHEET && task.isActionableNow() &&
                            patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ENTERED_FLOWSHEETS))) {
                enableClick(cellView);
            }
        }else if (object instanceof FutureItem) {
            enableClick(cellView);
            bindFutureTask((FutureItem)object);
        }else if (object instanceof DateHeaderItem) {
            bindHeaderRow((DateHeaderItem)object);
        }else if (object instanceof DateLabelItem) {
            bindTextRow((DateLabelItem)object);
        }else if(object instanceof MedsBucketItem){
            enableClick(cellView);
            bindScheduledTask((MedsBucketItem)object);
        }else if(object instanceof TaskGroup){
            bindMedicationTask((TaskGroup)object);
        }
    }

    /**
     * Does nothing without a listener or a valid adapter position. Button ids are checked before
     * the row id, and clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if(listener == null){
            return;
        }
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
        // or the adapter has pending changes.
        int index = super.getAdapterPosition();
        //no adapter position
        if(index == -1){
            return;
        }
        int id = v.getId();
        if(id == R.id.firstActionButton){
            listener.onFirstAction(index);
        }else if(id == R.id.secondActionButton){
            listener.onSecondAction(index);
        }else if (id == viewId){
            listener.onCellClick(index);
        }
    }

    /**
     * Each callback receives the row's adapter position at click time.
     */
    interface ActionListener {
        void onFirstAction(int index);
        void onCellClick(int index);
        void onSecondAction(int index);
    }
}
