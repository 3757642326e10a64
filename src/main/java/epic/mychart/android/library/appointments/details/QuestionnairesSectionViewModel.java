package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import java.util.ArrayList;

/**
 * The section of an appointment's details that lists the visit's questionnaires, one row each.
 */
public class QuestionnairesSectionViewModel extends DetailBaseViewModel {
    public final PEChangeObservable<ArrayList<QuestionnaireViewModel>> questionnaires = new PEChangeObservable<>(null);
}
