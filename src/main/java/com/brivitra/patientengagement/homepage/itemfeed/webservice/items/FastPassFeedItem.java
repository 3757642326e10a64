package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * An offer of an earlier appointment slot, which the patient can accept or decline from the feed.
 */
public class FastPassFeedItem extends FeedItem {

    public enum OfferStatus {
        @SerializedName("1") ACTIVE,
        @SerializedName("2") EXPIRED,
        @SerializedName("3") FILLED
    }

    public enum RequestType {
        ACCEPT,
        DECLINE
    }

    /**
     * Told how a post made from a feed cell (accepting or declining an offer) ended.
     */
    public interface IFeedCellPostResponseListener {
        void handlePostFailure(AbstractFeedItem feedItem);

        void handlePostResponse(Object response, AbstractFeedItem feedItem);
    }

    @SerializedName("OfferStatus")
    private OfferStatus offerStatus;

    @SerializedName("ExistingAppointmentCsn")
    private String existingAppointmentCsn;

    /**
     * Set while a post for this offer is in flight, so the cell shows no buttons.
     */
    private transient boolean hidden;

    public OfferStatus getOfferStatus() {
        return offerStatus;
    }

    public String getExistingAppointmentCsn() {
        return existingAppointmentCsn;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_fast_pass_cell;
    }
}
