package epic.mychart.android.library.billing;

import android.content.Context;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;

/**
 * Loads the details of one billing account.
 */
public final class BillDetailLoader {

    public interface Listener {
        void onDetailLoaded(BillDetail billDetail);

        void onError(ErrorResult result);
    }

    private BillDetailLoader() {
    }

    public static void load(Context context, String accountId, Listener listener) {
        ServiceRequest<String> request = new ServiceRequest<>(context, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) {
                BillDetail detail = ResponseParser.parse(xml, "GetBillDetailsResponse", BillDetail.class);
                if (detail == null || detail.getAccountDetails() == null) {
                    listener.onError(null);
                } else {
                    listener.onDetailLoaded(detail);
                }
            }

            @Override
            public void onError(ErrorResult error) {
                listener.onError(error);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2012_Service);
        request.send("billing/billdetails", "<GetBillDetailsRequest>"
                + ResponseParser.element("BillingAccountID", accountId) + "</GetBillDetailsRequest>");
    }
}
