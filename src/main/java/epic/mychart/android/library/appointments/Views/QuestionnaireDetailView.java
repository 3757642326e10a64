/*
 * Displays a questionnaire as a future detail row. It keeps a typed reference to its
 * QuestionnaireViewModel, so resetting the view also resets that model after the base reset.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.FutureDetailViewModel;
import epic.mychart.android.library.appointments.details.QuestionnaireViewModel;

/**
 * View used to visually represent QuestionnaireViewModels
 */
public class QuestionnaireDetailView extends FutureDetailItemView {

    /**
     * Set only when setViewModel receives a QuestionnaireViewModel; it stays null until then, and
     * onReset skips it while null.
     */
    private QuestionnaireViewModel questionnaireViewModel;

    public QuestionnaireDetailView(Context context) {
        super(context);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resets the view.
     */
    @Override
    protected void onReset() {
        super.onReset();

        if (questionnaireViewModel != null) {
            questionnaireViewModel.reset();
        }
    }

    /**
     * Set a new FutureDetailViewModel to represent.
     *
     * @param viewModel The detail view model to represent.
     */
    @Override
    public void setViewModel(FutureDetailViewModel viewModel) {
        // The base class handles display for every detail model; the questionnaire type is checked
        // only afterwards, to keep the reference.
        super.setViewModel(viewModel);

        if (viewModel instanceof QuestionnaireViewModel) {
            this.questionnaireViewModel = (QuestionnaireViewModel) viewModel;
        }
    }
}
