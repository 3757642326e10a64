/*
 * Shows or hides a ComponentVisitView's details container together with its toggle container,
 * driven by a bound Boolean value.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class ComponentVisitDetailsVisibilityListener implements IPEChangeEventListener<ComponentVisitView, Boolean>
{
    final ComponentVisitView view;

    ComponentVisitDetailsVisibilityListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, Boolean oldValue, Boolean newValue)
    {
        // Only a non-null true shows them, while null and false both hide both views. When shown,
        // the toggle is hidden if the stored view reports accessibility enabled, so the details
        // stay visible with no toggle.
        if (newValue != null && newValue)
        {
            // toggle container button hidden if accessibility
            sender.toggleContainer.setVisibility(view.isAccessibilityEnabled() ? View.GONE : View.VISIBLE);
            // Container stays visible; its collapsed height keeps collapsed details closed on rebind.
            sender.detailsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            sender.toggleContainer.setVisibility(View.GONE);
            sender.detailsContainer.setVisibility(View.GONE);
        }
    }
}
