/*
 * Describes a group of questionnaire IDs tied to one series answer ID and a persistent
 * questionnaire category. It is filled by Gson and carried as a Parcelable, with the series ID,
 * then the ID list, then the category. getQuestionnaireKey picks one questionnaire from the group
 * in a repeatable way, and getCategory turns the stored Category into a SeriesCategory.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A model class representing a potential grouping of questionnaires.
 */
public class QuestionnaireSeries implements Parcelable {

    @SerializedName(value = "QuestionnaireIDs")
    private List<String> questionnaireIds;
    @SerializedName(value = "SeriesAnswerID")
    private String seriesAnswerId;
    @SerializedName(value = "PersistentQuestionnaireType")
    private Category persistentQuestionnaireType;

    public QuestionnaireSeries() {
    }

    /**
     * Reads in the same order writeToParcel writes: series ID, questionnaire ID list, then the
     * category.
     */
    public QuestionnaireSeries(Parcel in) {
        seriesAnswerId = in.readString();
        questionnaireIds = new ArrayList<>();
        in.readStringList(questionnaireIds);
        persistentQuestionnaireType = in.readParcelable(Category.class.getClassLoader());
    }

    public static final Parcelable.Creator<QuestionnaireSeries> CREATOR = new QuestionnaireSeriesCreator();


    public String getSeriesId() {
        return seriesAnswerId;
    }

    public SeriesCategory getCategory() {
        return SeriesCategory.fromCategory(persistentQuestionnaireType);
    }

    /**
     * Returns an empty string when the series ID or the ID list is missing or the list is empty.
     * Otherwise it seeds Random with the hash of user, day and series ID. The same seed gives the
     * same sequence, so one user on one day always gets the same questionnaire. For example, with
     * IDs A, B and C under series S1, if nextInt(3) returns 1 the key is B_S1.
     */
    public String getQuestionnaireKey(String user, String dayOfUse) {
        if (seriesAnswerId == null || questionnaireIds == null || questionnaireIds.size() <= 0) {
            return "";
        }

        String compositeString = user + dayOfUse + seriesAnswerId;
        Random random = new Random(compositeString.hashCode());
        return questionnaireIds.get(random.nextInt(questionnaireIds.size())) + "_" + seriesAnswerId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(seriesAnswerId);
        out.writeStringList(questionnaireIds);
        out.writeParcelable(persistentQuestionnaireType, flags);
    }

    /**
     * An internal to-do item category denoting potentially statically-related items.
     */
    public enum SeriesCategory {
        GENERAL(1),
        SYMPTOM_CHECK_IN(2),
        INVALID(-1);

        private final int _value;

        SeriesCategory(int value) {
            _value = value;
        }

        /**
         * Matches on the integer value of the Category, so any value other than 1 or 2 maps to
         * INVALID.
         */
        public static SeriesCategory fromCategory(Category category) {
            int val = category.getValue();
            for (SeriesCategory cat : SeriesCategory.values()) {
                if (cat.getValue() == val) {
                    return cat;
                }
            }
            // Category was not found. This is a non-fatal error
            return INVALID;
        }

        public int getValue() {
            return _value;
        }
    }
}
