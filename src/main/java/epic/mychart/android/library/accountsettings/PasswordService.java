package epic.mychart.android.library.accountsettings;

import android.content.Context;

import java.io.IOException;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.DeviceSettingsUtil;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

/**
 * Changes the signed-in user's password on the server: a reset checked against the old password,
 * or the replacement of an expired one.
 */
public final class PasswordService {

    private PasswordService() {
    }

    /**
     * Receives the answer to changePassword: the server's response whatever its status, or the
     * error.
     */
    public interface PasswordResultListener {
        void showError(ErrorResult errorResult);

        void onPasswordResetFailed(PasswordResetResponse passwordResetResponse);
    }

    /**
     * Receives the answer to changeExpiredPassword.
     */
    public interface PasswordOperationListener {
        void onPasswordResetResponse(PasswordResetResponse passwordResetResponse);

        void onServiceError(ErrorResult errorResult);
    }

    public static void changePassword(String oldPassword, String newPassword, PasswordResultListener listener) {
        send(oldPassword, newPassword, new PasswordServiceResultAdapter(listener));
    }

    public static void changeExpiredPassword(final String newPassword, final PasswordOperationListener listener) {
        send(null, newPassword, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onPasswordResetResponse(ResponseParser.parse(result, "SetPasswordResponse", PasswordResetResponse.class));
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onServiceError(error);
            }
        });
    }

    /**
     * Keeps a password remembered on this device for the organisation in step with the new one.
     */
    public static void updateStoredPassword(Context context, String username, String newPassword) {
        String organizationId = SessionUtil.getCurrentOrganization() == null ? null : SessionUtil.getCurrentOrganization().getOrganizationId();
        if (organizationId != null && DeviceSettingsUtil.getSavedPassword(organizationId) != null) {
            CookieStore.putString("Preference_Password" + organizationId, newPassword);
        }
    }

    private static void send(String oldPassword, String newPassword, ResultCallback2<String> callback) {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
        try {
            request.startDocument();
            request.startTag("SetPasswordRequest");
            if (oldPassword != null) {
                request.addElement("OldPassword", oldPassword);
            }
            request.addElement("NewPassword", newPassword);
            request.endTag("SetPasswordRequest");
            request.endDocument();
        } catch (IOException e) {
            try {
                callback.onError(new ErrorResult(e));
            } catch (Throwable ignored) {
            }
            return;
        }
        ServiceRequest<String> service = new ServiceRequest<>(MyChartManager.applicationContext, callback);
        service.setServiceType(request.getServiceType());
        service.send(oldPassword == null ? "changeExpiredPassword" : "changePassword", request.toString());
    }
}
