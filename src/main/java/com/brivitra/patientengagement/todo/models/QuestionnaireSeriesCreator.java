/*
 * Parcelable.Creator for QuestionnaireSeries. It rebuilds instances through their Parcel
 * constructor and allocates arrays of the requested size.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

final class QuestionnaireSeriesCreator implements Parcelable.Creator<QuestionnaireSeries> {
    @Override
    public QuestionnaireSeries createFromParcel(Parcel in) {
        return new QuestionnaireSeries(in);
    }

    @Override
    public QuestionnaireSeries[] newArray(int size) {
        return new QuestionnaireSeries[size];
    }
}
