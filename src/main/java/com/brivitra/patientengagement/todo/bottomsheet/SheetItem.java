package com.brivitra.patientengagement.todo.bottomsheet;

import com.brivitra.patientengagement.todo.R;

/**
 * An entry of the To Do screen's "more" menu.
 */
public class SheetItem {

    public enum ItemId {
        SHOW_FINISHED_TASKS(R.string.wp_todo_more_show_finished),
        CREATE_TASK(R.string.wp_todo_more_create_task),
        MANAGE_CREATED_TASKS(R.string.wp_todo_more_manage_created_tasks),
        MANAGE_REMINDERS(R.string.wp_todo_more_manage_reminders),
        ANSWER_QUESTIONNAIRE(R.string.wp_todo_more_answer_questionnaire),
        RECORD_SYMPTOM(R.string.wp_todo_more_record_symptom);

        private final int titleId;

        ItemId(int titleId) {
            this.titleId = titleId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    private SheetItem() {
    }
}
