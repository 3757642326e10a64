/*
 * Header for a future appointment's details that shows visit type, date and an organization label,
 * with the first two colored from the current organization's theme. Construction inflates the
 * layout and caches the three labels. Binding a FutureDetailsHeaderViewModel clears this view's
 * earlier bindings and attaches five listeners, one per model property, each handed this view.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentStatusListener;
import epic.mychart.android.library.appointments.details.FutureDetailsHeaderViewModel;
import epic.mychart.android.library.customviews.ExternalDataCompoundLabel;

public class FutureDetailsHeaderView extends FrameLayout implements AppointmentViewBinding {
    ExternalDataCompoundLabel organizationLabel;
    TextView dateLabel;
    TextView visitTypeLabel;

    //region AppointmentViewBinding methods
    @Override
    public void setViewModel(AppointmentStatusListener appointmentStatusListener) {
        // Other AppointmentStatusListener types are ignored, so the existing bindings stay.
        if (appointmentStatusListener instanceof FutureDetailsHeaderViewModel) {
            FutureDetailsHeaderViewModel vm = (FutureDetailsHeaderViewModel)appointmentStatusListener;

            // Removing this observer's bindings first means re-binding to a new model does not
            // leave listeners from the old one attached.
            PEBindingManager.removeBindingsFromObserver(this);
            vm.title.bindAndFire(this, new FutureDetailsTitleListener(this));
            vm.subtitle.bindAndFire(this, new FutureDetailsSubtitleListener(this));
            vm.styledText.bindAndFire(this, new FutureDetailsStyledTextListener(this));
            vm.externalIconVisibility.bindAndFire(this, new ExternalIconVisibilityListener(this));
            vm.organizationIcon.bindAndFire(this, new OrganizationIconListener(this));
        }
    }
    //endregion

    /**
     * Initializes the view.
     */
    private void initViews() {
        // Set up cell.
        View itemView = FrameLayout.inflate(getContext(), R.layout.wp_future_details_header_view, null);
        // The layout is inflated without a parent, so its root's XML layout params are not
        // applied; these explicit params give full width and content height.
        addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        visitTypeLabel = (TextView) itemView.findViewById(R.id.wp_future_details_header_visit_type_label);
        dateLabel = (TextView) itemView.findViewById(R.id.wp_future_details_header_date_label);
        organizationLabel = (ExternalDataCompoundLabel) itemView.findViewById(R.id.wp_future_details_organization_compound_label);

        // The organization label uses the large external-image size.
        organizationLabel.setImageSizeResource(R.dimen.wp_external_image_large_size);

        // Set the visit type and date text colors based on the current organization's theme
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the text colors from the layout are kept.
        if (theme != null) {
            int textColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            visitTypeLabel.setTextColor(textColor);
            dateLabel.setTextColor(textColor);
        }
    }

    //region Constructors
    public FutureDetailsHeaderView(Context context) {
        // Every constructor runs initViews, so the labels exist however the view is created.
        super(context);
        initViews();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureDetailsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    //endregion
}
