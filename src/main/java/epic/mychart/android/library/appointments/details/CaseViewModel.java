package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.common.viewmodels.GetReadyViewModel;

import java.util.List;

/**
 * A surgical case of an appointment: its header, its procedures and the instructions for it.
 */
public class CaseViewModel {
    private final GetReadyViewModel mHeader;
    private final List<CaseProcedureViewModel> mProcedures;
    private final PatientInstructionViewModel mInstructions;

    public CaseViewModel(GetReadyViewModel header, List<CaseProcedureViewModel> procedures, PatientInstructionViewModel instructions) {
        mHeader = header;
        mProcedures = procedures;
        mInstructions = instructions;
    }

    public GetReadyViewModel getHeaderViewModel() {
        return mHeader;
    }

    public List<CaseProcedureViewModel> getProcedureViewModels() {
        return mProcedures;
    }

    public PatientInstructionViewModel getInstructionsViewModel() {
        return mInstructions;
    }
}
