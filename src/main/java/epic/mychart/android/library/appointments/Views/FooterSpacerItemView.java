/*
 * Empty frame whose only job is to take its height from a footer spacer view model. Binding
 * subscribes a FooterSpacerChangeListener to the model's spacer height, and that listener resizes
 * this view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.FooterSpacerViewModel;

public class FooterSpacerItemView extends FrameLayout implements ItemBindable {
    //region Init methods
    private void init() { }
    //endregion

    //region ItemBindable Methods
    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Other item view model types are ignored and leave the view's size as it is.
        if (viewModel instanceof FooterSpacerViewModel) {
            ( (FooterSpacerViewModel)viewModel).spacerHeight.bindAndFire(this, new FooterSpacerChangeListener(this));
        }
    }
    //endregion

    //region Constructors
    public FooterSpacerItemView(Context context) {
        super(context);
        // init is empty, so construction only sets up the frame itself.
        init();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    //endregion
}
