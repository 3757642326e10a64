/*
 * Gson model for a feed topic's audit data: topic number, organization, URI id, identifier, LPP id
 * and extra string pairs, each under the key shown.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Audit data for a feed topic.
 */
public class TopicAuditRecord {

    @SerializedName("TopicID")
    private int topicId;

    @SerializedName("OrganizationID")
    private String organizationId;

    @SerializedName("UriId")
    private String uriId;

    @SerializedName("Identifier")
    private String identifier;

    @SerializedName("AuditLppId")
    private String auditLppId;

    /**
     * Serialized through GsonUtil.ListToMapAdapter instead of Gson's default map handling, so its
     * wire form follows that adapter.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("AuditExtras")
    private Map<String, String> auditExtras;

    public TopicAuditRecord(int topicId, String organizationId, String uriId, String txnId, String auditLppId, Map<String, String> auditExtras) {
        this.topicId = topicId;
        this.organizationId = organizationId;
        this. uriId = uriId;
        // The txnId argument is stored as identifier.
        this.identifier = txnId;
        this.auditLppId = auditLppId;
        this.auditExtras = auditExtras;
    }
}
