/*
 * Models a single test result that Gson fills from the annotated JSON keys and that Parcel support
 * lets pass between Android components. Only the read flag has a setter; every other field is set
 * once, by Gson or by the parcel constructor. That constructor must consume values in exactly the
 * order writeToParcel emits them, with booleans encoded as "TRUE"/"FALSE" strings and the result
 * date as a millisecond string. Through IProviderImageDataSource it also supplies the provider
 * photo URL, provider ID, organization and blob flag for image loading.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.AdjustedLocalDate;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TestResult2 implements Parcelable, IProviderImageDataSource {
    @SerializedName("ObjectID")
    private final String objectId;
    @SerializedName("Name")
    private final String name;
    @SerializedName("DAT")
    private final String date;
    @SerializedName("OrderedBy")
    private final String orderedBy;
    @SerializedName("Status")
    private final String status;
    @SerializedName("IsAbnormal")
    private final boolean abnormal;
    @SerializedName("IsResultTimeNull")
    private final boolean resultTimeNull;
    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean hasPreviewProviderPhotoOnBlob;
    @SerializedName("HideDetails")
    private final boolean hideDetails;
    @SerializedName("PreviewBody")
    private final String previewBody;
    @SerializedName("PreviewName")
    private final String previewName;
    @SerializedName("PreviewProviderPhotoURL")
    private final String previewProviderPhotoUrl;
    @SerializedName("PreviewProviderID")
    private final String previewProviderId;
    @SerializedName("Organization")
    private final TestResultOrganization organization;
    /**
     * May be null when the JSON omits ResultType or a parcel restores null; TestResultViewHolder
     * then falls back to the lab style.
     */
    @SerializedName("ResultType")
    private ResultType resultType = ResultType.UNKNOWN;
    @SerializedName("ResultDate")
    private AdjustedLocalDate resultDate;
    @SerializedName("Read")
    private boolean read;

    /**
     * This is the only field with a setter; a changed value is carried across by writeToParcel.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHideDetails() {
        return hideDetails;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean isAbnormal() {
        return abnormal;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Result categories; Gson maps the JSON values "0" to "4" onto these constants through the
     * serialized names.
     */
    public enum ResultType {
        @SerializedName("0")
        UNKNOWN,
        @SerializedName("1")
        LAB,
        @SerializedName("2")
        IMAGING,
        @SerializedName("3")
        PROCEDURE,
        @SerializedName("4")
        OTHER;

        /**
         * IMAGING, PROCEDURE and OTHER get their own badge styles, while UNKNOWN and LAB both fall
         * to the default LAB_RESULT.
         */
        public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle() {
            switch (this) {
                case IMAGING:
                    return UnreadIndicatorView.UnreadIndicatorStyle.IMAGING_RESULT;
                case PROCEDURE:
                    return UnreadIndicatorView.UnreadIndicatorStyle.PROCEDURE_RESULT;
                case OTHER:
                    return UnreadIndicatorView.UnreadIndicatorStyle.OTHER_RESULT;
                default:
                    return UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT;
            }
        }
    }

    /**
     * Field order here must mirror writeToParcel one for one; reading a single value out of step
     * shifts every later field.
     */
    TestResult2(Parcel in) {
        this.objectId = in.readString();
        this.name = in.readString();
        this.date = in.readString();
        this.orderedBy = in.readString();
        this.status = in.readString();
        this.abnormal = "TRUE".equals(in.readString());
        // Reads back the enum stored by writeSerializable; a null type written there comes back as
        // null.
        this.resultType = (ResultType) in.readSerializable();
        this.resultTimeNull = "TRUE".equals(in.readString());
        this.read = "TRUE".equals(in.readString());
        // After a parcel round trip this boxed flag is never null, since the writer stored null as
        // "FALSE".
        this.hasPreviewProviderPhotoOnBlob = "TRUE".equals(in.readString());
        this.hideDetails = "TRUE".equals(in.readString());

        // An empty or blank string marks a missing date; otherwise it is parsed as epoch
        // milliseconds, so "1000" becomes an AdjustedLocalDate at 1000 ms.
        String dateMillis = in.readString();
        if (!StringUtils.isNullOrWhiteSpace(dateMillis)) {
            this.resultDate = new AdjustedLocalDate(Long.parseLong(dateMillis));
        }

        this.previewBody = in.readString();
        this.previewName = in.readString();
        this.previewProviderPhotoUrl = in.readString();
        this.previewProviderId = in.readString();
        this.organization = in.readParcelable(TestResultOrganization.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(name);
        dest.writeString(date);
        dest.writeString(orderedBy);
        dest.writeString(status);
        dest.writeString(abnormal ? "TRUE" : "FALSE");
        dest.writeSerializable(this.resultType);
        dest.writeString(resultTimeNull ? "TRUE" : "FALSE");
        dest.writeString(read ? "TRUE" : "FALSE");
        // A null from Gson is written as "FALSE".
        dest.writeString(Boolean.TRUE.equals(hasPreviewProviderPhotoOnBlob) ? "TRUE" : "FALSE");

        dest.writeString(hideDetails ? "TRUE" : "FALSE");
        // Concatenating with "" turns the millisecond long into text, e.g. 1000 becomes "1000"; a
        // null date becomes "", which the reader skips.
        String dateMillis = resultDate != null ? resultDate.getTime() + "" : "";
        dest.writeString(dateMillis);

        dest.writeString(previewBody);
        dest.writeString(previewName);
        dest.writeString(previewProviderPhotoUrl);
        dest.writeString(previewProviderId);
        // Organization is written last, so the constructor must read it last too.
        dest.writeParcelable(this.organization, flags);
    }

    public static final Creator<TestResult2> CREATOR = new TestResultCreator();

    public String getOrderedBy() {
        return orderedBy;
    }

    public String getPreviewBody() {
        return previewBody;
    }

    public String getPreviewName() {
        return previewName;
    }

    @Override
    public String getImageURL() {
        return previewProviderPhotoUrl;
    }

    @Override
    public TestResultOrganization getOrganization() {
        return organization;
    }

    @Override
    public String getProviderID() {
        return previewProviderId;
    }

    /**
     * AdjustedLocalDate is returned through its Date supertype; null when neither the JSON nor the
     * parcel supplied a date.
     */
    public Date getResultDate() {
        return resultDate;
    }

    @Override
    public boolean hasImageOnBlob() {
        // A null value reads as false.
        return Boolean.TRUE.equals(hasPreviewProviderPhotoOnBlob);
    }

    public ResultType getResultType() {
        return resultType;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        // Constant false, whatever the stored provider ID holds.
        return false;
    }

    /**
     * Boxes the primitive read flag, so the result is never null.
     */
    public Boolean getRead() {
        return read;
    }
}
