package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.IOException;

import androidx.core.location.LocationManagerCompat;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CookieStore;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

/**
 * The device's secondary logins (passcode, fingerprint) set up for an organisation; each is
 * remembered per organisation in the CookieStore.
 */
public final class AddDeviceService {

    private AddDeviceService() {
    }

    /**
     * Receives the server's answer to registering this device: the AddDeviceResponse text, or the
     * error.
     */
    public interface AddDeviceListener {
        void onSuccess(String responseString);

        void onError(ErrorResult errorResult);
    }

    /**
     * Receives the outcome of saving this device's settings with the server.
     */
    public interface SaveListener {
        void onSave();

        void onFailSave();

        void OnServerError(ErrorResult serverError);
    }

    /**
     * Borrowed placeholder (owner: settings part): saves the device's notification setting with
     * the server.
     */
    public static void save(Device device, boolean silent, final SaveListener listener) {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
        try {
            request.startDocument();
            request.startTag("UpdateDeviceRequest");
            request.addElement("DeviceID", device.getId());
            request.addElement("NotificationStatus", device.getStatus().name());
            request.endTag("UpdateDeviceRequest");
            request.endDocument();
        } catch (IOException e) {
            listener.onFailSave();
            return;
        }
        ServiceRequest<String> service = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSave();
            }

            @Override
            public void onError(ErrorResult error) {
                listener.OnServerError(error);
            }
        });
        service.setServiceType(request.getServiceType());
        service.send("updateDevice", request.toString());
    }

    /**
     * Registers this device for secondary login of the account; an empty password registers it
     * for the signed-in user.
     */
    public static void addDevice(String username, String password, String deviceId, final AddDeviceListener listener) {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
        try {
            request.startDocument();
            request.startTag("AddDeviceRequest");
            request.addElement("Username", username);
            request.addElement("Password", password);
            request.addElement("DeviceID", deviceId);
            request.endTag("AddDeviceRequest");
            request.endDocument();
        } catch (IOException e) {
            listener.onError(new ErrorResult(e));
            return;
        }
        ServiceRequest<String> service = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError(error);
            }
        });
        service.setServiceType(request.getServiceType());
        service.send("addDevice", request.toString());
    }

    /**
     * @return Whether the signed-in organisation lets this device set up a secondary login, which
     * starts with a passcode.
     */
    public static boolean canSetUpSecondaryLogin() {
        return isPasscodeEnabled(SessionUtil.getCurrentOrganization());
    }

    public static boolean isPasscodeEnabled(WebServer server) {
        return server != null && CookieStore.getBoolean(server.getOrganizationId() + "isPasscodeEnabled", false);
    }

    public static boolean isTouchIdEnabled(Context context, WebServer server) {
        return server != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                && CookieStore.getBoolean(server.getOrganizationId() + "isTouchIdEnabled", false);
    }

    /**
     * @return True when the device's location services are on; when they are off and
     * showSettings is set, the device's location settings are opened for the user.
     */
    public static boolean checkLocationEnabled(Activity activity, boolean showSettings) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
        if (!enabled && showSettings) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return enabled;
    }
}
