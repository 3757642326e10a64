/*
 * Extends the member details with an about-me statement, a role description and
 * question-and-answer pairs, filled by Gson, by copying from CareTeamBioData or from a parcel.
 * getProfileDetails turns these into ordered label and text pairs for display and drops blank
 * entries. Parceling writes the parent's fields first, then the statement, the role description
 * and the question array, and the parcel constructor reads them back in that same order.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Pair;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareTeamMemberBio extends CareTeamMemberDetails {

    public static final Parcelable.Creator<CareTeamMemberBio> CREATOR = new CareTeamMemberBioCreator();

    /**
     * One question and its answer, set by Gson from the serialized names or read from a parcel;
     * the question is read before the answer, matching how they are written.
     */
    static class QuestionAnswer implements Parcelable {

        static final Parcelable.Creator<QuestionAnswer> CREATOR = new QuestionAnswerCreator();

        @SerializedName("Question")
        final String question;
        @SerializedName("Answer")
        final String answer;

        QuestionAnswer(Parcel in) {
            this.question = in.readString();
            this.answer = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(question);
            dest.writeString(answer);
        }

    }

    @SerializedName("AboutMeStatement")
    private final String aboutMeStatement;
    @SerializedName("RoleDescription")
    private final String roleDescription;
    @SerializedName("AboutMeQuestions")
    private final QuestionAnswer[] aboutMeQuestions;

    /**
     * The parent constructor consumes its own fields first, so these reads must follow it in
     * exactly the order writeToParcel uses.
     */
    CareTeamMemberBio(Parcel in) {
        super(in);
        this.aboutMeStatement = in.readString();
        this.roleDescription = in.readString();
        this.aboutMeQuestions = in.createTypedArray(QuestionAnswer.CREATOR);
    }

    /**
     * Constructs a {@link CareTeamMemberBio} object from a {@link CareTeamBioData} object
     *
     * @param bioBase object containing relevant care team information
     */
    public CareTeamMemberBio(CareTeamBioData bioBase) {
        super(bioBase);
        this.aboutMeStatement = bioBase.getAboutMeStatement();
        this.roleDescription = bioBase.getRoleDescription();
        this.aboutMeQuestions = bioBase.getAboutMeQuestions();
    }

    /**
     * Builds the list in a fixed order: about-me first, then the role description, then each
     * question pair. Text is trimmed, and the list is empty when every part is blank.
     */
    public ArrayList<Pair<String, String>> getProfileDetails(final Context context, final PatientContext patientContext) {
        ArrayList<Pair<String, String>> detailSections = new ArrayList<>();

        if (!StringUtils.isNullOrWhiteSpace(aboutMeStatement)) {
            detailSections.add(new Pair<>(context.getResources().getString(R.string.wp_care_team_bio_about_me_label), aboutMeStatement.trim()));
        }

        // Html.fromHtml strips markup, so "<b>Nurse</b>" becomes "Nurse". The blank check runs
        // after this, so a description made only of tags is dropped.
        String roleDescriptionText = (roleDescription != null) ? Html.fromHtml(roleDescription).toString() : null;
        if (!StringUtils.isNullOrWhiteSpace(roleDescriptionText)) {
            // The proxy label names the patient only when the viewer is a proxy and the patient
            // has a nonblank nickname; otherwise the generic label is used.
            String roleDescriptionLabel = patientContext.isPatientProxy() &&
                    patientContext.getPatient() != null &&
                    !StringUtils.isNullOrWhiteSpace(patientContext.getPatient().getNickname())
                    ?
                    context.getResources().getString(R.string.wp_care_team_bio_role_description_label_proxy, patientContext.getPatient().getNickname()) : context.getResources().getString(R.string.wp_care_team_bio_role_description_label);
            detailSections.add(new Pair<>(roleDescriptionLabel, roleDescriptionText));
        }

        // The array is null when the data carries no questions. A pair is shown only if both its
        // question and its answer are nonblank.
        if (aboutMeQuestions != null) {
            for (QuestionAnswer pair : aboutMeQuestions) {
                if (!StringUtils.isNullOrWhiteSpace(pair.question) &&
                        !StringUtils.isNullOrWhiteSpace(pair.answer)) {
                    detailSections.add(new Pair<>(pair.question.trim(), pair.answer.trim()));
                }
            }
        }

        return detailSections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields go first so that the parcel constructor, which calls super first,
        // reads them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.aboutMeStatement);
        dest.writeString(this.roleDescription);
        dest.writeTypedArray(this.aboutMeQuestions, flags);
    }

}
