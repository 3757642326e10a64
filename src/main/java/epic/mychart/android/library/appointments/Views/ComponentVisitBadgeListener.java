/*
 * Shows or hides a ComponentVisitView's early-arrival image from a bound Boolean value.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class ComponentVisitBadgeListener implements IPEChangeEventListener<ComponentVisitView, Boolean>
{
    final ComponentVisitView view;

    ComponentVisitBadgeListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, Boolean oldValue, Boolean newValue)
    {
        // A null value counts as false, so the image is removed from layout with GONE rather than
        // left showing.
        boolean showEarlyArrival = newValue == null ? false : newValue;
        sender.earlyArrivalImage.setVisibility(showEarlyArrival ? View.VISIBLE : View.GONE);
    }
}
