package com.brivitra.patientengagement.careteam;

import com.brivitra.patientengagement.careteam.members.CareTeamBioData;
import com.brivitra.patientengagement.careteam.members.CareTeamMemberBio;
import com.brivitra.patientengagement.careteam.members.CareTeamProvider;
import com.brivitra.patientengagement.careteam.members.OutpatientCareTeamProvider;
import com.google.gson.annotations.SerializedName;

/**
 * Response bodies of the care team web services.
 */
public class CareTeamResponse {

    /**
     * The encounter's treatment team.
     */
    public static class TreatmentTeamResponse {
        @SerializedName("Providers")
        private CareTeamProvider[] members;

        public CareTeamProvider[] getMembers() {
            return members;
        }
    }

    /**
     * The encounter's treatment team with each provider's bio.
     */
    public static class Treatment2019Response {
        @SerializedName("Providers")
        private CareTeamBioData[] members;

        public CareTeamBioData[] getMembers() {
            return members;
        }
    }

    /**
     * The patient's outpatient care team.
     */
    public static class PatientResponse {
        @SerializedName("Providers")
        private OutpatientCareTeamProvider[] members;

        public OutpatientCareTeamProvider[] getMembers() {
            return members;
        }
    }

    /**
     * One provider of the encounter's treatment team.
     */
    public static class ProviderDetailsResponse {
        @SerializedName("Provider")
        private CareTeamMemberBio provider;

        public CareTeamMemberBio getProvider() {
            return provider;
        }
    }

    /**
     * Answer to a care team status change; the caller only needs it to succeed.
     */
    public static class StatusUpdateResponse {
    }
}
