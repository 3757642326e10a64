/*
 * Specializes the future-detail row so it keeps a typed handle on a confirmation view model and
 * forwards resets to it. Binding always goes through the base class first, and the typed field is
 * then set or cleared, so onReset only reaches a confirmation model that is currently bound.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.ConfirmationDetailViewModel;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;

public class ConfirmationDetailView extends FutureDetailItemView {
    /**
     * Null until a ConfirmationDetailViewModel is bound, and set back to null whenever any other
     * model type is bound.
     */
    private ConfirmationDetailViewModel confirmationViewModel;

    @Override
    protected void onReset() {
        super.onReset();

        if (confirmationViewModel != null) {
            confirmationViewModel.onViewReset();
        }
    }

    @Override
    public void setViewModel(DetailBaseViewModel baseViewModel) {
        super.setViewModel(baseViewModel);
        // Other view model types are still bound by the base class, and clear the earlier typed
        // reference.
        if (baseViewModel instanceof ConfirmationDetailViewModel) {
            confirmationViewModel = (ConfirmationDetailViewModel)baseViewModel;
        } else {
            confirmationViewModel = null;
        }
    }

    public ConfirmationDetailView(Context context) {
        super(context);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmationDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
