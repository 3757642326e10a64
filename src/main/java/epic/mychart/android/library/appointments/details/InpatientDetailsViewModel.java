package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEventObservable;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

/**
 * The details of a hospital stay: its title, dates, label, note and the stay's people, with an
 * action button, an offer button and a button for the stay's blocks; a null button hides it.
 */
public class InpatientDetailsViewModel extends DetailBaseViewModel {
    public final PEChangeObservable<DisplayableText> title = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> dateText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> label = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> note = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> name = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> actionDescription = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayableText> offerDescription = new PEChangeObservable<>(null);
    public final PEChangeObservable<AppointmentButtonViewModel> actionButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<AppointmentButtonViewModel> offerButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<epic.mychart.android.library.common.viewmodels.AppointmentButtonViewModel> hspBlockButton =
            new PEChangeObservable<>(null);

    public final PEEventObservable actionEvent = new PEEventObservable();
    public final PEEventObservable offerEvent = new PEEventObservable();
    public final PEEventObservable hspBlockEvent = new PEEventObservable();
}
