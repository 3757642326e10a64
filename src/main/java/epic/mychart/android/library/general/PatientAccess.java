package epic.mychart.android.library.general;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.IPEPatientIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A patient the signed-in user has access to (themselves or as a proxy): the account person, the
 * name shown to the proxy and whether the patient refused the proxy's access.
 */
public class PatientAccess extends PatientAccount implements Parcelable, IPEPatientIndex {

    public static final Parcelable.Creator<PatientAccess> CREATOR = new PatientAccessCreator();

    private final String mProxyDisplayName;
    private final boolean mAccessRefused;
    private final String mRefusalReason;
    private final List<String> mSecurityPointList;

    public PatientAccess(String id, String name, String nickname, int colorValue, Collection<String> securityPoints,
                         String proxyDisplayName, boolean accessRefused, String refusalReason) {
        super(id, name, nickname, colorValue, null, securityPoints);
        mProxyDisplayName = proxyDisplayName;
        mAccessRefused = accessRefused;
        mRefusalReason = refusalReason;
        mSecurityPointList = new ArrayList<>(securityPoints);
    }

    PatientAccess(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.createStringArrayList(),
                in.readString(), in.readInt() != 0, in.readString());
    }

    public String getProxyDisplayName() {
        return mProxyDisplayName;
    }

    public boolean isAccessRefused() {
        return mAccessRefused;
    }

    /**
     * @return True when the patient refused the proxy's access to the record.
     */
    public boolean isRefusalPatient() {
        return mAccessRefused;
    }

    public String getRefusalReason() {
        return mRefusalReason;
    }

    /**
     * @return The patient's position in the account's person list, or -1 when it is not there.
     */
    public int getPatientIndex() {
        return getPatientIndex(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getIdentifier());
        dest.writeString(getName());
        dest.writeString(getNickname());
        dest.writeInt(getColorValue());
        dest.writeStringList(mSecurityPointList);
        dest.writeString(mProxyDisplayName);
        dest.writeInt(mAccessRefused ? 1 : 0);
        dest.writeString(mRefusalReason);
    }
}
