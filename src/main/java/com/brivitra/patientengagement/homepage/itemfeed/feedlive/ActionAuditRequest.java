/*
 * Gson request body holding an encrypted CCT id, an encrypted LPP id and extra string pairs under
 * the keys shown.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ActionAuditRequest {

    @SerializedName("EncryptedCctId")
    private String encryptedCctId;
    @SerializedName("EncryptedLppId")
    private String encryptedLppId;
    @SerializedName("ActionAuditExtras")
    private Map<String, String> actionAuditExtras;

    /**
     * Parameter order is LPP then CCT; both are strings, so swapped arguments still compile.
     */
    public ActionAuditRequest(String encryptedLppId, String encryptedCctId, Map<String, String> actionAuditExtras) {
        this.encryptedCctId = encryptedCctId;
        this.encryptedLppId = encryptedLppId;
        this.actionAuditExtras = actionAuditExtras;
    }
}
