package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import epic.mychart.android.library.OrgServerStandIn;
import epic.mychart.android.library.customobjects.ServiceError;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.SettingsReader;

/**
 * Setting up a passcode registers this device for the signed-in user with the server stand-in:
 * the device gets a token; a user other than the signed-in one gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDeviceJobTest {
    @Rule
    public final OrgServerStandIn mServer = OrgServerStandIn.signedIn();

    @Test
    public void deviceIsRegisteredForSignedInUserOnly() throws Exception {

        AddDeviceResponse own = addDevice("jsmith");
        assertEquals(AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED, own.getStatus());
        assertNotNull(own.getDeviceToken());
        assertNotEquals(AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED, addDevice("rjones").getStatus());
    }

    private static AddDeviceResponse addDevice(String username) {
        String[] answer = new String[1];
        AccountSettings.addDevice(username, "", SettingsReader.getDeviceId(), new AccountSettings.DeviceCallback() {
            public void onSuccess(String data) { answer[0] = data; }
            public void onFailure(ServiceError info) { answer[0] = ""; }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ResponseParser.parse(answer[0], "AddDeviceResponse", AddDeviceResponse.class);
    }
}
