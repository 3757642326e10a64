package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A user of an organisation, as the web services and screens act for them. Contexts are named by
 * identifiers and look the organisation and user up in ContextProvider when asked, so they stay
 * valid while the session changes.
 */
public class UserContext implements Parcelable {

    private final String mOrganizationId;
    private final String mUserId;

    public UserContext(String organizationId, String userId) {
        mOrganizationId = organizationId;
        mUserId = userId;
    }

    /**
     * Screens get a context in their arguments: only the two identifiers travel.
     */
    public static final Creator<UserContext> CREATOR = new Creator<UserContext>() {
        @Override
        public UserContext createFromParcel(Parcel in) {
            return new UserContext(in.readString(), in.readString());
        }

        @Override
        public UserContext[] newArray(int size) {
            return new UserContext[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrganizationId);
        dest.writeString(mUserId);
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    public String getUserId() {
        return mUserId;
    }

    public IPEOrganization getOrganization() {
        return ContextProvider.get().findOrganization(mOrganizationId);
    }

    public IPEUser getUser() {
        return ContextProvider.get().findUser(mOrganizationId, mUserId);
    }

    /**
     * @return True when the session no longer holds this user or the user's MyChart token, so the
     * user has to log in again.
     */
    public boolean isAuthExpired() {
        IPEUser user = getUser();
        return user == null || StringUtils.isNullOrWhiteSpace(user.getToken(TokenType.MyChart));
    }

    /**
     * @return The people whose records the user can see, the user first.
     */
    public List<IPEPerson> getPersonList() {
        List<IPEPerson> persons = ContextProvider.get().getPersonList(mOrganizationId, mUserId);
        return persons != null ? persons : Collections.emptyList();
    }

    /**
     * @return Whether the user sees the records of people other than themselves.
     */
    public boolean hasProxySubjects() {
        return getPersonList().size() > 1;
    }

    /**
     * @return The patients among the people whose records the user can see.
     */
    public List<IPEPatient> getPatients() {
        List<IPEPatient> patients = new ArrayList<>();
        for (IPEPerson person : getPersonList()) {
            if (person instanceof IPEPatient) {
                patients.add((IPEPatient) person);
            }
        }
        return patients;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        UserContext context = (UserContext) other;
        return Objects.equals(mOrganizationId, context.mOrganizationId) && Objects.equals(mUserId, context.mUserId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mOrganizationId, mUserId);
    }
}
