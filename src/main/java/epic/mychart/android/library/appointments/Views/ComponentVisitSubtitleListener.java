/*
 * Writes a bound DisplayableText into the visible text of a ComponentVisitView's primary time
 * label. ComponentVisitSubtitleAccessibilityListener sets the content description of the same
 * label.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

class ComponentVisitSubtitleListener implements IPEChangeEventListener<ComponentVisitView, DisplayableText>
{
    final ComponentVisitView view;

    ComponentVisitSubtitleListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // The text is resolved through the sender's context. Null input still reaches
        // ViewTextUtil.setText, as a null string.
        String visitTimeLabel = newValue == null ? null : newValue.getString(sender.getContext());
        ViewTextUtil.setText(sender.primaryTimeLabel, visitTimeLabel);
    }
}
