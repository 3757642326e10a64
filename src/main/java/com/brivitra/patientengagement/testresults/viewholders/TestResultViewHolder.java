package com.brivitra.patientengagement.testresults.viewholders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;
import com.brivitra.patientengagement.testresults.models.TestResult2;

public class TestResultViewHolder extends RecyclerView.ViewHolder {
    private final View rowView; //the row view for the viewholder
    // component views from the list item
    private final View separatorView;
    private final UnreadIndicatorView unreadIndicator;
    private final TextView titleText;
    private final ImageView abnormalIndicator;
    private final ImageView externalIcon;
    private final TextView subtitleText;
    private final TextView dateText;
    private final ProviderImageView providerImage;
    private final TextView previewText;

    public TestResultViewHolder(View rowView) {
        super(rowView);
        this.rowView = rowView;
        //retrieve the component views from the list item view
        separatorView = rowView.findViewById(R.id.wp_testresultslistitem_separator);
        unreadIndicator = rowView.findViewById(R.id.wp_testresultslistitem_unread_indicator);
        titleText = rowView.findViewById(R.id.wp_testresultslistitem_title);
        abnormalIndicator = rowView.findViewById(R.id.wp_testresultslistitem_abnormal_indicator);
        externalIcon = rowView.findViewById(R.id.wp_external_data_icon);
        subtitleText = rowView.findViewById(R.id.wp_testresultslistitem_subtitle);
        dateText = rowView.findViewById(R.id.wp_testresultslistitem_date);
        providerImage = rowView.findViewById(R.id.wp_testresultslistitem_photo);
        previewText = rowView.findViewById(R.id.wp_testresultslistitem_previewbody);
    }

    /**
     * Configures the view for this ViewHolder instance based on a particular test result
     *
     * @param result the test result to configure the view by
     */
    public void bind(TestResult2 result, PatientContext patientContext, int position, TestResultActionListener listener) {
        Context context = rowView.getContext();
        // A null organization counts as non-external. This matches the clickability rule in
        // TestResultsAdapter.
        boolean isExternal = result.getOrganization() != null && result.getOrganization().isExternal();
        int textColorPrimary = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
        int textColorSecondary = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);


        //determine if the separator view should be visible
        float sepVisibility = position > 0 ? View.VISIBLE : View.GONE;
        separatorView.setVisibility(Math.round(sepVisibility));

        // configure the Test Result title text
        titleText.setText(result.getName());
        // if the result is 'read' set the title text style as 'NORMAL', if the result has not been 'read' set the text style as 'BOLD'
        if (result.getRead()) {
            titleText.setTypeface(null, Typeface.NORMAL);
        } else {
            titleText.setTypeface(null, Typeface.BOLD);
        }

        //the Test Result date text
        String dateString = DateUtil.getDateString(result.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR);
        dateText.setText(dateString);
        // if the result is 'read' set the date text color to 'textColorSecondary' of the current theme and a 'NORMAL' text style
        if (result.getRead()) {
            dateText.setTextColor(textColorSecondary);
            dateText.setTypeface(null, Typeface.NORMAL);
        } else { // if the result has not been 'read' set the date text color to 'textColorPrimary' of the current theme and a 'BOLD' text style to to distinguish the result as unread
            dateText.setTextColor(textColorPrimary);
            dateText.setTypeface(null, Typeface.BOLD);
        }

        // configure the Test Result subtitle text, if result.getOrderedBy() is not blank text will be set to it, else text will be set to "No ordering provider"
        if (!StringUtils.isNullOrWhiteSpace(result.getOrderedBy())) {
            subtitleText.setText(result.getOrderedBy());
        } else {
            subtitleText.setText(R.string.wp_test_results_no_ordering_provider);
        }
        // if the result is 'read' set the subtitle text color to 'textColorSecondary' of the current theme and a 'NORMAL' text style
        if (result.getRead()) {
            subtitleText.setTextColor(textColorSecondary);
            subtitleText.setTypeface(null, Typeface.NORMAL);
        } else { // if the result has not been 'read' set the subtitle text color to 'textColorPrimary' of the current theme and a 'BOLD' text style
            subtitleText.setTextColor(textColorPrimary);
            subtitleText.setTypeface(null, Typeface.BOLD);
        }

        unreadIndicator.setUnread(!result.getRead());
        // A null result type falls back to the lab-result style.
        if (result.getResultType() != null) {
            unreadIndicator.setStyle(result.getResultType().getUnreadIndicatorStyle());
        } else {
            unreadIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT);
        }

        // if the result is abnormal the exclamation image identifier will be visible, if the result is not abnormal the exclamation image identifier will be invisible
        abnormalIndicator.setVisibility(result.isAbnormal() ? View.VISIBLE : View.INVISIBLE);

        // if the result is external the external data icon will be visible and clickable, otherwise it is hidden
        if (isExternal) {
            externalIcon.setVisibility(View.VISIBLE);
            // The non-external branch leaves any old click listener on the hidden icon. That is
            // harmless only while the icon stays GONE.
            externalIcon.setOnClickListener(new ResultClickListener(this, listener, result));
        } else {
            externalIcon.setVisibility(View.GONE);
        }

        ITestResultDetailComponentAPI component = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        boolean hasAccessToTestResultDetail = component != null && component.hasAccessToTestResultDetails(patientContext, result.getOrganization()) == ComponentAccessResult.ACCESS_ALLOWED;

        // the preview is only shown for unread, non-external results that have a preview body, whose details are not hidden
        // and whose details the patient has access to
        float darkenUnreadValue = !result.getRead() && !StringUtils.isNullOrWhiteSpace(result.getPreviewBody()) && hasAccessToTestResultDetail && !result.isHideDetails() && !isExternal ? View.VISIBLE : View.GONE;
        boolean darkenUnread = (Math.round(darkenUnreadValue) == View.VISIBLE);

        // The accessibility text is built by wrapping layers in a fixed order: abnormal, then
        // unread, ordering provider, external organization and preview. Each string resource takes
        // the previous description as its first argument.
        String description = rowView.getContext().getString(R.string.wp_test_results_accessibility_name_date, result.getName(), dateString);
        if (result.isAbnormal()) {
            description = context.getString(R.string.wp_test_results_accessibility_abnormal, description);
        }
        if (!result.getRead()) {
            description = context.getString(R.string.wp_test_results_accessibility_unread, description);
        }
        if (!StringUtils.isNullOrWhiteSpace(result.getOrderedBy())) {
            description = context.getString(R.string.wp_test_results_accessibility_ordering_provider, description, result.getOrderedBy());
        }
        if (isExternal) {
            // isExternal guarantees that getOrganization() is non-null here.
            description = context.getString(R.string.wp_test_results_accessibility_cell_external, description, result.getOrganization().getOrganizationName());
        }
        if (darkenUnread) {
            description = context.getString(R.string.wp_test_results_accessibility_preview_text, description, result.getPreviewBody());
        }
        rowView.setContentDescription(description);



        // if darkenUnread is true the preview body is shown beneath the result, otherwise the preview TextView is cleared and hidden
        if (darkenUnread) {
            previewText.setText(result.getPreviewBody());
            previewText.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared so a recycled row does not keep an old preview.
            previewText.setText("");
            previewText.setVisibility(View.GONE);
        }
        // The provider image requires the preview to be shown and a non-blank preview name.
        float startUnreadIconValue = darkenUnread && !StringUtils.isNullOrWhiteSpace(result.getPreviewName()) ? View.VISIBLE : View.GONE;
        boolean startUnreadIcon = Math.round(startUnreadIconValue) == View.VISIBLE;

        // if darkenUnread is true and the preview name is not blank the provider image is shown, otherwise it is hidden
        if (startUnreadIcon) {
            providerImage.setVisibility(View.VISIBLE);
            providerImage.setProviderImage(result, result.getPreviewName(), patientContext);
        } else {
            providerImage.setVisibility(View.GONE);
        }

    }
}
