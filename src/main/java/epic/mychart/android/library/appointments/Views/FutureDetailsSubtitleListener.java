package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * A listener implementation used for the subtitle in {@link FutureDetailsHeaderView}.
 */
class FutureDetailsSubtitleListener implements IPEChangeEventListener<FutureDetailsHeaderView, DisplayableText> {
    /**
     * The header view.
     */
    final FutureDetailsHeaderView header;

    /**
     * Creates a new instance.
     * @param header The header view.
     */
    FutureDetailsSubtitleListener(FutureDetailsHeaderView header) {
        this.header = header;
    }

    /**
     * Update the subtitle of the future appointment header view
     * @param view The header view
     * @param oldValue The previous text
     * @param newValue The new text
     */
    @Override
    public void onChange(final FutureDetailsHeaderView view, DisplayableText oldValue, final DisplayableText newValue) {
        // A null value clears the date label rather than keeping the old text. The view argument
        // is used, not the stored header field.
        ViewTextUtil.setText(view.dateLabel, newValue == null ? null : newValue.getText(view.getContext()));
    }
}
