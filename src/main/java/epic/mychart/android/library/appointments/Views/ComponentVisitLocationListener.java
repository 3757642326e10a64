/*
 * Copies a bound DisplayableText into a ComponentVisitView's duration label, resolving it through
 * the sender's context.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class ComponentVisitLocationListener implements IPEChangeEventListener<ComponentVisitView, DisplayableText>
{
    final ComponentVisitView view;

    ComponentVisitLocationListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // Null input becomes a null string that is still handed to ViewTextUtil.setText, so the
        // label follows every change, including one that clears the value.
        String visitDurationLabel = newValue == null ? null : newValue.getString(sender.getContext());
        ViewTextUtil.setText(sender.durationLabel, visitDurationLabel);
    }
}
