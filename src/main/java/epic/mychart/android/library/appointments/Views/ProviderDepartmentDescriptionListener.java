package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * An IPEChangeEventListener that reacts to changes in the description in the map button of
 * a ProviderDepartmentView. Simply sets the text in the content description of the map button.
 */
/*package*/ class ProviderDepartmentDescriptionListener implements IPEChangeEventListener<ProviderDepartmentView, DisplayableText> {

    /**
     * The ProviderDepartmentView which this listener observes events for.
     */
    final ProviderDepartmentView view;

    /**
     * Default constructor.
     *
     * @param view The ProviderDepartmentView which this listener observes events for.
     */
    ProviderDepartmentDescriptionListener(ProviderDepartmentView view) {
        this.view = view;
    }

    @Override
    public void onChange(ProviderDepartmentView sender, DisplayableText data, DisplayableText newData) {
        // A null description clears the map button's content description instead of keeping the
        // old text.
        sender.mapButton.setContentDescription(newData == null ? null : newData.getText(sender.getContext()));
    }
}
