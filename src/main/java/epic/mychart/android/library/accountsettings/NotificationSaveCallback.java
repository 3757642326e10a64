package epic.mychart.android.library.accountsettings;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

final class NotificationSaveCallback implements ResultCallback2<String> {
    final AddDeviceService.PreferencesCallback callback;

    NotificationSaveCallback(AddDeviceService.PreferencesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String responseString) throws Throwable {
        // With no callback the response is not parsed at all.
        if (callback != null) {
            SaveNotificationPreferencesResponse response =
                    ResponseParser.parseResponse(responseString, "PreferencesReviewAlertResponse", SaveNotificationPreferencesResponse.class);

            // A successful parse hands back the saved preferences, or the refusal, along with the
            // alert title and message to show.
            if (response.isSuccess()) {
                callback.onSuccess(response.getPreferences(), response.getAlertTitle(), response.getAlertMessage());
            } else {
                callback.onRefused(response.getAlertTitle(), response.getAlertMessage());
            }
        }
    }

    @Override
    public void onError(ErrorResult errorResult) throws Throwable {
        // As in onSuccess, nothing is reported when there is no callback.
        if (callback != null) {
            callback.onFailure(errorResult);
        }
    }

}
