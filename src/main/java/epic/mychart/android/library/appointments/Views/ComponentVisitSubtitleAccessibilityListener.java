/*
 * Sets the content description of a ComponentVisitView's primary time label from a bound
 * DisplayableText, so accessibility services can announce text that differs from what the label
 * shows.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

class ComponentVisitSubtitleAccessibilityListener implements IPEChangeEventListener<ComponentVisitView, DisplayableText>
{
    final ComponentVisitView view;

    ComponentVisitSubtitleAccessibilityListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(ComponentVisitView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // A null value sets a null description rather than keeping the old one.
        String visitTimeAccessibility = newValue == null ? null : newValue.getString(sender.getContext());
        sender.primaryTimeLabel.setContentDescription(visitTimeAccessibility);
    }
}
