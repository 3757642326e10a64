package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;

import java.util.ArrayList;

/**
 * A section of the appointment list: its header and its rows.
 */
public abstract class AppointmentSectionViewModel {
    public final PEListObservable<AppointmentItemViewModel> observable =
            new PEListObservable<>(new ArrayList<AppointmentItemViewModel>());
    public final PEChangeObservable<GetReadyViewModel> headerModel;

    protected AppointmentSectionViewModel(GetReadyViewModel header) {
        headerModel = new PEChangeObservable<>(header);
    }

    public boolean isHeaderEnabled() {
        return headerModel.getValue() != null;
    }

    /**
     * An empty section shows no header.
     */
    public boolean isHeaderVisible() {
        return observable.size() > 0;
    }
}
