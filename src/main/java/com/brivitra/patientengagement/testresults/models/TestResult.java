/*
 * A test result record, filled by Gson from JSON through the SerializedName keys or built with the
 * public constructor. It is passed between Android components as a Parcelable. It also serves as
 * the image data source for the preview provider's photo. writeToParcel and the private Parcel
 * constructor must handle fields in the same order. Booleans travel as "TRUE"/"FALSE" strings and
 * the result date as an epoch-millisecond string.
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

public class TestResult implements Parcelable, IProviderImageDataSource {
    /**
     * Required by Parcelable; rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<TestResult> CREATOR = new Parcelable.Creator<TestResult>() {
        @Override
        public TestResult createFromParcel(Parcel parcel) {
            return new TestResult(parcel);
        }

        @Override
        public TestResult[] newArray(int i) {
            return new TestResult[i];
        }
    };
    @SerializedName("ObjectID")
    private final String _objectId;
    @SerializedName("Name")
    private final String _name;
    @SerializedName("DAT")
    private final String _dat;
    @SerializedName("OrderedBy")
    private final String _orderedBy;
    @SerializedName("Status")
    private final String _status;
    @SerializedName("IsAbnormal")
    private final boolean _isAbnormal;
    @SerializedName("IsResultTimeNull")
    private final boolean _isResultTimeNull;
    @SerializedName("HideDetails")
    private final boolean _hideDetails;

    //Preview elements
    @SerializedName("PreviewName")
    private final String _previewName;
    @SerializedName("PreviewBody")
    private final String _previewBody;
    @SerializedName("PreviewProviderID")
    private final String _previewProviderId;
    @SerializedName("PreviewProviderPhotoURL")
    private final String _previewProviderPhotoURL;
    @SerializedName("HasPreviewProviderPhotoOnBlob")
    private final Boolean _hasPreviewProviderPhotoOnBlob;

    @SerializedName("Organization")
    private final TestResultOrganization _organization;

    @SerializedName("ResultType")
    private ResultType _resultType = ResultType.UNKNOWN;

    @SerializedName("Read")
    private boolean _read;

    @SerializedName("ResultDate")
    private AdjustedLocalDate _resultDate;

    /**
     * isRead, isAbnormal, isResultTimeNull and hideDetails are unboxed into primitive fields, so
     * passing null for any of them throws NullPointerException. hasPreviewProviderPhotoOnBlob
     * stays boxed.
     */
    public TestResult(String objectId, String name, String dat, String orderedBy, String status, Boolean isRead, Date resultDate, Boolean isAbnormal, ResultType resultType, Boolean isResultTimeNull, String previewBody, String previewProviderPhotoUrl, Boolean hasPreviewProviderPhotoOnBlob, String previewName, String previewProviderId, TestResultOrganization organization, Boolean hideDetails) {
        _objectId = objectId;
        _name = name;
        _dat = dat;
        _orderedBy = orderedBy;
        _status = status;
        _read = isRead;
        // The Date is wrapped in an AdjustedLocalDate, which getResultDate later returns as a
        // Date.
        _resultDate = new AdjustedLocalDate(resultDate);
        _isAbnormal = isAbnormal;
        _resultType = resultType;
        _isResultTimeNull = isResultTimeNull;
        _previewBody = previewBody;
        _previewProviderPhotoURL = previewProviderPhotoUrl;
        _hasPreviewProviderPhotoOnBlob = hasPreviewProviderPhotoOnBlob;
        _previewName = previewName;
        _previewProviderId = previewProviderId;
        _organization = organization;
        _hideDetails = hideDetails;
    }

    public void setRead(boolean isRead) {
        _read = isRead;
    }

    public Boolean isAbnormal() {
        return _isAbnormal;
    }

    public String getName() {
        return _name;
    }

    public String getObjectId() {
        return _objectId;
    }

    public String getOrderedBy() {
        return _orderedBy;
    }

    @Override
    public TestResultOrganization getOrganization() {
        return _organization;
    }

    public String getPreviewBody() {
        return _previewBody;
    }

    @Override
    public String getImageURL() {
        return _previewProviderPhotoURL;
    }

    @Override
    public String getProviderID() {
        return _previewProviderId;
    }

    @Override
    public boolean isProviderIdEncrypted() { return false; }

    public String getPreviewName() {
        return _previewName;
    }

    /**
     * Unboxes the boxed blob flag, so a null value, as Gson can leave when the key is absent,
     * throws here.
     */
    @Override
    public boolean hasImageOnBlob() {
        return _hasPreviewProviderPhotoOnBlob;
    }

    public Date getResultDate() {
        // Null after a parcel round trip when the date was null on the writing side.
        return _resultDate;
    }

    public ResultType getResultType() { return _resultType; }

    public Boolean isRead() {
        return _read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_objectId);
        parcel.writeString(_name);
        parcel.writeString(_dat);
        parcel.writeString(_orderedBy);
        parcel.writeString(_status);
        // The reader compares with "TRUE".equals, so any other string, null included, reads back
        // as false.
        parcel.writeString(_isAbnormal ? "TRUE" : "FALSE");
        // The enum is written as a Serializable, and the reader casts it back to ResultType.
        parcel.writeSerializable(_resultType);
        parcel.writeString(_isResultTimeNull ? "TRUE" : "FALSE");
        parcel.writeString(_read ? "TRUE" : "FALSE");
        parcel.writeString(Boolean.TRUE.equals(_hasPreviewProviderPhotoOnBlob) ? "TRUE" : "FALSE");
        parcel.writeString(_hideDetails ? "TRUE" : "FALSE");
        // A date of 1000 ms is written as "1000". A null date is written as "", which the reader
        // treats as absent.
        parcel.writeString(_resultDate != null ? _resultDate.getTime() + "" : "");
        parcel.writeString(_previewBody);
        parcel.writeString(_previewName);
        parcel.writeString(_previewProviderPhotoURL);
        parcel.writeString(_previewProviderId);
        // Written last so it lines up with the reader, which loads it with TestResultOrganization's
        // class loader.
        parcel.writeParcelable(_organization, i);
    }

    public boolean isHideDetails() { return _hideDetails; }

    /**
     * Reads each value in exactly the order writeToParcel wrote it; reordering either side shifts
     * every later field.
     */
    private TestResult(Parcel parcel) {
        _objectId = parcel.readString();
        _name = parcel.readString();
        _dat = parcel.readString();
        _orderedBy = parcel.readString();
        _status = parcel.readString();
        _isAbnormal = "TRUE".equals(parcel.readString());
        _resultType = (ResultType) parcel.readSerializable();
        _isResultTimeNull = "TRUE".equals(parcel.readString());
        _read = "TRUE".equals(parcel.readString());
        // After unparceling this Boolean is never null, because the equals comparison always
        // yields true or false.
        _hasPreviewProviderPhotoOnBlob = "TRUE".equals(parcel.readString());
        _hideDetails = "TRUE".equals(parcel.readString());
        String resultDateTime = parcel.readString();

        // Empty or whitespace strings leave _resultDate null. Otherwise the digits written by
        // writeToParcel are parsed back, so "1000" becomes 1000 ms.
        if (!StringUtils.isNullOrWhiteSpace(resultDateTime)) {
            _resultDate = new AdjustedLocalDate(Long.parseLong(resultDateTime));
        }

        _previewBody = parcel.readString();
        _previewName = parcel.readString();
        _previewProviderPhotoURL = parcel.readString();
        _previewProviderId = parcel.readString();
        _organization = parcel.readParcelable(TestResultOrganization.class.getClassLoader());
    }

    /**
     * The JSON values "0" to "4" map to these constants through their SerializedName keys.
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
         * IMAGING, PROCEDURE and OTHER get their own unread styles. LAB and UNKNOWN both fall to
         * the default LAB_RESULT style.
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
}
