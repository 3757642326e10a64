package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

/**
 * A detail row of a future appointment: a header, a detail text, a button and the state of the
 * row's action, each observed by the row view. A tap on the button calls onItemClicked.
 */
public abstract class FutureDetailViewModel extends DetailBaseViewModel {

    public abstract PEChangeObservable getHeader();

    public abstract PEChangeObservable getDetail();

    public abstract PEChangeObservable getButton();

    public abstract PEChangeObservable getAction();

    public abstract void onItemClicked();
}
