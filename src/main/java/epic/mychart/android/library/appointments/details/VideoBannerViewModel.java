package epic.mychart.android.library.appointments.details;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * The banner of a video visit: whether it can be joined now, or that it is a video visit.
 */
public class VideoBannerViewModel implements AppointmentStatusListener {

    public final PEChangeObservable<DisplayableText> bannerText = new PEChangeObservable<>(null);

    public VideoBannerViewModel(Appointment appointment) {
        update(appointment);
    }

    private void update(Appointment appointment) {
        if (appointment == null || !appointment.isVideoVisit()) {
            bannerText.setValue(null);
            return;
        }
        final int text = appointment.canJoinVideo() ? R.string.wp_video_visit_banner_ready_title : R.string.wp_video_visit_mode_text;
        bannerText.setValue(new DisplayableText.Dynamic(context -> context.getString(text)));
    }

    @Override
    public void onAppointmentConfigured(AppointmentConfigCallback appointmentConfigCallback) {
        update(appointmentConfigCallback.appointment);
    }

    @Override
    public void setListener(Object source) {
    }
}
