/*
 * Shows the pre-text string at the top of the list, with a show-more button tinted by the current
 * organization's theme. Binding sets the text, then registers a fresh layout listener that
 * decides, once the view is laid out, whether the button and taps are active.
 */
package com.brivitra.patientengagement.testresults.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.listeners.TestResultActionListener;

public class PreTextViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible so TruncationLayoutListener can check truncation and attach click listeners.
     */
    final TextView preTextView;
    final Button showMoreButton;
    private TruncationLayoutListener truncationLayoutListener;

    /**
     * PreTextViewHolder constructor
     *
     * @param preTextView the view to bind the holder to
     */
    public PreTextViewHolder(View preTextView) {
        super(preTextView);
        this.preTextView = preTextView.findViewById(R.id.wp_testresults_pretext);
        this.showMoreButton = preTextView.findViewById(R.id.wp_testresults_pretext_showmorebutton);
    }

    public void bind(String text, TestResultActionListener listener) {
        this.preTextView.setText(text);
        showMoreButton.setText(R.string.wp_generic_show_more);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme, the button keeps the colour from its layout.
        if (theme != null) {
            showMoreButton.setTextColor(theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }

        //When the layout has been drawn

        if (truncationLayoutListener != null) {
            // Detaches the listener from the previous bind, so a recycled holder stops reacting
            // with the old text and action listener.
            preTextView.getViewTreeObserver().removeOnGlobalLayoutListener(truncationLayoutListener);
        }
        truncationLayoutListener = new TruncationLayoutListener(this, listener, text);
        preTextView.getViewTreeObserver().addOnGlobalLayoutListener(truncationLayoutListener);
    }
}
