package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * A way a pharmacy hands over a refill, with the payment categories it takes (none for pickup).
 */
public class DeliveryMethod implements IParcelable {

    public enum DeliveryType {
        Pickup(1),
        Mail(2),
        Courier(3);

        private final int id;

        DeliveryType(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public static final Parcelable.Creator<DeliveryMethod> CREATOR = new Parcelable.Creator<DeliveryMethod>() {
        @Override
        public DeliveryMethod createFromParcel(Parcel in) {
            return new DeliveryMethod(in);
        }

        @Override
        public DeliveryMethod[] newArray(int size) {
            return new DeliveryMethod[size];
        }
    };

    private DeliveryType type = DeliveryType.Pickup;
    private ArrayList<Category> categories;

    public DeliveryMethod() {
    }

    public DeliveryMethod(DeliveryType type) {
        this.type = type;
    }

    DeliveryMethod(Parcel in) {
        type = DeliveryType.values()[in.readInt()];
        categories = in.createTypedArrayList(Category.CREATOR);
    }

    public DeliveryType getType() {
        return type;
    }

    /**
     * @return The payment categories, or null when the method takes no payment.
     */
    public List<Category> getCategories() {
        return categories;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Type")) {
                    type = ResponseParser.enumValue(DeliveryType.class, parser.nextText().trim(), type);
                } else if (tag.equalsIgnoreCase("Categories")) {
                    categories = ResponseParser.parseList(parser, "Category", "Categories", Category.class).getItems();
                    if (categories.isEmpty()) {
                        categories = null;
                    }
                }
            }
            eventType = parser.next();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeTypedList(categories);
    }
}
