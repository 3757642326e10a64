package epic.mychart.android.library.community;

import android.content.Context;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the organisations the current patient can write to: the signed-in one and those linked to
 * the patient's record.
 */
public final class OrganizationLoader {

    /**
     * Hears the organisations, or that they could not be loaded.
     */
    public interface Listener {
        void onOrganizationsLoaded(List<OrganizationInfo> organizations);

        void onError();
    }

    private OrganizationLoader() {
    }

    public static void loadMessagingOrganizations(Context context, Listener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(context, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    listener.onOrganizationsLoaded(read(result));
                } catch (XmlPullParserException | IOException e) {
                    listener.onError();
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError();
            }
        });
        PatientAccess patient = SessionUtil.getCurrentPatient();
        request.execute("messages/organizations", "<GetMessagingOrganizationsRequest></GetMessagingOrganizationsRequest>",
                patient == null ? 0 : patient.getPatientIndex());
    }

    private static List<OrganizationInfo> read(String xml) throws XmlPullParserException, IOException {
        List<OrganizationInfo> organizations = new ArrayList<>();
        XmlPullParser parser = ResponseParser.createParser(xml);
        String id = null;
        String name = null;
        boolean external = false;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equalsIgnoreCase("ID")) {
                    id = parser.nextText();
                } else if (tag.equalsIgnoreCase("Name")) {
                    name = parser.nextText();
                } else if (tag.equalsIgnoreCase("IsExternal")) {
                    external = Boolean.parseBoolean(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && ResponseParser.getTagName(parser).equalsIgnoreCase("Organization")) {
                organizations.add(new OrganizationInfo(id, name, external));
                id = null;
                name = null;
                external = false;
            }
            eventType = parser.next();
        }
        return organizations;
    }
}
