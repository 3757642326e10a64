/*
 * Gives each care team status a numeric code and lets Gson map the serialized names "0" and "1" to
 * the two constants. fromValue turns a raw code back into a constant.
 */
package com.brivitra.patientengagement.careteam.status;

import com.google.gson.annotations.SerializedName;

public enum CareTeamStatus
{
    @SerializedName("0") NoStatus(0),
    @SerializedName("1") Hidden(1);

    private int _value;

    private CareTeamStatus(int value)
    {
        _value = value;
    }

    /**
     * Scans every constant in turn and returns null for an unknown code, such as 2, so callers
     * must handle null.
     */
    public static CareTeamStatus fromValue(int fromValue)
    {
        for (CareTeamStatus careTeamVisitStatus : CareTeamStatus.values())
        {
            if (careTeamVisitStatus.getValue() == fromValue)
            {
                return careTeamVisitStatus;
            }
        }
        return null;
    }

    public int getValue()
    {
        return _value;
    }
}
