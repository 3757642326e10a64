/*
 * Future-detail row that keeps a typed reference to a custom feature view model and notifies it on
 * reset. The base DetailBaseViewModel overload dispatches into the FutureDetailViewModel overload,
 * so overriding that one catches both binding paths.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.CustomFeatureDetailViewModel;
import epic.mychart.android.library.appointments.details.FutureDetailViewModel;

public class CustomFeatureDetailView extends FutureDetailItemView {
    private CustomFeatureDetailViewModel customFeatureViewModel;

    @Override
    protected void onReset() {
        super.onReset();

        if (customFeatureViewModel != null) {
            customFeatureViewModel.onViewReset();
        }
    }

    @Override
    public void setViewModel(FutureDetailViewModel futureDetailViewModel) {
        // The base binding dereferences the model, so a null argument fails there before the type
        // check.
        super.setViewModel(futureDetailViewModel);
        // Binding a different FutureDetailViewModel subtype keeps any earlier custom feature
        // reference, which onReset would still notify.
        if (futureDetailViewModel instanceof CustomFeatureDetailViewModel) {
            customFeatureViewModel = (CustomFeatureDetailViewModel)futureDetailViewModel;
        }
    }

    public CustomFeatureDetailView(Context context) {
        super(context);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
