package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * What a provider text bubble shows: the body preview and its sender. The item, tab colour, date,
 * sender identifiers and patient context are taken for the bubble's other forms and not kept here.
 */
public class ProviderTextBubbleViewModel {
    private final String bodyText;
    private final String senderName;

    public ProviderTextBubbleViewModel(String bodyText, boolean noPreview, String senderName, FeedItem feedItem, int tabColor,
                                       String dateSentText, boolean isSenderMyChartUser, String senderWprId,
                                       PatientContext patientContext) {
        this.bodyText = bodyText;
        this.senderName = senderName;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getSenderName() {
        return senderName;
    }
}
