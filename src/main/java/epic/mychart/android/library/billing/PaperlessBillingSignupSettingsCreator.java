package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator used to instantiate PaperlessBillingSignupSettings objects from parcels
 */
final class PaperlessBillingSignupSettingsCreator implements Parcelable.Creator<PaperlessBillingSignupSettings> {

    @Override
    public PaperlessBillingSignupSettings createFromParcel(Parcel source) {
        return new PaperlessBillingSignupSettings(source);
    }

    @Override
    public PaperlessBillingSignupSettings[] newArray(int size) {
        return new PaperlessBillingSignupSettings[size];
    }
}
