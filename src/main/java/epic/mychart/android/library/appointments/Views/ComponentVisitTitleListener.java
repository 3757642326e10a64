/*
 * Puts a bound DisplayableText into a ComponentVisitView's visit title label.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class ComponentVisitTitleListener implements IPEChangeEventListener<ComponentVisitView, DisplayableText>
{
    final ComponentVisitView view;

    ComponentVisitTitleListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // The text is resolved with the sender's context. A null value is not skipped but passed
        // on as a null string, so clearing the bound value also reaches the label.
        String title = newValue == null ? null : newValue.getString(sender.getContext());
        ViewTextUtil.setText(sender.visitTitleLabel, title);
    }
}
