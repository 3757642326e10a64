package com.brivitra.patientengagement.todo.bottomsheet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The To Do screen's "more" menu: a sheet of actions shown over the bottom of the screen.
 */
public class ToDoBottomSheet {

    /**
     * Carries out the actions of the menu.
     */
    public interface ActionListener {
        void onActionSelected(QuestionnaireSeries.SeriesCategory category);

        void onFinishedTasksToggled(boolean showFinished);

        void onManageReminders();

        void onManageCreatedTasks();

        void onCreateTask();

        boolean isShowingFinishedTasks();
    }

    /**
     * Told when the sheet closes.
     */
    public interface DismissListener {
        void onDismissed();
    }

    private final List<SheetItem.ItemId> items;
    private final Context context;
    private final FragmentManager fragmentManager;
    private final ActionListener listener;
    private final FragmentManager.OnBackStackChangedListener backStackListener = this::hide;
    private DismissListener dismissListener;
    private LinearLayout sheet;
    private boolean finishedTasksShown = true;
    private boolean expanded;

    public ToDoBottomSheet(List<SheetItem.ItemId> items, Context context, FragmentManager fragmentManager, ActionListener listener) {
        this.items = new ArrayList<>(items);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Adds an entry once; an entry already in the menu stays where it is.
     */
    public void addItem(SheetItem.ItemId item) {
        if (!items.contains(item)) {
            items.add(item);
            if (expanded) {
                fillSheet();
            }
        }
    }

    public void bindViews(View rootView) {
        sheet = rootView.findViewById(R.id.wp_todo_more_sheet);
    }

    public void show() {
        if (sheet == null) {
            return;
        }
        fillSheet();
        sheet.setVisibility(View.VISIBLE);
        expanded = true;
    }

    public void focusFirstItem() {
        if (sheet != null && sheet.getChildCount() > 0) {
            sheet.getChildAt(0).requestFocus();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void hide() {
        if (!expanded) {
            return;
        }
        expanded = false;
        if (sheet != null) {
            sheet.setVisibility(View.GONE);
        }
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Closes the sheet when another screen is opened over the To Do screen.
     */
    public void registerBackStackListener() {
        if (fragmentManager != null) {
            fragmentManager.addOnBackStackChangedListener(backStackListener);
        }
    }

    public void release() {
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
    }

    /**
     * Whether the entry that shows or hides the finished tasks is offered.
     */
    public void setFinishedTasksShown(boolean shown) {
        finishedTasksShown = shown;
        if (expanded) {
            fillSheet();
        }
    }

    private void fillSheet() {
        sheet.removeAllViews();
        for (SheetItem.ItemId item : items) {
            if (item == SheetItem.ItemId.SHOW_FINISHED_TASKS && !finishedTasksShown) {
                continue;
            }
            Button button = new Button(context);
            button.setText(item == SheetItem.ItemId.SHOW_FINISHED_TASKS && listener.isShowingFinishedTasks()
                    ? R.string.wp_todo_more_hide_finished : item.getTitleId());
            button.setOnClickListener(v -> onItemSelected(item));
            sheet.addView(button);
        }
    }

    private void onItemSelected(SheetItem.ItemId item) {
        hide();
        switch (item) {
            case SHOW_FINISHED_TASKS:
                listener.onFinishedTasksToggled(!listener.isShowingFinishedTasks());
                break;
            case CREATE_TASK:
                listener.onCreateTask();
                break;
            case MANAGE_CREATED_TASKS:
                listener.onManageCreatedTasks();
                break;
            case MANAGE_REMINDERS:
                listener.onManageReminders();
                break;
            case ANSWER_QUESTIONNAIRE:
                listener.onActionSelected(QuestionnaireSeries.SeriesCategory.GENERAL);
                break;
            case RECORD_SYMPTOM:
                listener.onActionSelected(QuestionnaireSeries.SeriesCategory.SYMPTOM_CHECK_IN);
                break;
            default:
                break;
        }
    }
}
