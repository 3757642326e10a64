/*
 * List cell for a visit guide item: it inflates a row layout into this frame, shows the item's
 * label text and handles taps through VisitGuideClickListener. All three constructors run the same
 * setup, after which setViewModel binds a VisitGuideItemViewModel to the label. Theme colors for
 * the icon and background are applied once, at setup.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.VisitGuideItemViewModel;

public class VisitGuideItemView extends FrameLayout implements ItemBindable
{
    /**
     * Package-visible and holding the last bound visit guide model; null until setViewModel
     * receives one.
     */
    VisitGuideItemViewModel viewModel;

    private TextView mainLabel;

    public VisitGuideItemView(Context context)
    {
        super(context);

        // initViews must run in every constructor, because setViewModel writes to mainLabel, which
        // it assigns.
        initViews();
    }

    @Override
    public void setViewModel(AppointmentItemViewModel itemViewModel)
    {
        // Item models of any other type are ignored, so the previous binding and label text stay
        // in place.
        if (!(itemViewModel instanceof VisitGuideItemViewModel)) {
            return;
        }

        viewModel = (VisitGuideItemViewModel) itemViewModel;
        mainLabel.setText(viewModel.getLabelText(getContext()));
    }

    private void initViews()
    {
        // Inflating with a null root drops the layout root's own layout params; addView then gives
        // it this frame's defaults.
        LinearLayout rootView = (LinearLayout)LinearLayout.inflate(getContext(), R.layout.wp_apt_pvg_list_cell, null);
        addView(rootView);

        mainLabel = (TextView) rootView.findViewById(R.id.wp_visit_guide_view_main_label);
        // The listener is set on the whole frame, so a tap anywhere in the cell is handled.
        setOnClickListener(new VisitGuideClickListener(this));

        // assigning theme colors
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme for the current organization, the forward icon and background keep the
        // colors from the layout.
        if (theme != null)
        {
            ImageView forwardIcon = (ImageView) rootView.findViewById(R.id.wp_pvg_cell_icon);
            UiUtil.colorifyDrawable(getContext(), forwardIcon.getDrawable());
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    public VisitGuideItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

    public VisitGuideItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initViews();
    }
}
