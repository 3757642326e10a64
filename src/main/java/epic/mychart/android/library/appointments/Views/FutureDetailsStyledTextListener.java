package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayableText;

/**
 * A listener implementation used for the organization label in {@link FutureDetailsHeaderView}.
 */
class FutureDetailsStyledTextListener implements IPEChangeEventListener<FutureDetailsHeaderView, DisplayableText> {
    /**
     * The header view.
     */
    final FutureDetailsHeaderView header;

    /**
     * Creates a new instance.
     * @param header The header view.
     */
    FutureDetailsStyledTextListener(FutureDetailsHeaderView header) {
        this.header = header;
    }

    /**
     * Update the organization label of the future appointment header view
     * @param view The header view
     * @param oldValue The previous text
     * @param newValue The new text
     */
    @Override
    public void onChange(final FutureDetailsHeaderView view, DisplayableText oldValue, final DisplayableText newValue) {
        // A null value clears the organization label, which is always styled as tertiary body
        // text.
        view.organizationLabel.setStyledText(newValue == null ? null : newValue.getText(view.getContext()), R.style.WP_Text_Body_Tertiary);
    }
}
