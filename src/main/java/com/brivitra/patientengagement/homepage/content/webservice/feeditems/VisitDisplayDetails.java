package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

/**
 * The date of a visit shown on a feed item.
 */
public class VisitDisplayDetails {

    @SerializedName("Date")
    private Date _date;

    @SerializedName("InstIso")
    private String _instIso;

    @SerializedName("IsInProgress")
    private boolean _isInProgress;

    @SerializedName("IsTelehealth")
    private boolean _isTelehealth;

    /** The visit's instant as the server wrote it (ISO 8601). */
    public String getInstIso() {
        return _instIso;
    }

    public boolean isInProgress() {
        return _isInProgress;
    }

    public boolean isTelehealth() {
        return _isTelehealth;
    }

    public Date getDate() {
        return _date;
    }

    /** @return the visit's year, or 0 without a date */
    public int getYear() {
        if (_date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(_date);
        return calendar.get(Calendar.YEAR);
    }
}
