package com.brivitra.patientengagement.core.utilities.documents.models;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

/**
 * A generated document: its DCS id and label, and either its bytes (sent as base64) or the ticket
 * of the blob resource that holds them.
 */
public class Attachment {
    @SerializedName("DcsID")
    private String mDcsID;

    @SerializedName("Label")
    private String mLabel;

    @SerializedName("Data")
    private String mData;

    @SerializedName("BlobResourceTicket")
    private String mBlobResourceTicket;

    public String getDcsID() {
        return mDcsID;
    }

    public String getLabel() {
        return mLabel;
    }

    /** @return The document's bytes, or null when they are fetched by the blob resource ticket. */
    public byte[] getData() {
        return mData == null || mData.isEmpty() ? null : Base64.decode(mData, Base64.DEFAULT);
    }

    public String getBlobResourceTicket() {
        return mBlobResourceTicket;
    }
}
