package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.GetReadySectionViewModel;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

/**
 * The "get ready" section of an appointment's details: its header above one row view per row.
 */
public class GetReadySectionView extends LinearLayout implements AppointmentViewBinding {
    SectionHeaderView getReadyView;
    LinearLayout rowContainer;

    /**
     * Holds one row's view.
     */
    static class RowLayout extends LinearLayout {
        RowLayout(Context context, DetailBindable rowView) {
            super(context);
            setOrientation(VERTICAL);
            addView((View) rowView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public GetReadySectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        getReadyView = new SectionHeaderView(context);
        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(VERTICAL);
        addView(getReadyView);
        addView(rowContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    DetailBindable createRowView(GetReadySectionViewModel.RowType type) {
        switch (type) {
            case ECHECKIN:
                return new EcheckinDetailView(getContext());
            case QUESTIONNAIRES:
                return new QuestionnairesSectionView(getContext());
            case CUSTOM_FEATURES:
                return new CustomFeatureSectionView(getContext());
            case PATIENT_INSTRUCTIONS:
            default:
                return new PatientInstructionView(getContext());
        }
    }

    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        if (!(viewModel instanceof GetReadySectionViewModel)) {
            return;
        }
        GetReadySectionViewModel vm = (GetReadySectionViewModel) viewModel;
        PEBindingManager.removeBindingsFromObserver(this);
        vm.header.bindAndFire(this, new GetReadySectionListener(this));
        vm.rows.bindAndFire(this, new GetReadySectionRowsListener(this));
    }
}
