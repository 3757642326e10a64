/*
 * Collects identifying details of the current device and app into one record, which Gson writes
 * under the keys ID, Name, Model and App.
 */
package com.brivitra.patientengagement.authentication.model;

import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("ID")
    private String deviceId;

    @SerializedName("Name")
    private String deviceName;

    @SerializedName("Model")
    private String deviceModel;

    @SerializedName("App")
    private String appId;

    /**
     * The device ID is derived from the user, while the name and model come from DeviceUtil alone;
     * user.getAppID() is called directly, so a null user throws.
     */
    public DeviceInfo(IPEUser user) {
        deviceId = DeviceUtil.getID(user);
        deviceName = DeviceUtil.getName();
        deviceModel = DeviceUtil.getModel();
        appId = user.getAppID();
    }
}
