package com.brivitra.patientengagement.core.utilities;

import android.os.Build;

import com.brivitra.patientengagement.core.session.IPEUser;

/**
 * What the server is told about this device when it is trusted or registered.
 */
public class DeviceUtil {

    /**
     * @return The identifier the user's requests already carry in X-Epic-DeviceID.
     */
    public static String getID(IPEUser user) {
        return user.getDeviceID();
    }

    /**
     * @return A readable name for the device, e.g. "Google Pixel 8".
     */
    public static String getName() {
        String model = getModel();
        String manufacturer = Build.MANUFACTURER;
        if (StringUtils.isNullOrWhiteSpace(manufacturer) || model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1) + " " + model;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
