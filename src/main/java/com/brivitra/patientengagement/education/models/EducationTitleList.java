package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The education titles of a patient or an encounter.
 */
public class EducationTitleList {

    @SerializedName("Titles")
    private List<EducationTitle> titles;

    public List<EducationTitle> getTitles() {
        return titles != null ? titles : new ArrayList<>();
    }
}
