/*
 * Hosts a time view and a wait-list detail view in one frame that has the organization's
 * background color, and binds both to the two sub-models of a combined view model. Inflation runs
 * once in each constructor. After that, setViewModel can be called repeatedly, and each call
 * replaces the bindings from the previous one.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.TimeAndWaitListViewModel;

public class TimeAndWaitListView extends FrameLayout implements AppointmentViewBinding {

    TimeView timeView;
    WaitListDetailView waitListDetailView;

    public TimeAndWaitListView(Context context) {
        super(context);
        initView();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeAndWaitListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Any other kind of status listener, or null, returns early and leaves the existing
        // bindings in place.
        if (!(viewModel instanceof TimeAndWaitListViewModel)) {
            return;
        }

        TimeAndWaitListViewModel timeAndWaitListViewModel = (TimeAndWaitListViewModel) viewModel;

        // Clearing first keeps a model set earlier from still driving these child views.
        PEBindingManager.removeBindingsFromObserver(this);
        timeAndWaitListViewModel.timeViewModel.bindAndFire(this, new TimeAndWaitListListener(this));
        timeAndWaitListViewModel.waitListViewModel.bindAndFire(this, new WaitListDetailListener(this));
    }

    private void initView() {
        // Inflated with this frame as root, so both child views are found directly on it.
        inflate(getContext(), R.layout.wp_time_and_wait_list_action_container, this);
        timeView = findViewById(R.id.wp_time_view);
        waitListDetailView = findViewById(R.id.wp_wait_list_detail_view);

        // Without a theme for the current organization, the background keeps whatever the layout
        // gives it.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
    }
}
