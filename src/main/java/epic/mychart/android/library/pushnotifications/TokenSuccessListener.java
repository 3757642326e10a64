/*
 * Passes a newly obtained instance-ID token on to the registration service, or reports failure
 * when no usable token came back.
 */
package epic.mychart.android.library.pushnotifications;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import epic.mychart.android.library.utilities.StringUtil;

class TokenSuccessListener implements OnSuccessListener<InstanceIdResult> {
    final RegistrationIntentService service;

    TokenSuccessListener(RegistrationIntentService service) {
        this.service = service;
    }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        String token = instanceIdResult.getToken();
        // A null or empty token cannot be registered, so the flow ends as a failed save instead.
        if (!StringUtil.isNullOrEmpty(token)) {
            service.onGetTokenEndUpdateDevice(token);

        } else {
            service.onSaveUpdateDevice(false);
        }
    }
}
