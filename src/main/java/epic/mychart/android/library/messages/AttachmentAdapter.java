package epic.mychart.android.library.messages;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments shown in a message's attachment strip, and the organisation that holds them.
 */
class AttachmentAdapter {

    private final List<Attachment> attachments = new ArrayList<>();
    private final OrganizationInfo organization;

    AttachmentAdapter(OrganizationInfo organization) {
        this.organization = organization;
    }

    void setAttachments(List<Attachment> list) {
        attachments.clear();
        attachments.addAll(list);
    }

    List<Attachment> getAttachments() {
        return attachments;
    }

    OrganizationInfo getOrganization() {
        return organization == null ? new OrganizationInfo() : organization;
    }
}
