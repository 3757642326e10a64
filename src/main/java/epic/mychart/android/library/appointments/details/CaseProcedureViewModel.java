package epic.mychart.android.library.appointments.details;

import android.content.Context;

import epic.mychart.android.library.customobjects.BannerState;
import epic.mychart.android.library.images.ProviderImage;

/**
 * A procedure of a surgical case: its name, where it is done and the surgeon's photo.
 */
public class CaseProcedureViewModel {
    private final BannerState mName;
    private final String mDetail;
    private final ProviderImage mSurgeonImage;
    private final String mSurgeonName;

    public CaseProcedureViewModel(BannerState name, String detail, ProviderImage surgeonImage, String surgeonName) {
        mName = name;
        mDetail = detail;
        mSurgeonImage = surgeonImage;
        mSurgeonName = surgeonName;
    }

    public String getProcedureName(Context context) {
        return mName == null ? null : mName.getText(context);
    }

    public String getProcedureDetail(Context context) {
        return mDetail;
    }

    public ProviderImage getSurgeonImage() {
        return mSurgeonImage;
    }

    public String getImageDescription(Context context) {
        return mSurgeonName;
    }
}
