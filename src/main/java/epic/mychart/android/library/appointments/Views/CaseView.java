/*
 * Shows one case as an optional header, a list of procedure rows with thin separators between
 * them, and optional patient instructions, all read from a CaseViewModel. Unlike the bound views
 * nearby, setViewModel reads the model's getters once and builds the content directly, so later
 * changes to the model appear only when it is called again. Each call clears and rebuilds the
 * procedure rows, which lets the same view be reused for another case.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.CaseProcedureViewModel;
import epic.mychart.android.library.appointments.details.CaseViewModel;
import epic.mychart.android.library.appointments.details.PatientInstructionViewModel;
import epic.mychart.android.library.common.viewmodels.GetReadyViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.util.List;

/**
 * Displays a case.
 */
public class CaseView extends LinearLayout {

    /**
     * View that displays the header image and message
     */
    private SectionHeaderView headerView;

    /**
     * Layout that displays procedures
     */
    private LinearLayout proceduresContainer;

    /**
     * View that displays the patient instructions
     */
    private PatientInstructionView instructionsView;

    /**
     * Default constructor.
     *
     * @param context The context to create the view with.
     */
    public CaseView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflates the view and sets up instance variables.
     */
    private void initViews() {
        // inflate
        inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case, this);

        // get subviews
        headerView = (SectionHeaderView)findViewById(R.id.wp_header_view);
        proceduresContainer = (LinearLayout)findViewById(R.id.wp_procedures_container);
        instructionsView = (PatientInstructionView)findViewById(R.id.wp_instructions_view);
    }

    /**
     * Sets the view model and binds values to this view.
     *
     * @param caseViewModel The CaseViewModel to bind to this view.
     */
    public void setViewModel(CaseViewModel caseViewModel) {
        CaseViewModel model = caseViewModel;

        GetReadyViewModel getReadyViewModel = model.getHeaderViewModel();
        // A null header model hides the header entirely, so it takes up no space.
        if (getReadyViewModel == null) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerView.setViewModel(getReadyViewModel);
        }

        // Rows from an earlier call are removed first; otherwise each repeated call would append
        // another full set of procedures.
        proceduresContainer.removeAllViews();
        List<CaseProcedureViewModel> procedureViewModels = model.getProcedureViewModels();
        // A null list leaves the container empty, and an empty list does the same because the loop
        // never runs.
        if (procedureViewModels != null) {
            // useSeparator is false only for the first procedure, so lines appear only between
            // rows: three procedures give row, line, row, line, row.
            boolean useSeparator = false;
            for (CaseProcedureViewModel cpvm : procedureViewModels) {
                if (useSeparator) {
                    // The separator height is a dimension resource in pixels rounded to an int, so
                    // for example 1.5 px becomes 2 and 0.4 px becomes 0.
                    proceduresContainer.addView(inflate(getContext(), R.layout.wp_thin_separator, null),
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    Math.round(getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                }
                useSeparator = true;

                // Each procedure gets a new CaseProcedureView whose content is set once from its
                // model.
                CaseProcedureView cpv = new CaseProcedureView(getContext());
                cpv.setViewModel(cpvm);
                proceduresContainer.addView(cpv);
            }
        }

        PatientInstructionViewModel instructionsViewModel = model.getInstructionsViewModel();
        // A null instructions model hides that section, just as a missing header is hidden.
        if (instructionsViewModel == null) {
            instructionsView.setVisibility(View.GONE);
        } else {
            instructionsView.setVisibility(View.VISIBLE);
            instructionsView.setViewModel(instructionsViewModel);
        }
    }

    public CaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
