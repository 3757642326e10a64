package com.brivitra.patientengagement.todo.questionnaires;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.QuestionnaireList;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.ToDoTask;

/**
 * Lists the questionnaires of one category; choosing one hands it back to the target fragment.
 */
public class QuestionnaireCategoryFragment extends Fragment {

    public interface DrilldownListener {
        void onTaskSelected(ToDoTask task);

        QuestionnaireList getTaskCollection();
    }

    private static final String KEY_CATEGORY = "ToDo.questionnaires.QuestionnaireCategoryFragment.category";

    public static Fragment newInstance(PatientContext patientContext, QuestionnaireSeries.SeriesCategory category) {
        Fragment fragment = new QuestionnaireCategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("ToDo_PatientContext", patientContext);
        args.putSerializable(KEY_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        if (getTargetFragment() instanceof DrilldownListener && getArguments() != null) {
            DrilldownListener listener = (DrilldownListener) getTargetFragment();
            QuestionnaireSeries.SeriesCategory category = (QuestionnaireSeries.SeriesCategory) getArguments().getSerializable(KEY_CATEGORY);
            for (Task2 task : listener.getTaskCollection().getQuestionnairesByCategory(category)) {
                if (task instanceof ToDoTask) {
                    Button button = new Button(getContext());
                    button.setText(task.getTitle());
                    button.setOnClickListener(v -> listener.onTaskSelected((ToDoTask) task));
                    list.addView(button);
                }
            }
        }
        return list;
    }
}
