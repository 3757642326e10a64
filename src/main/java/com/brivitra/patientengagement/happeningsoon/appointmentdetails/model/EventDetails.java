/*
 * Holds the details returned for an event, mapped by Gson from the response JSON. The has* methods
 * treat null or empty collections and blank strings as absent, so callers can choose what to
 * display. getUniqueProviders removes repeated providers.
 */
package com.brivitra.patientengagement.happeningsoon.appointmentdetails.model;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;

public class EventDetails {

    @SerializedName("VisitTypeNames")
    private ArrayList<String> visitTypeNames;

    @SerializedName("InstructionsPlainText")
    private String instructionsPlainText;

    @SerializedName("InstructionsHTML")
    private String instructionsHtml;

    @SerializedName("PatientNotes")
    private String patientNotes;

    @SerializedName("Providers")
    private ArrayList<Provider> providers;

    public String getInstructionsPlainText() {
        return instructionsPlainText;
    }

    public String getInstructionsHtml() {
        return instructionsHtml;
    }

    public String getPatientNotes() {
        return patientNotes;
    }

    @SerializedName("Procedures")
    private ArrayList<Procedure> procedures;

    public ArrayList<Procedure> getProcedures() {
        return procedures;
    }

    /**
     * Returns all of the unique providers in the list of providers.
     * Two providers are considered the same if their provider IDs are the same
     * @return A list of all of the providers returned by the web service without duplicates
     */
    public ArrayList<Provider> getUniqueProviders() {
        ArrayList<Provider> returnList = new ArrayList<>();
        HashSet<String> idsInList = new HashSet<>();

        // Keeps the first provider for each ID and drops later ones, preserving order. IDs are
        // compared after Provider trims them, so IDs "12", "34" and "12 " yield the first two
        // providers.
        for (Provider provider : providers) {
            if (!idsInList.contains(provider.getProviderID())) {
                returnList.add(provider);
                idsInList.add(provider.getProviderID());
            }
        }

        return returnList;
    }

    public ArrayList<String> getVisitTypeNames() {
        return visitTypeNames;
    }

    public boolean hasInstructions() {
        // True when either the plain-text or the HTML instructions have non-whitespace content.
        return !(StringUtils.isNullOrWhiteSpace(instructionsPlainText) && StringUtils.isNullOrWhiteSpace(instructionsHtml));
    }

    public boolean hasPatientNotes() {
        return !(StringUtils.isNullOrWhiteSpace(patientNotes));
    }

    /**
     * Returns a boxed Boolean, which is false for a null or empty list.
     */
    public Boolean hasProcedures() {
        return !(procedures == null || procedures.size() <= 0);
    }

    public Boolean hasProviders() {
        return !(providers == null || providers.size() <= 0);
    }
    
    public Boolean hasVisitTypeNames() {
        return !(visitTypeNames == null || visitTypeNames.size() <= 0);
    }
}
