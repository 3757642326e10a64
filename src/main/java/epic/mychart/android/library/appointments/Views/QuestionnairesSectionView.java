/*
 * A vertical container for an appointment's questionnaires. It accepts only a
 * QuestionnairesSectionViewModel and binds that model's questionnaire list to
 * QuestionnairesChangeListener, which refills this layout with one row per questionnaire and
 * separators between rows.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.QuestionnairesSectionViewModel;

public class QuestionnairesSectionView extends LinearLayout implements DetailBindable {
    @Override
    public void setViewModel(DetailBaseViewModel viewModel) {
        if (!(viewModel instanceof QuestionnairesSectionViewModel)) {
            return;
        }

        QuestionnairesSectionViewModel sectionViewModel = (QuestionnairesSectionViewModel) viewModel;
        // Old bindings are cleared first, so a list change on a previously bound model no longer
        // rebuilds these rows.
        PEBindingManager.removeBindingsFromObserver(this);

        sectionViewModel.questionnaires.bindAndFire(this, new QuestionnairesChangeListener(this));
    }

    public QuestionnairesSectionView(Context context) {
        super(context);
        initViews();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QuestionnairesSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Vertical orientation stacks the rows and separators that the listener adds, from top to
        // bottom.
        setOrientation(VERTICAL);
    }
}
