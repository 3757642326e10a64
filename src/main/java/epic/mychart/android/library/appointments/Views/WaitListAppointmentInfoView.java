/*
 * Builds its child views in every constructor, so setViewModel and the getters work right after
 * construction. The getters read back whatever text the labels hold, so they reflect the most
 * recent setViewModel call, or the layout's text before any call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.LinkedOfferViewModel;
import epic.mychart.android.library.common.viewmodels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * Shows the header, date, time, visit type, provider and department of a wait list offer.
 */
public class WaitListAppointmentInfoView extends LinearLayout
{
    /**
     * References to children of the inflated layout, assigned once in initViews.
     */
    private TextView headerLabel;
    private DateView dateView;
    private TextView timeLabel;
    private TextView visitTypeLabel;
    private TextView providerLabel;
    private TextView departmentLabel;

    public WaitListAppointmentInfoView(Context context)
    {
        super(context);
        initViews();
    }

    public WaitListAppointmentInfoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    @SuppressWarnings("UnusedDeclaration")
    public WaitListAppointmentInfoView(Context context, AttributeSet attrs,
                                       int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search the new content.
        View view = LinearLayout.inflate(getContext(), R.layout.wp_wait_list_appointment_info_view, this);
        headerLabel = (TextView) view.findViewById(R.id.wp_offer_info_header);
        dateView = (DateView) view.findViewById(R.id.wp_offer_date_view);
        timeLabel = (TextView) view.findViewById(R.id.wp_offer_info_time_label);
        visitTypeLabel = (TextView) view.findViewById(R.id.wp_offer_info_visit_type_label);
        providerLabel = (TextView) view.findViewById(R.id.wp_offer_info_provider_label);
        departmentLabel = (TextView) view.findViewById(R.id.wp_offer_info_department_label);

        // assigning theme colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme, the header keeps the text color set in the layout.
        if (theme != null)
        {
            headerLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    /**
     * Exposes the date view so callers can read or adjust it beyond what setViewModel binds.
     */
    public DateView getDateView()
    {
        return dateView;
    }

    public String getDepartmentName()
    {
        // Returns the label's current text as a String, i.e. whatever setViewModel last placed
        // there.
        return departmentLabel.getText().toString();
    }

    public String getProviderName()
    {
        return providerLabel.getText().toString();
    }

    public String getTime()
    {
        return timeLabel.getText().toString();
    }

    public String getVisitName()
    {
        return visitTypeLabel.getText().toString();
    }

    /**
     * viewModel must not be null, since its getters are called directly; each text goes to its
     * label through ViewTextUtil.setText.
     */
    public void setViewModel(LinkedOfferViewModel viewModel)
    {
        Context context = this.getContext();

        ViewTextUtil.setText(headerLabel, viewModel.getHeaderText(context));

        DateViewModel dateViewModel = viewModel.getDateViewModel();

        // A missing date hides the date view with INVISIBLE rather than GONE, so it keeps its
        // space and the neighboring labels do not shift.
        if (dateViewModel != null)
        {
            dateView.setVisibility(VISIBLE);
            dateView.setViewModel(dateViewModel);
        }
        else
            dateView.setVisibility(INVISIBLE);

        // The remaining labels are filled in the same way whether or not there is a date.
        ViewTextUtil.setText(timeLabel, viewModel.getTimeText(context));
        ViewTextUtil.setText(visitTypeLabel, viewModel.getVisitTypeText(context));
        ViewTextUtil.setText(providerLabel, viewModel.getProviderText(context));
        ViewTextUtil.setText(departmentLabel, viewModel.getDepartmentText(context));
    }
}
