/*
 * Holds the Gson-mapped reply to a request to accept or decline a FastPass offer. Status and
 * request type are stored as raw integers and converted to enums when read, and codes that match
 * nothing map to UNKNOWN.
 */
package com.brivitra.patientengagement.homepage.content.webservice;

import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FastPassFeedItem;
import com.google.gson.annotations.SerializedName;

public class RespondToOfferResponse {

    public enum ResponseStatus {
        UNKNOWN(-1),
        FAILURE(0),
        SUCCESS(1);

        private final int _value;
        /**
         * Linear scan over the constants; an unmatched code such as 7 returns UNKNOWN, so this
         * never returns null.
         */
        public static ResponseStatus getEnumForValue(int value) {
            ResponseStatus[] values = values();
            for (ResponseStatus enumValue : values) {
                if (enumValue._value == value) {
                    return enumValue;
                }
            }
            return UNKNOWN;
        }


        ResponseStatus(int value) {
            _value = value;
        }
    }

    @SerializedName("AppointmentCSN")
    private String _appointmentCsn;

    @SerializedName("FastPassFeedItem")
    private FastPassFeedItem _fastPassFeedItem;

    @SerializedName("RequestType")
    private int _requestType;

    /**
     * If the reply omits this key, the int stays 0, and 0 reads as FAILURE, not UNKNOWN.
     */
    @SerializedName("ResponseStatus")
    private int _responseStatus;

    @SerializedName("StatusDisplayText")
    private String _statusDisplayText;

    /** @return Returns the feed item contained in this RespondToOfferResponse*/
    public FastPassFeedItem getFastPassFeedItem() {
        return _fastPassFeedItem;
    }

    /** @return Returns whether or not it was a Request to Accept, or Request to Decline*/
    public FastPassFeedItem.RequestType getRequestType() {
        // Uses FastPassFeedItem.RequestType, where 0 means UNKNOWN, unlike ResponseStatus, where 0
        // means FAILURE.
        return FastPassFeedItem.RequestType.getEnumForValue(_requestType);
    }

    /** @return Returns the status of the respond to offer response*/
    public ResponseStatus getResponseStatus() {
        return ResponseStatus.getEnumForValue(_responseStatus);
    }

    /** @return Returns the status display text*/
    public String getStatusDisplayText() {
        return _statusDisplayText;
    }
}
