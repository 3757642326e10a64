package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the education titles web service.
 */
public class EducationTitlesResponse {

    @SerializedName("TitleList")
    private EducationTitleList titleList;

    public EducationTitleList getTitleList() {
        return titleList;
    }
}
