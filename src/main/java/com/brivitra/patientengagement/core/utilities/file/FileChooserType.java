package com.brivitra.patientengagement.core.utilities.file;

import androidx.annotation.Nullable;

/**
 * The ways a user can pick a file to upload; each value is also the request code of the activity
 * that picks it.
 */
public enum FileChooserType {
    ImageChooser(1),
    ImageTaker(2),
    VideoTaker(3),
    VideoChooser(4),
    FileChooser(5);

    private final int mValue;

    FileChooserType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * @return The type whose request code is the value, or null when none is.
     */
    @Nullable
    public static FileChooserType fromValue(int value) {
        for (FileChooserType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }
}
