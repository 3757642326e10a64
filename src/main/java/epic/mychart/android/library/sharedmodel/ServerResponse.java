package epic.mychart.android.library.sharedmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A web service's answer: its text and the organisations the answer came from (more than one when
 * the account's linked organisations answered too).
 */
public class ServerResponse {
    private final String responseText;
    private final List<OrganizationInfo> metadata;

    public ServerResponse(String responseText) {
        this(responseText, new ArrayList<>());
    }

    public ServerResponse(String responseText, List<OrganizationInfo> metadata) {
        this.responseText = responseText;
        this.metadata = metadata;
    }

    public String getResponseText() {
        return responseText;
    }

    public List<OrganizationInfo> getMetadata() {
        return metadata;
    }
}
