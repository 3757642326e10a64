/*
 * Copies a bound DisplayableText into a ComponentVisitView's secondary time label, resolving it to
 * a string with the sender's context.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class ComponentVisitDateListener implements IPEChangeEventListener<ComponentVisitView, DisplayableText>
{
    final ComponentVisitView view;

    ComponentVisitDateListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // A null value is not skipped. It is passed to ViewTextUtil.setText as a null string, so
        // the label follows every change, including one that clears the value.
        String visitDateLabel = newValue == null ? null : newValue.getString(sender.getContext());
        ViewTextUtil.setText(sender.secondaryTimeLabel, visitDateLabel);
    }
}
