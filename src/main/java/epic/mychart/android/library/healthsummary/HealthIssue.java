package epic.mychart.android.library.healthsummary;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ResponseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One current health issue of the patient, from this organisation or an external one.
 */
public class HealthIssue implements IParcelable {

    public static final Creator<HealthIssue> CREATOR = new HealthIssueParcelCreator();

    private String id;
    private String name;
    private Date notedDate;
    private boolean external;
    private final List<OrganizationInfo> organizations = new ArrayList<>();
    HealthIssueCode code;
    private HealthIssueInlineEducationSource educationSource;

    public HealthIssue() {
    }

    HealthIssue(Parcel source) {
        id = source.readString();
        name = source.readString();
        long noted = source.readLong();
        notedDate = noted == Long.MIN_VALUE ? null : new Date(noted);
        external = source.readInt() != 0;
        source.readTypedList(organizations, OrganizationInfo.CREATOR);
        code = source.readParcelable(HealthIssueCode.class.getClassLoader());
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ID")) {
                    id = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("NotedDate")) {
                    notedDate = DateFormatter.parseDate(parser.nextText());
                } else if (tag.equalsIgnoreCase("IsExternal")) {
                    external = Boolean.parseBoolean(parser.nextText());
                } else if (tag.equalsIgnoreCase("Organization")) {
                    organizations.add(parseOrganization(parser));
                } else if (tag.equalsIgnoreCase("Code")) {
                    code = new HealthIssueCode();
                    code.parse(parser, "Code");
                }
            }
            eventType = parser.next();
        }
    }

    private static OrganizationInfo parseOrganization(XmlPullParser parser) throws XmlPullParserException, IOException {
        String organizationId = null;
        String organizationName = null;
        boolean isExternal = false;
        int eventType = parser.next();
        while (ResponseParser.shouldContinue(parser, eventType, "Organization")) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("OrganizationID")) {
                    organizationId = parser.nextText();
                } else if (tag.equalsIgnoreCase("OrganizationName")) {
                    organizationName = parser.nextText();
                } else if (tag.equalsIgnoreCase("IsExternal")) {
                    isExternal = Boolean.parseBoolean(parser.nextText());
                }
            }
            eventType = parser.next();
        }
        return new OrganizationInfo(organizationId, organizationName, isExternal);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getNotedDate() {
        return notedDate;
    }

    public boolean isExternal() {
        return external;
    }

    public List<OrganizationInfo> getOrganizations() {
        return organizations;
    }

    void prepareEducationSource() {
        educationSource = new HealthIssueInlineEducationSource(this);
    }

    HealthIssueInlineEducationSource getEducationSource() {
        return educationSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(notedDate == null ? Long.MIN_VALUE : notedDate.getTime());
        dest.writeInt(external ? 1 : 0);
        dest.writeTypedList(organizations);
        dest.writeParcelable(code, flags);
    }
}
