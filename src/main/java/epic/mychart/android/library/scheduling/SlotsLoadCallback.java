/*
 * Finishes a slots request. On success, the XML list of Slot elements is parsed into the request's
 * SlotsCallback, and that callback is passed to the listener. On error, the callback's status is
 * marked unknown and the error is shown through the activity.
 */
package epic.mychart.android.library.scheduling;

import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.custominterfaces.SlotsListener;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

import org.xmlpull.v1.XmlPullParserException;

class SlotsLoadCallback implements ResultCallback2<String> {
    final SlotsRequest slotsRequest;
    final SlotsListener callback;
    final MyChartActivity activity;

    SlotsLoadCallback(SlotsRequest slotsRequest, SlotsListener callback, MyChartActivity activity) {
        this.slotsRequest = slotsRequest;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onSuccess(String xml) throws XmlPullParserException {
        ServerListResult<Slot> result = ResponseParser.parseList(
                ResponseParser.createParser(xml),
                "Slot",
                "Slots",
                Slot.class);
        // The slots are stored before the listener is notified, so onSlotsLoaded already sees
        // them.
        slotsRequest.callback.setSlots(result.getList());
        callback.onSlotsLoaded(slotsRequest.callback);
    }

    @Override
    public void onError(ErrorResult errorResult) {
        // The listener is not told about failures; only the status and the error display reflect
        // them.
        slotsRequest.callback.setStatus(SlotsCallback.Status.Unknown);
        activity.showErrorResult(errorResult, false);
    }
}
