package epic.mychart.android.library.messages;

import java.util.Comparator;

/**
 * Orders message viewers: the user first, then the patient, then the others in their order.
 */
class MessageViewerComparator implements Comparator<MessageViewer> {

    private final String userWpr;
    private final String patientWpr;

    MessageViewerComparator(String userWpr, String patientWpr) {
        this.userWpr = userWpr;
        this.patientWpr = patientWpr;
    }

    @Override
    public int compare(MessageViewer first, MessageViewer second) {
        return GetMessageViewersResponse.matchScore(second, userWpr, patientWpr)
                - GetMessageViewersResponse.matchScore(first, userWpr, patientWpr);
    }
}
