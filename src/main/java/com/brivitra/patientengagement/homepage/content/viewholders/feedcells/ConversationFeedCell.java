/*
 * Binds a conversation feed item. The subject goes in the header, and when a preview body exists,
 * a ProviderTextBubbleControl shows it with the sender, tab color, sent date and sender
 * identifiers. When the person held by the containing view holder is a patient, a PatientContext
 * is built from the current organization, the first user and that patient, and passed into the
 * bubble's view model. For any other person the context is null.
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
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ConversationFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ProviderTextBubbleViewModel;

/**
 * ConversationFeedCell creates the communication preview feed cell view, including pulling out the data needed to
 * populate that view and connecting the view elements to it.
 */
public class ConversationFeedCell extends FeedCell {
    private ProviderTextBubbleControl textBubbleControl;

    public ConversationFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem feedItem) {
        super.bind(feedItem);
        if (feedItem instanceof ConversationFeedItem) {
            final ConversationFeedItem conversationFeedItem = (ConversationFeedItem) feedItem;

            displayTextControl.setSemiBoldText(conversationFeedItem.getSubjectDisplayText());

            PatientContext patientContext = null;
            // Only patients get a context; any other person type passes null into the view model.
            if (getContainerViewHolder().getPerson() instanceof IPEPatient) {
                // Always takes element 0 of the user list, so the current context must hold at
                // least one user whenever a patient is shown.
                patientContext = ContextProvider.get().getContext(
                        ContextProvider.get().getContext().getOrganization(),
                        ContextProvider.get().getContext().getUsers().get(0),
                        (IPEPatient) getContainerViewHolder().getPerson());
            }

            // A blank preview hides the bubble entirely; the sender, date and other fields cannot
            // make it visible on their own.
            if (StringUtils.isNullOrWhiteSpace(conversationFeedItem.getBodyPreviewDisplayText())) {
                textBubbleControl.setVisibility(GONE);
            } else {
                textBubbleControl.setVisibility(VISIBLE);
                // A fresh view model is built on every bind, so nothing from the previously bound
                // item reaches the bubble.
                textBubbleControl.setViewModel(
                        new ProviderTextBubbleViewModel(
                                conversationFeedItem.getBodyPreviewDisplayText(),
                                conversationFeedItem.hasNoPreview(),
                                conversationFeedItem.getSenderDisplayText(),
                                conversationFeedItem,
                                conversationFeedItem.getTabColor(),
                                conversationFeedItem.getDateSentDisplayText(),
                                conversationFeedItem.getIsSenderMyChartUser(),
                                conversationFeedItem.getSenderWprId(),
                                patientContext
                        )
                );
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        textBubbleControl = findViewById(R.id.wp_text_bubble_control);
    }

    public ConversationFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
