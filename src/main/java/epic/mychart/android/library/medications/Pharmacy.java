package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * A pharmacy a refill can go to: one the server lists (with its id, hours and delivery methods) or
 * one the patient typed in (free text, name only, picked up there).
 */
public class Pharmacy implements IParcelable {

    public static final Parcelable.Creator<Pharmacy> CREATOR = new Parcelable.Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    private String id = "";
    private String name = "";
    private String hours;
    private String billingProviderId;
    private boolean pickupAvailable;
    private boolean freeText;
    private ArrayList<DeliveryMethod> deliveryMethods = new ArrayList<>();

    public Pharmacy() {
    }

    /**
     * A pharmacy typed in by the patient.
     */
    Pharmacy(String name) {
        this.name = name;
        freeText = true;
        pickupAvailable = true;
        deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryType.Pickup));
    }

    Pharmacy(Parcel in) {
        id = in.readString();
        name = in.readString();
        hours = in.readString();
        billingProviderId = in.readString();
        pickupAvailable = in.readInt() == 1;
        freeText = in.readInt() == 1;
        deliveryMethods = in.createTypedArrayList(DeliveryMethod.CREATOR);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHours() {
        return hours;
    }

    public String getBillingProviderId() {
        return billingProviderId;
    }

    public boolean isPickupAvailable() {
        return pickupAvailable;
    }

    public boolean isFreeText() {
        return freeText;
    }

    public ArrayList<DeliveryMethod> getDeliveryMethods() {
        return deliveryMethods;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ID")) {
                    id = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("Hours")) {
                    hours = parser.nextText();
                } else if (tag.equalsIgnoreCase("BillingProviderID")) {
                    billingProviderId = parser.nextText();
                } else if (tag.equalsIgnoreCase("PickupAvailable")) {
                    pickupAvailable = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("DeliveryMethods")) {
                    deliveryMethods = ResponseParser.parseList(parser, "DeliveryMethod", "DeliveryMethods", DeliveryMethod.class).getItems();
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Listed pharmacies are the same when their ids match; typed-in ones by their names.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pharmacy)) {
            return false;
        }
        Pharmacy other = (Pharmacy) o;
        return freeText == other.freeText && (freeText ? name.equals(other.name) : id.equals(other.id));
    }

    @Override
    public int hashCode() {
        return freeText ? name.hashCode() : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(hours);
        dest.writeString(billingProviderId);
        dest.writeInt(pickupAvailable ? 1 : 0);
        dest.writeInt(freeText ? 1 : 0);
        dest.writeTypedList(deliveryMethods);
    }
}
