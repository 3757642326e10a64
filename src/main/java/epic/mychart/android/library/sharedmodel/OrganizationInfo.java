package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * The organization a record belongs to. An external organization is one the patient's record is
 * linked to; the patient's own organization is not external.
 */
public class OrganizationInfo implements Parcelable {

    public static final Parcelable.Creator<OrganizationInfo> CREATOR = new Parcelable.Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };

    private String mOrganizationId;
    private String mOrganizationName;
    private boolean mIsExternal;

    public OrganizationInfo() {
    }

    public OrganizationInfo(boolean isExternal) {
        mIsExternal = isExternal;
    }

    public OrganizationInfo(String organizationId, String organizationName, boolean isExternal) {
        mOrganizationId = organizationId;
        mOrganizationName = organizationName;
        mIsExternal = isExternal;
    }

    public OrganizationInfo(IOrganizationInfo organizationInfo) {
        this(organizationInfo.getOrganizationID(), organizationInfo.getOrganizationName(), organizationInfo.isExternal());
    }

    protected OrganizationInfo(Parcel in) {
        mOrganizationId = in.readString();
        mOrganizationName = in.readString();
        mIsExternal = in.readInt() != 0;
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(String organizationId) {
        mOrganizationId = organizationId;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public String getName() {
        return mOrganizationName;
    }

    public boolean isExternal() {
        return mIsExternal;
    }

    public void setExternal(boolean isExternal) {
        mIsExternal = isExternal;
    }

    /** Only an external organization is shown by name and icon. */
    public boolean hasOrgInfo() {
        return mIsExternal && !TextUtils.isEmpty(mOrganizationId);
    }

    public boolean hasIcon() {
        return hasOrgInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mOrganizationId);
        dest.writeString(mOrganizationName);
        dest.writeInt(mIsExternal ? 1 : 0);
    }
}
