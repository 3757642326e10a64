/*
 * Feed cell for messages. It shows the subject in semi-bold text, plus a provider text bubble with
 * the body preview when one exists.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.views.ProviderTextBubbleControl;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.MessageFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ProviderTextBubbleViewModel;

public class MessageFeedCell extends FeedCell {
    private ProviderTextBubbleControl bubbleControl;

    public MessageFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);
        if (baseFeedItem instanceof MessageFeedItem) {
            MessageFeedItem messageFeedItem = (MessageFeedItem) baseFeedItem;
            displayTextControl.setSemiBoldText(messageFeedItem.getSubjectDisplayText());

            PatientContext patientContext = null;
            // A patient context is built only when the container's person is a patient. It uses
            // the current organization and its first user, and stays null otherwise.
            if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                patientContext = ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0), (IPEPatient) getContainerViewHolder().getPerson());
            }

            // A null or whitespace preview hides the bubble. Otherwise a new view model is built
            // on each bind from the preview, the no-preview flag, the sender, the item and the
            // patient context.
            if (StringUtils.isNullOrWhiteSpace(messageFeedItem.getBodyPreviewDisplayText())) {
                bubbleControl.setVisibility(GONE);
            } else {
                bubbleControl.setVisibility(VISIBLE);
                bubbleControl.setViewModel(new ProviderTextBubbleViewModel(messageFeedItem.getBodyPreviewDisplayText(),
                        messageFeedItem.hasNoPreview(), messageFeedItem.getSenderDisplayText(),
                        messageFeedItem, -1, null, false,
                        null, patientContext));
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        bubbleControl = findViewById(R.id.wp_text_bubble_control);
    }

    public MessageFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
