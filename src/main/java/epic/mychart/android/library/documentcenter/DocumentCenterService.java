package epic.mychart.android.library.documentcenter;

import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.messages.Attachment;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Loads a document of the document center (such as a message attachment) by its id, with its
 * file name, extension and bytes.
 */
public class DocumentCenterService {

    /**
     * Hears how loading a document went.
     */
    public interface DocumentLoadListener {
        void onDocumentLoaded(Attachment attachment);

        void onDocumentLoadFailed(WebServiceFailedException exception);
    }

    /**
     * Loads the document of the active patient; orgId names the organisation that holds it, or is
     * blank for the signed-in one.
     */
    public void loadDocument(String documentId, String orgId, DocumentLoadListener listener) {
        String request = "<LoadDocumentRequest>"
                + ResponseParser.element("DocumentID", documentId)
                + ResponseParser.element("OrganizationID", orgId)
                + "</LoadDocumentRequest>";
        ServiceRequest<String> serviceRequest = new ServiceRequest<>(new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                Attachment attachment = parse(result);
                if (attachment == null || attachment.getContent() == null) {
                    listener.onDocumentLoadFailed(new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError));
                } else {
                    listener.onDocumentLoaded(attachment);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onDocumentLoadFailed(new WebServiceFailedException(WebServiceExceptionType.WebServerError, error.getThrowable()));
            }
        });
        PatientAccess patient = SessionUtil.getCurrentPatient();
        serviceRequest.execute("documentcenter/loaddocument", request, patient == null ? 0 : patient.getPatientIndex());
    }

    private static Attachment parse(String xml) {
        String fileName = null;
        String extension = null;
        byte[] content = null;
        try {
            XmlPullParser parser = ResponseParser.createParser(xml);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = ResponseParser.getTagName(parser);
                    if (tag.equalsIgnoreCase("FileName")) {
                        fileName = parser.nextText();
                    } else if (tag.equalsIgnoreCase("Extension")) {
                        extension = parser.nextText();
                    } else if (tag.equalsIgnoreCase("Content")) {
                        content = ViewTextUtil.decodeBytes(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
        return new Attachment(fileName, extension, content);
    }
}
