package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The visit's place on a wait list: the earlier time offered to the patient, and the visit the
 * wait list books automatically.
 */
public class WaitListEntry implements Parcelable {
    final Bundle values;

    WaitListEntry(Bundle values) {
        this.values = values;
    }

    WaitListEntry(Parcel in) {
        values = in.readBundle(WaitListEntry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Parcelable.Creator<WaitListEntry> CREATOR = new Parcelable.Creator<WaitListEntry>() {
        @Override
        public WaitListEntry createFromParcel(Parcel source) {
            return new WaitListEntry(source);
        }

        @Override
        public WaitListEntry[] newArray(int size) {
            return new WaitListEntry[size];
        }
    };

    public String getId() {
        return values.getString("ID");
    }

    public Offer getOffer() {
        ArrayList<Bundle> offers = Appointment.items(values, null, "Offer");
        return offers.isEmpty() ? null : new Offer(offers.get(0), this);
    }

    public AutoWaitListAppointment getAutoWaitListAppointment() {
        ArrayList<Bundle> appts = Appointment.items(values, null, "AutoWaitListAppointment");
        return appts.isEmpty() ? null : new AutoWaitListAppointment(appts.get(0));
    }
}
