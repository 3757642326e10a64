package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;

/**
 * A Detail row that displays the testing or vaccine status for the user.
 * Required Theme items:
 *      BrandedColor.TINT_COLOR
 *      BrandedColor.WARNING_BACKGROUND_COLOR
 *      BrandedColor.INFORMATIONAL_BACKGROUND_COLOR
 */
public class CovidStatusDetailRow extends LinearLayout {

    /**
     * Primary text and icon color used for a detected test result.
     */
    final static int RED_COLOR = Color.parseColor("#D80000");
    /**
     * Primary text color used when a completed vaccine status should be highlighted.
     */
    final static int GREEN_COLOR = Color.parseColor("#0F784A");
    LinearLayout rootLayout;
    public ImageView icon;
    public TextView primaryText;
    private TextView secondaryText;
    private TextView subtext;
    private LinearLayout subtextHolder;
    private View textBottomDivider;
    private ImageView toggleIcon;
    private CardView infoBanner;
    private ImageView infoBannerIcon;
    private TextView infoBannerText;
    private IPETheme theme;

    /**
     * Views are inflated and bound here, so every field below is set before any setter runs.
     */
    public CovidStatusDetailRow(Context context) {
        super(context);
        bindViews(context);
    }

    /**
     * Only called when there is subtext to show. It makes the toggle visible and wires the row
     * click and the subtext click, so rows without subtext never expand.
     */
    private void setupListeners() {
        toggleIcon.setVisibility(View.VISIBLE);
        rootLayout.setOnClickListener(new RowClickListener(this));
        subtextHolder.setOnClickListener(new AccessibilityClickListener(this));
    }

    private void bindViews(Context context) {
        // getLayoutId is virtual and runs during construction, so an override must not depend on
        // subclass fields, which are not yet initialized at this point.
        View root = LinearLayout.inflate(context, getLayoutId(), this);
        rootLayout = root.findViewById(R.id.wp_covid_status_detail_row_root);
        primaryText = root.findViewById(R.id.wp_covid_status_detail_row_primary_text);
        secondaryText = root.findViewById(R.id.wp_covid_status_detail_row_secondary_text);
        subtext = root.findViewById(R.id.wp_covid_status_detail_row_subtext);
        subtextHolder = root.findViewById(R.id.wp_covid_status_detail_row_subtext_holder);
        icon = root.findViewById(R.id.wp_covid_status_detail_row_icon);
        textBottomDivider = root.findViewById(R.id.wp_covid_status_detail_row_text_bottom_divider);
        toggleIcon = root.findViewById(R.id.wp_covid_status_detail_row_toggle);
        infoBanner = root.findViewById(R.id.wp_covid_status_detail_row_info_banner);
        infoBannerIcon = root.findViewById(R.id.wp_covid_status_detail_row_info_banner_icon);
        infoBannerText = root.findViewById(R.id.wp_covid_status_detail_row_info_banner_text);
    }

    /**
     * Flips the subtext between GONE and VISIBLE, rotating the toggle 180 degrees when expanded.
     * It also updates the toggle's description and announces the new state for accessibility
     * users.
     */
    final void toggleSubtext() {
        String announceString;

        // Any state other than GONE, including INVISIBLE, is treated as expanded and collapses on
        // the next toggle.
        if (subtextHolder.getVisibility() == View.GONE) {
            subtextHolder.setVisibility(View.VISIBLE);
            toggleIcon.setRotation(180);
            announceString = getResources().getString(R.string.wp_infection_control_covid_status_row_expanded_ax);
        } else {
            subtextHolder.setVisibility(View.GONE);
            toggleIcon.setRotation(0);
            announceString = getResources().getString(R.string.wp_infection_control_covid_status_row_collapsed_ax);
        }

        toggleIcon.setContentDescription(announceString);
        announceForAccessibility(announceString);
    }

    /**
     * Sets the content of the detail row
     */
    public void setContent(String primaryText, String secondaryText, Integer iconId, Integer textColor) {
        this.setContentWithSubtext(primaryText, secondaryText, null, iconId, textColor, false);
    }

    /**
     * Sets the content of the detail row
     */
    public void setContentWithDivider(String primaryText,  String subText, Integer iconId, Integer textColor, boolean showTextBottomDivider) {
        this.setContentWithSubtext(primaryText, null, subText, iconId, textColor, showTextBottomDivider);
    }

    /**
     * Sets the content of the detail row
     */
    public void setContentWithSubtext(String primaryText, String boldSubtext, String subText, Integer iconId, Integer textColor,
                                  boolean showTextBottomDivider) {
        // Sets all three texts, even null ones, so that earlier content is overwritten.
        this.primaryText.setText(primaryText);
        this.secondaryText.setText(boldSubtext);
        this.subtext.setText(subText);
        // A blank bold subtext hides the secondary text; a later call with one shows it again.
        if (StringUtils.isNullOrWhiteSpace(boldSubtext)) {
            this.secondaryText.setVisibility(View.GONE);
        } else {
            this.secondaryText.setVisibility(View.VISIBLE);
        }

        // Listeners are attached only when the subtext has visible characters. Calling this twice
        // with subtext attaches them again and replaces the earlier ones.
        if (!StringUtils.isNullOrWhiteSpace(subText)) {
            setupListeners();
        }

        if (iconId != null) {
            this.icon.setImageResource(iconId);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned with
            // rows that have icons.
            this.icon.setVisibility(View.INVISIBLE);
        }

        // A null color keeps the layout's colors, and any color a subclass already set on
        // primaryText is preserved.
        if (textColor != null) {
            this.primaryText.setTextColor(textColor);
            this.icon.setColorFilter(textColor);
        }
        textBottomDivider.setVisibility(showTextBottomDivider ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the info banner of the row
     * @param text
     *      the text of the banner
     * @param shouldDisplayWarning
     *      true to use the warning banner.  False to use the informational banner.
     */
    public void showInfoBanner(String text, boolean shouldDisplayWarning) {
        // The banner and its text are shown even without a theme. Only the background and icon
        // depend on it, so call setTheme first to get them.
        infoBanner.setVisibility(VISIBLE);
        infoBannerText.setText(text);
        if (theme == null) {
            return;
        }
        if (shouldDisplayWarning) {
            infoBanner.setCardBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
            infoBannerIcon.setImageResource(R.drawable.yield_yellow);
        } else {
            infoBanner.setCardBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            infoBannerIcon.setImageResource(R.drawable.info_button);
        }
    }

    /**
     * Returns the layout ID for the layout to use for the row.
     * Override this function to use a different layout for the row (e.g. when creating sub classes)
     */
    int getLayoutId() {
        return R.layout.covid_status_detail_row;
    }

    /**
     * Replaces the subtext views with the given view.
     * @param subtextView
     *      the view to use as custom subtext
     */
    public void setCustomSubtext(View subtextView) {
        // Any earlier custom subtext is discarded, and expanding and collapsing are enabled
        // whatever the view's content.
        this.subtextHolder.removeAllViews();
        this.subtextHolder.addView(subtextView);
        setupListeners();
    }

    /**
     * The theme must not be null, since it is dereferenced at once. It also colors the toggle
     * icon.
     */
    public void setTheme(IPETheme theme) {
        this.theme = theme;
        toggleIcon.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }
}
