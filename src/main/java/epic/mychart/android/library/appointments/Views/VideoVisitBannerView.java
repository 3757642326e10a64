/*
 * Shows a banner label inside a frame, tinted with the organization's brand color, with its text
 * bound to a video banner view model.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.VideoBannerViewModel;

public class VideoVisitBannerView extends FrameLayout implements AppointmentViewBinding {
    TextView label;

    public VideoVisitBannerView(Context context) {
        super(context);
        initView();
    }

    public VideoVisitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoVisitBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void setViewModel(AppointmentStatusListener viewModel) {
        // Null or any other status listener type is ignored, so the previous text binding stays.
        if(!(viewModel instanceof VideoBannerViewModel)) {
            return;
        }

        VideoBannerViewModel videoViewModel = (VideoBannerViewModel) viewModel;
        // Earlier bindings on this view are dropped first, so only the new model's banner text
        // updates the label.
        PEBindingManager.removeBindingsFromObserver(this);
        videoViewModel.bannerText.bindAndFire(this, new VideoVisitBannerTextListener(this));
    }

    private void initView() {
        // Inflated without a root and added by hand, so the banner gets explicit match-parent
        // width and wrap-content height. This also lets the tint be applied to the inflated banner
        // rather than to this frame.
        View bannerView = inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);
        addView(bannerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The label is looked up on the inflated banner, which is the only child initView adds to
        // this frame.
        label = bannerView.findViewById(R.id.wp_video_visit_indicator_label);

        // Apply organization theme if available
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            bannerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }
}
