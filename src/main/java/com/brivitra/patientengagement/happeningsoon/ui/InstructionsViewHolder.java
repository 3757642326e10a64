package com.brivitra.patientengagement.happeningsoon.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;

/**
 * Instructions or patient notes of an appointment or surgery, as plain text or HTML.
 */
public class InstructionsViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTextView;

    public InstructionsViewHolder(View itemView) {
        super(itemView);
        mTextView = itemView.findViewById(R.id.event_details_instructions_text);
    }

    public void bindPlainText(String text) {
        mTextView.setText(text);
    }

    /**
     * Shows the HTML with its links followable.
     */
    public void bindHtml(String html, EncounterContext encounterContext) {
        mTextView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
