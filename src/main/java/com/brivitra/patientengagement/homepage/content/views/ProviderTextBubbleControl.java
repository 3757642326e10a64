package com.brivitra.patientengagement.homepage.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ProviderTextBubbleViewModel;

/**
 * A speech bubble with the start of a provider's message and the sender's name.
 */
public class ProviderTextBubbleControl extends LinearLayout {

    public ProviderTextBubbleControl(Context context) {
        super(context);
    }

    public ProviderTextBubbleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderTextBubbleControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewModel(ProviderTextBubbleViewModel viewModel) {
        TextView body = findViewById(R.id.wp_text_bubble_body);
        TextView sender = findViewById(R.id.wp_text_bubble_sender);
        body.setText(viewModel.getBodyText());
        sender.setText(viewModel.getSenderName());
    }
}
