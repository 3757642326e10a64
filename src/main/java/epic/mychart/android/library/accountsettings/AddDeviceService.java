package epic.mychart.android.library.accountsettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import androidx.core.location.LocationManagerCompat;

import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.alerts.models.ContactInfo;
import epic.mychart.android.library.api.classes.WPAPIFirebaseMessagingService;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.AuthenticateResponse;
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
     * Receives the notification e-mail and phone the server saved, with the alert to show, the
     * server's refusal with its alert, or the error.
     */
    public interface PreferencesCallback {
        void onSuccess(ContactInfo preferences, String alertTitle, String alertMessage);

        void onRefused(String alertTitle, String alertMessage);

        void onFailure(ErrorResult errorResult);
    }

    /**
     * Receives the outcome of saving a device's settings.
     */
    public interface SaveListener {
        void onSave();

        void OnServerError(ErrorResult error);

        void onFailSave();
    }

    /**
     * Saves whether the device gets the account's notifications and push notifications; a push
     * registration also sends the device's push token.
     */
    public static void save(Device device, boolean pushRegistration, final SaveListener listener) {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
        try {
            request.startDocument();
            request.startTag("SaveDeviceRequest");
            request.addElement("DeviceID", device.getDeviceId());
            request.addElement("Name", device.getName());
            request.addElement("Status", device.getStatus().name());
            request.addElement("PushStatus", device.getPushStatus().name());
            if (pushRegistration) {
                request.addElement("PushToken", WPAPIFirebaseMessagingService.getPushToken(MyChartManager.applicationContext));
            }
            request.endTag("SaveDeviceRequest");
            request.endDocument();
        } catch (IOException e) {
            listener.onFailSave();
            return;
        }
        ServiceRequest<String> service = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null && result.contains("<Success>true</Success>")) {
                    listener.onSave();
                } else {
                    listener.onFailSave();
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.OnServerError(error);
            }
        });
        service.setServiceType(request.getServiceType());
        service.send("saveDevice", request.toString());
    }

    /**
     * Saves the e-mail address and phone number the account's notifications go to.
     */
    public static void saveNotificationPreferences(String email, String phone, PreferencesCallback callback) {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.ServiceType.MyChart_2012_Service);
        try {
            request.startDocument();
            request.startTag("PreferencesReviewAlertRequest");
            request.addElement("Email", email);
            request.addElement("Phone", phone);
            request.endTag("PreferencesReviewAlertRequest");
            request.endDocument();
        } catch (IOException e) {
            callback.onFailure(new ErrorResult(e));
            return;
        }
        ServiceRequest<String> service = new ServiceRequest<>(MyChartManager.applicationContext, new NotificationSaveCallback(callback));
        service.setServiceType(request.getServiceType());
        service.send("preferencesReviewAlert", request.toString());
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

    /**
     * @return Whether this device can get push notifications, which needs its push token.
     */
    public static boolean isPushSettingEnabled() {
        return WPAPIFirebaseMessagingService.getPushToken(MyChartManager.applicationContext) != null;
    }

    public static boolean isNotificationPreferencesEnabled() {
        WebServer organization = SessionUtil.getCurrentOrganization();
        return organization != null && organization.isFeatureAvailable(SupportedFeature.MYC3_NOTIFICATION_SETTINGS);
    }

    /**
     * @return Whether the signed-in organisation offers the account service in which a password
     * is changed, which the password-expiry alert opens.
     */
    public static boolean isSupported() {
        return isPasswordChangeEnabled();
    }

    public static boolean isPasswordChangeEnabled() {
        return SessionUtil.hasSecurityPoint(AuthenticateResponse.ServiceCategory.PASSWORD_SERVICES);
    }

    /**
     * @return Whether the signed-in organisation lets devices sign in with a passcode.
     */
    public static boolean isPasscodeAvailable() {
        WebServer organization = SessionUtil.getCurrentOrganization();
        return organization != null && !organization.isSecondaryLoginDisabled();
    }

    /**
     * Receives the account's devices and notification contacts, or the error.
     */
    public interface DevicesListener {
        void onDevices(List<Device> devices, GetPatientPreferencesResponse preferences);

        void onError(ErrorResult errorResult);
    }

    /**
     * Loads the devices registered to the signed-in account and where its notifications go.
     */
    public static void getDevices(final DevicesListener listener) {
        ServiceRequest<String> service = new ServiceRequest<>(MyChartManager.applicationContext, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new InputSource(new StringReader(result))).getDocumentElement();
                    List<Device> devices = new ArrayList<>();
                    NodeList nodes = root.getElementsByTagName("Device");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element node = (Element) nodes.item(i);
                        devices.add(new Device(text(node, "DeviceID"), text(node, "Name"),
                                Device.Status.valueOf(text(node, "Status")), Device.PushStatus.valueOf(text(node, "PushStatus"))));
                    }
                    listener.onDevices(devices, new GetPatientPreferencesResponse(text(root, "Email"), text(root, "Phone")));
                } catch (Exception e) {
                    listener.onError(new ErrorResult(e));
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError(error);
            }
        });
        service.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        service.send("getDevices", "<GetDevicesRequest/>");
    }

    private static String text(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
