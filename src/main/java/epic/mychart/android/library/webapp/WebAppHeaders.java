package epic.mychart.android.library.webapp;

import android.content.Context;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The HTTP headers that the app's web screens send with the pages they load from the
 * organisation's site.
 */
public final class WebAppHeaders {

    private WebAppHeaders() {
    }

    /**
     * @return The headers of a page request: the language the app shows its text in.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        return headers;
    }

    /**
     * @return Whether the organisation takes payments on its own billing page (EXTERNALBILLINGPAGE).
     */
    public static boolean isExternalBillingEnabled() {
        return SessionUtil.isServiceEnabled(AuthenticateResponse.ServiceCategory.EXTERNALBILLINGPAGE);
    }

    /**
     * Asks the organisation's server for a login token that opens the page of a mode (e.g.
     * "Echeckin") with its parameters, in the web session of the patient at sessionType (the
     * person index); the listener gets the GetMyChartLoginTokenResponse.
     *
     * @param keepSessionLive Whether the web session stays open after the page is left.
     * @param isExternal Whether the page belongs to a linked organisation, organizationId.
     */
    public static void launch(Context context, String mode, List<Parameter> parameters, boolean keepSessionLive, int sessionType,
                              final LoginTokenHelper.ILoginTokenListener listener, boolean isExternal, String organizationId) throws IOException {
        XmlRequestBuilder builder = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
        builder.startDocument();
        builder.startTag("GetMyChartLoginTokenRequest");
        builder.addElement("Mode", mode);
        builder.addElement("PatientIndex", String.valueOf(sessionType));
        builder.addElement("KeepSessionLive", keepSessionLive ? "1" : "0");
        builder.addElement("IsExternal", isExternal ? "1" : "0");
        builder.addElement("OrganizationID", organizationId);
        builder.startTag("Parameters");
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                builder.startTag("Parameter");
                builder.addElement("Name", parameter.getName());
                builder.addElement("Value", parameter.getValue());
                builder.endTag("Parameter");
            }
        }
        builder.endTag("Parameters");
        builder.endTag("GetMyChartLoginTokenRequest");
        builder.endDocument();

        ServiceRequest<String> request = new ServiceRequest<>(context != null ? context : MyChartManager.applicationContext,
                new ResultCallback2<String>() {
                    @Override
                    public void onSuccess(String responseBody) {
                        listener.onSuccess(responseBody, false);
                    }

                    @Override
                    public void onError(ErrorResult error) {
                        listener.onFailure(error);
                    }
                });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("GetMyChartLoginToken", builder.toString());
    }
}
