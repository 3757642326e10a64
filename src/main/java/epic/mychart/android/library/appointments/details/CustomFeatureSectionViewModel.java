package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.ArrayList;

/**
 * The section of an appointment's details that lists the organisation's custom features, one row
 * each.
 */
public class CustomFeatureSectionViewModel extends DetailBaseViewModel {
    public final PEChangeObservable<ArrayList<CustomFeatureDetailViewModel>> featureListChange = new PEChangeObservable<>(null);
}
