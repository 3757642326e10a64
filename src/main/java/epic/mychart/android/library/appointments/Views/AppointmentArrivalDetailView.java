package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.AppointmentArrivalViewModel;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;

/**
 * A FutureDetailItemView with its details set and bound by the AppointmentArrivalViewModel.
 */
public class AppointmentArrivalDetailView extends FutureDetailItemView implements DetailBindable {

    /**
     * Creates an instance of AppointmentArrivalDetailView.
     *
     * @param context The Activity or Context that contains this view.
     */
    public AppointmentArrivalDetailView(Context context) {
        super(context);
    }

    /**
     * @see FutureDetailItemView#onReset()
     */
    @Override
    protected void onReset() {
        // The arrival view model is only set when setViewModel received an
        // AppointmentArrivalViewModel, so it may still be null here.
        if (arrivalViewModel != null) {
            arrivalViewModel.reset();
        }
    }

    /**
     * A reference to the view model for this view, as an AppointmentArrivalViewModel.
     */
    private AppointmentArrivalViewModel arrivalViewModel;

    @Override
    public void setViewModel(DetailBaseViewModel viewModel) {
        super.setViewModel(viewModel);

        // Other DetailBaseViewModel types are bound by the superclass only, and the previous
        // arrival reference is kept in that case.
        if (viewModel instanceof AppointmentArrivalViewModel) {
            arrivalViewModel = (AppointmentArrivalViewModel)viewModel;
        }
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentArrivalDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
