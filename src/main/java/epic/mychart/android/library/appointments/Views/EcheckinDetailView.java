/*
 * Future-detail row for e-check-in items that holds a typed e-check-in view model and forwards
 * resets to it. Row views built by ECheckInPopupFragment bind through the typed overload, which
 * funnels into the DetailBaseViewModel override.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.EcheckinDetailViewModel;

public class EcheckinDetailView extends FutureDetailItemView {
    private EcheckinDetailViewModel echeckinViewModel;

    @Override
    protected void onReset() {
        super.onReset();

        if (echeckinViewModel != null) {
            echeckinViewModel.onViewReset();
        }
    }

    @Override
    public void setViewModel(DetailBaseViewModel baseViewModel) {
        super.setViewModel(baseViewModel);
        // Another model type leaves the earlier e-check-in reference in place.
        if (baseViewModel instanceof EcheckinDetailViewModel) {
            echeckinViewModel = (EcheckinDetailViewModel)baseViewModel;
        }
    }

    public EcheckinDetailView(Context context) {
        super(context);
    }

    public EcheckinDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EcheckinDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewModel(EcheckinDetailViewModel viewModel) {
        // The cast selects the DetailBaseViewModel overload, so binding still runs the base class
        // first and then captures the typed field.
        setViewModel((DetailBaseViewModel)viewModel);
    }
}
