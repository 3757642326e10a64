/*
 * Future-detail row that remembers a copay view model so resets can be forwarded to it. Both
 * binding entry points run the base binding first and then store the typed reference.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.CopayDetailViewModel;
import epic.mychart.android.library.appointments.details.DetailBaseViewModel;

public class CopayDetailView extends FutureDetailItemView {
    private CopayDetailViewModel copayViewModel;

    @Override
    protected void onReset() {
        super.onReset();

        if (copayViewModel != null) {
            copayViewModel.onViewReset();
        }
    }

    /**
     * Typed entry point: the cast routes to the base class's DetailBaseViewModel overload, and the
     * field is assigned directly, so a null argument clears it.
     */
    public void setCopayDetailViewModel(CopayDetailViewModel viewModel) {
        super.setViewModel((DetailBaseViewModel) viewModel);
        copayViewModel = viewModel;
    }

    @Override
    public void setViewModel(DetailBaseViewModel baseViewModel) {
        super.setViewModel(baseViewModel);
        // Other model types leave copayViewModel unchanged, so onReset still reaches the last
        // copay model.
        if (baseViewModel instanceof CopayDetailViewModel) {
            copayViewModel = (CopayDetailViewModel)baseViewModel;
        }
    }

    public CopayDetailView(Context context) {
        super(context);
    }

    public CopayDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopayDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
