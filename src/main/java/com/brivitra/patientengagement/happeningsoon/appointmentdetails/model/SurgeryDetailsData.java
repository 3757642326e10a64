package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A surgery's procedures, providers and instructions; any of them may be missing from the answer.
 */
public class SurgeryDetailsData {
    @SerializedName("Procedures")
    private ArrayList<Procedure> procedures;

    @SerializedName("Providers")
    private ArrayList<Provider> providers;

    @SerializedName("InstructionsPlainText")
    private String instructionsPlainText;

    @SerializedName("InstructionsHTML")
    private String instructionsHtml;

    public boolean hasProcedures() {
        return procedures != null && !procedures.isEmpty();
    }

    public ArrayList<Procedure> getProcedures() {
        return procedures;
    }

    public boolean hasProviders() {
        return providers != null && !providers.isEmpty();
    }

    public ArrayList<Provider> getProviders() {
        return providers;
    }

    public boolean hasInstructions() {
        return instructionsHtml != null || instructionsPlainText != null;
    }

    public String getInstructionsHtml() {
        return instructionsHtml;
    }

    public String getInstructionsPlainText() {
        return instructionsPlainText;
    }
}
