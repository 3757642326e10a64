package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

/**
 * A care team member's relationship to the patient as a value code and a display name.
 */
public class Relationship extends ValueName {

    Relationship(Parcel in) {
        super(in);
    }

    public static final Creator<Relationship> CREATOR = new RelationshipCreator();
}
