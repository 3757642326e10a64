package com.brivitra.patientengagement.homepage.content.webservice;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Request body of the audit of an action chosen on a feed item.
 */
public class AuditFeedItemRequest {
    @SerializedName("TopicId")
    private final int _topicId;
    @SerializedName("OrganizationId")
    private final String _organizationId;
    @SerializedName("ActionId")
    private final String _actionId;
    @SerializedName("Identifier")
    private final String _identifier;
    @SerializedName("ActionAuditId")
    private final String _actionAuditId;
    @SerializedName("ActionAuditExtras")
    private final Map<String, String> _actionAuditExtras;

    public AuditFeedItemRequest(int topicId, String organizationId, String actionId, String identifier,
                                String actionAuditId, Map<String, String> actionAuditExtras) {
        _topicId = topicId;
        _organizationId = organizationId;
        _actionId = actionId;
        _identifier = identifier;
        _actionAuditId = actionAuditId;
        _actionAuditExtras = actionAuditExtras;
    }
}
