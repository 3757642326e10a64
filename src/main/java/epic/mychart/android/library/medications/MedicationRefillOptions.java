package epic.mychart.android.library.medications;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.utilities.ResponseParser;

/**
 * Where the selected medications can be refilled: the pharmacies, whether a pharmacy may be typed
 * in, whether pickup times can be asked for, and the pharmacy the medications share.
 */
public class MedicationRefillOptions implements IXmlParsable {
    private ArrayList<Pharmacy> pharmacies;
    private boolean allowFreeTextPharmacy;
    private boolean pickupEnabled;
    private boolean pickupRequired;
    private boolean includesFillPharmacies;
    private String commonPharmacyId;

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.continueParsing(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("Pharmacies")) {
                    pharmacies = ResponseParser.parseList(parser, "Pharmacy", "Pharmacies", Pharmacy.class).getItems();
                } else if (tag.equalsIgnoreCase("AllowFreeTextPharmacy")) {
                    allowFreeTextPharmacy = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("PickupEnabled")) {
                    pickupEnabled = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("PickupRequired")) {
                    pickupRequired = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("IncludesFillPharmacies")) {
                    includesFillPharmacies = Boolean.parseBoolean(parser.nextText().trim());
                } else if (tag.equalsIgnoreCase("CommonPharmacyID")) {
                    commonPharmacyId = parser.nextText();
                }
            }
            eventType = parser.next();
        }
    }

    public ArrayList<Pharmacy> getPharmacies() {
        return pharmacies;
    }

    public boolean allowsFreeTextPharmacy() {
        return allowFreeTextPharmacy;
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public boolean isPickupRequired() {
        return pickupRequired;
    }

    /**
     * @return Whether the pharmacies that filled the medications before (the "FillPharmacies" of
     * the screen's intent) are offered too.
     */
    public boolean includesFillPharmacies() {
        return includesFillPharmacies;
    }

    public String getCommonPharmacyId() {
        return commonPharmacyId;
    }
}
