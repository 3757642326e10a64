package epic.mychart.android.library.appointments.Views;

import android.view.View;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.QuestionnaireViewModel;

import java.util.ArrayList;

/**
 * The {@link IPEChangeEventListener} for the list of questionnaires.
 * Fills the questionnaire views from view models in {@link QuestionnairesSectionView}.
 */
class QuestionnairesChangeListener implements IPEChangeEventListener<QuestionnairesSectionView, ArrayList<QuestionnaireViewModel>> {
    /**
     * The section view.
     */
    final QuestionnairesSectionView sectionView;

    /**
     * Creates a new instance.
     * @param sectionView The section view.
     */
    QuestionnairesChangeListener(QuestionnairesSectionView sectionView) {
        this.sectionView = sectionView;
    }

    /**
     * Updates the questionnaire views with new values.
     * @param view The {@link QuestionnairesSectionView}.
     * @param oldValue The old {@link QuestionnaireViewModel}s.
     * @param newValue The new {@link QuestionnaireViewModel}s.
     */
    @Override
    public void onChange(QuestionnairesSectionView view, ArrayList<QuestionnaireViewModel> oldValue, ArrayList<QuestionnaireViewModel> newValue) {
        // Clears every row before any early return, so an empty or null list leaves the section
        // empty.
        view.removeAllViews();
        if (newValue == null || newValue.size() == 0) {
            return;
        }

        boolean isFirstPass = true;
        for (QuestionnaireViewModel questionnaireViewModel : newValue) {
            // Separators go only between rows. Three questionnaires give two separators.
            if (!isFirstPass) {
                // Separator height is the dimension resource rounded to whole pixels.
                view.addView(View.inflate(view.getContext(), R.layout.wp_thin_separator, null),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                Math.round(view.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
            }

            // Rows use the section's own context, the same one given as view.
            QuestionnaireDetailView rowView = new QuestionnaireDetailView(sectionView.getContext());
            rowView.setViewModel(questionnaireViewModel);
            view.addView(rowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            isFirstPass = false;
        }
    }
}
