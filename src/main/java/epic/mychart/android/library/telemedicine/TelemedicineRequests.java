package epic.mychart.android.library.telemedicine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The video-visit web services of a visit, named by its contact serial number: open and end a
 * video session, ask whether the provider has joined the waiting room, and get the link of a
 * telehealth visit.
 */
public final class TelemedicineRequests {

    private TelemedicineRequests() {
    }

    /**
     * Asks the server to open a video session for the visit.
     *
     * @return The request, which the caller may cancel while it runs.
     */
    public static ServiceRequest<String> requestVideoSession(Appointment appointment, final TelemedicineService.InitVideoListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                InitVideoResponse response = ResponseParser.parse(result, "InitVideoResponse", InitVideoResponse.class);
                if (response == null) {
                    listener.onFailure(new ErrorResult(new IllegalStateException("unreadable video session reply")));
                } else {
                    listener.onVideoInitialized(response);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onFailure(error);
            }
        });
        request.send("telemedicine/initVideo", "<InitVideoRequest>"
                + ResponseParser.createElement("Csn", appointment.getCsn()) + "</InitVideoRequest>");
        return request;
    }

    /**
     * Asks whether the provider of a visit with a waiting room has joined it.
     */
    public static void checkWaitingRoomStatus(Appointment appointment, final TelemedicineService.ProviderStatusListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                GetProviderStatusResponse response = ResponseParser.parse(result, "GetProviderStatusResponse", GetProviderStatusResponse.class);
                if (response == null) {
                    listener.onFailure(new ErrorResult(new IllegalStateException("unreadable provider status")));
                } else {
                    listener.onProviderStatusReceived(response);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onFailure(error);
            }
        });
        request.send("telemedicine/providerStatus", "<GetProviderStatusRequest>"
                + ResponseParser.createElement("Csn", appointment.getCsn()) + "</GetProviderStatusRequest>");
    }

    /**
     * Ends the video session that requestVideoSession opened for the visit.
     */
    public static void endVideoSession(Appointment appointment, String sessionId, final TelemedicineService.TextResponseListener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onResponse(result);
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onFailure(error);
            }
        });
        request.send("telemedicine/endVideo", "<EndVideoRequest>"
                + ResponseParser.createElement("Csn", appointment.getCsn())
                + ResponseParser.createElement("SessionID", sessionId) + "</EndVideoRequest>");
    }

    /**
     * A telehealth visit runs at its vendor's: the server gives the visit's link, which is opened
     * outside the app.
     */
    public static void startTelehealthVisit(Appointment appointment, final FragmentActivity activity) {
        ServiceRequest<String> request = new ServiceRequest<>(activity, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                TelehealthLink link = ResponseParser.parse(result, "TelehealthLinkResponse", TelehealthLink.class);
                String url = link == null ? null : link.url;
                if (StringUtils.isNullOrWhiteSpace(url)) {
                    onError(null);
                    return;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    onError(new ErrorResult(e));
                }
            }

            @Override
            public void onError(ErrorResult error) {
                if (!activity.isFinishing()) {
                    ToastUtil.makeGenericServerErrorText(activity, Toast.LENGTH_LONG).show();
                }
            }
        });
        request.send("telemedicine/telehealthLink", "<TelehealthLinkRequest>"
                + ResponseParser.createElement("Csn", appointment.getCsn()) + "</TelehealthLinkRequest>");
    }

    /**
     * The telehealth link reply: the address of the visit at its vendor's.
     */
    public static class TelehealthLink implements IXmlParsable {
        String url;

        @Override
        public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT
                    && !(eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase(endTag))) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("Url")) {
                    url = parser.nextText().trim();
                }
                eventType = parser.next();
            }
        }
    }
}
