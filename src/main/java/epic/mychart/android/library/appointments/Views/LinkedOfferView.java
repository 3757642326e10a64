package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Two linked wait-list offers, one above the other.
 */
public class LinkedOfferView extends LinearLayout {
    WaitListAppointmentInfoView primaryOfferView;
    WaitListAppointmentInfoView secondaryOfferView;

    public LinkedOfferView(Context context) {
        super(context);
        initViews();
    }

    public LinkedOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        primaryOfferView = new WaitListAppointmentInfoView(getContext());
        secondaryOfferView = new WaitListAppointmentInfoView(getContext());
        addView(primaryOfferView);
        addView(secondaryOfferView);
    }
}
