package epic.mychart.android.library.appointments.details;

import android.view.View;

import epic.mychart.android.library.appointments.Views.FooterSpacerItemView;
import epic.mychart.android.library.appointments.Views.FutureAppointmentItemView;
import epic.mychart.android.library.appointments.Views.PastAppointmentItemView;
import epic.mychart.android.library.appointments.Views.StandAloneOfferView;
import epic.mychart.android.library.appointments.Views.VisitGuideItemView;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

/**
 * The row types of the appointment list: each names the view that shows it and the row view model
 * it shows.
 */
public enum AppointmentListViewType {
    SECTION_HEADER(SectionHeaderView.class, null),
    FUTURE_APPOINTMENT(FutureAppointmentItemView.class, FutureAppointmentViewModel.class),
    PAST_APPOINTMENT(PastAppointmentItemView.class, PastAppointmentViewModel.class),
    FOOTER_SPACER(FooterSpacerItemView.class, FooterSpacerViewModel.class),
    VISIT_GUIDE(VisitGuideItemView.class, VisitGuideItemViewModel.class),
    STAND_ALONE_OFFER(StandAloneOfferView.class, StandAloneOfferViewModel.class);

    private final Class<? extends View> mViewClass;
    private final Class<? extends AppointmentItemViewModel> mViewModelClass;

    AppointmentListViewType(Class<? extends View> viewClass, Class<? extends AppointmentItemViewModel> viewModelClass) {
        mViewClass = viewClass;
        mViewModelClass = viewModelClass;
    }

    public int intValue() {
        return ordinal();
    }

    public Class<? extends View> getViewClass() {
        return mViewClass;
    }

    public static AppointmentListViewType get(int value) {
        AppointmentListViewType[] types = values();
        return value >= 0 && value < types.length ? types[value] : null;
    }

    public static AppointmentListViewType typeForItemViewModel(AppointmentItemViewModel item) {
        for (AppointmentListViewType type : values()) {
            if (type.mViewModelClass != null && type.mViewModelClass.isInstance(item)) {
                return type;
            }
        }
        return null;
    }
}
