package epic.mychart.android.library.webapp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name and value passed to a web page or web service; deep links hand their query parameters to
 * screens as a list of these ("queryparameters").
 */
public class Parameter implements Parcelable {

    public static final Parcelable.Creator<Parameter> CREATOR = new Parcelable.Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in.readString(), in.readString());
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };

    private final String mName;
    private final String mValue;

    public Parameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
    }
}
