/*
 * Rebuilds CareTeamMemberBio question-and-answer pairs from a parcel and supplies typed arrays,
 * which createTypedArray uses when a bio is unparceled.
 */
package com.brivitra.patientengagement.careteam.members;

import android.os.Parcel;
import android.os.Parcelable;

final class QuestionAnswerCreator implements Parcelable.Creator<CareTeamMemberBio.QuestionAnswer> {
    @Override
    public CareTeamMemberBio.QuestionAnswer createFromParcel(final Parcel in) {
        return new CareTeamMemberBio.QuestionAnswer(in);
    }

    @Override
    public CareTeamMemberBio.QuestionAnswer[] newArray(final int size) {
        return new CareTeamMemberBio.QuestionAnswer[size];
    }
}
