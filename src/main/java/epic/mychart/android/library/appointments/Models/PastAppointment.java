package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A visit that has taken place, with its visit summary as the past-appointment web service sends
 * it: the summary's sections in the order they are shown, reasons for the visit, diagnoses,
 * instructions, medications, vitals and the summary documents.
 */
public class PastAppointment extends Appointment {

    public enum VisitSection { ReasonForVisit, Diagnosis, PatientInstructions, FollowUp, Medications, Vitals }

    public PastAppointment() {
    }

    public PastAppointment(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PastAppointment> CREATOR = new Parcelable.Creator<PastAppointment>() {
        @Override
        public PastAppointment createFromParcel(Parcel source) {
            return new PastAppointment(source);
        }

        @Override
        public PastAppointment[] newArray(int size) {
            return new PastAppointment[size];
        }
    };

    /**
     * The summary's sections, in the order the organisation lists them; unknown names are left out.
     */
    public List<VisitSection> getSections() {
        List<VisitSection> sections = new ArrayList<>();
        for (String name : texts("Sections", "Section")) {
            for (VisitSection section : VisitSection.values()) {
                if (section.name().equalsIgnoreCase(name.trim())) {
                    sections.add(section);
                }
            }
        }
        return sections;
    }

    public List<String> getReasonsForVisit() {
        return texts("ReasonsForVisit", "Reason");
    }

    public List<String> getDiagnoses() {
        return texts("Diagnoses", "Diagnosis");
    }

    public String getPatientInstructions() {
        return text("PatientInstructions");
    }

    public String getFollowUpInstructions() {
        return text("FollowUpInstructions");
    }

    public List<Medication> getMedications() {
        List<Medication> medications = new ArrayList<>();
        for (Bundle item : items(values, "Medications", "Medication")) {
            medications.add(new Medication(item.getString("Name"), bool(item, "IsPossibleDuplicate")));
        }
        return medications;
    }

    public Vitals getVitals() {
        List<Bundle> vitals = items(values, null, "Vitals");
        return new Vitals(vitals.isEmpty() ? new Bundle() : vitals.get(0));
    }

    public List<AvsPdf> getAvsPdfs() {
        List<AvsPdf> pdfs = new ArrayList<>();
        for (Bundle item : items(values, "AvsPdfs", "AvsPdf")) {
            pdfs.add(new AvsPdf(item.getString("ID"), item.getString("Title")));
        }
        return pdfs;
    }

    public boolean isSummaryRestricted() {
        return bool(values, "IsSummaryRestricted");
    }

    public boolean isSummarySuppressed() {
        return bool(values, "IsSummarySuppressed");
    }

    public Date getAppointmentDate() {
        return getDate();
    }

    public boolean isDateOnly() {
        return bool(values, "IsDateOnly");
    }

    public Date getAdmissionDate() {
        return date(values, "AdmissionDate", getTimeZone());
    }

    public Date getDischargeDate() {
        return date(values, "DischargeDate", getTimeZone());
    }

    public VisitType getInpatientVisitType() {
        return getDischargeDate() != null ? VisitType.PastAdmission : VisitType.Admission;
    }

    public String getLocationName() {
        return getLocation();
    }

    /**
     * The organisations the summary came from: the visit's own.
     */
    public List<OrganizationInfo> getExternalOrganizations() {
        return getOrganization() == null ? null : Collections.singletonList(getOrganization());
    }

    @Override
    public Provider getProvider() {
        Provider provider = super.getProvider();
        if (provider != null) {
            provider.setDepartmentName(getLocation());
        }
        return provider;
    }

    private String text(String name) {
        String text = values.getString(name);
        return text == null ? "" : text;
    }

    /**
     * The names of the items of a list: each item element holds its text in a Name element.
     */
    private List<String> texts(String listName, String itemName) {
        List<String> texts = new ArrayList<>();
        for (Bundle item : items(values, listName, itemName)) {
            if (item.getString("Name") != null) {
                texts.add(item.getString("Name"));
            }
        }
        return texts;
    }
}
