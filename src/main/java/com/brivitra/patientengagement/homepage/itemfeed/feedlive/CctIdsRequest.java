package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body listing the encrypted CCT ids to audit.
 */
public class CctIdsRequest {

    /**
     * The list is stored as given, so later changes to the caller's list show up in the request.
     */
    @SerializedName("EncryptedCctIds")
    List<String> encryptedCctIds;

    public CctIdsRequest(List<String> cctIds) {
        this.encryptedCctIds = cctIds;
    }
}
