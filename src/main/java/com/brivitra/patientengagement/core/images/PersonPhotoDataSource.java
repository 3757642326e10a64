package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.session.IPEPerson;

import java.util.Objects;

/**
 * The photo of a person of the session; two sources for the same person are the same source.
 */
public class PersonPhotoDataSource implements IImageDataSource {

    private final IPEPerson mPerson;

    public PersonPhotoDataSource(IPEPerson person) {
        mPerson = person;
    }

    public IPEPerson getPerson() {
        return mPerson;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PersonPhotoDataSource)) {
            return false;
        }
        PersonPhotoDataSource source = (PersonPhotoDataSource) other;
        return mPerson != null && source.mPerson != null
                && Objects.equals(mPerson.getIdentifier(), source.mPerson.getIdentifier());
    }

    @Override
    public int hashCode() {
        return mPerson == null ? 0 : Objects.hashCode(mPerson.getIdentifier());
    }
}
