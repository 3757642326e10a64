package epic.mychart.android.library.attachment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker dialog that reports the chosen date, and its dismissal, to a {@link DateSetListener}:
 * the one it was given or else its host activity.
 */
public class DatePickerFragment extends DialogFragment {

    /** Which dates can be picked. */
    public enum DateRange {
        Future
    }

    /** Told when a date is set and when the picker goes away. */
    public interface DateSetListener {
        boolean onDateSet(DatePickerFragment view, int year, int month, int dayOfMonth);

        void onDateDismissed();
    }

    private static final String KEY_YEAR = "DatePickerFragment#year";
    private static final String KEY_MONTH = "DatePickerFragment#month";
    private static final String KEY_DAY = "DatePickerFragment#day";
    private static final String KEY_RANGE = "DatePickerFragment#range";
    private static final String KEY_MESSAGE = "DatePickerFragment#message";
    private static final String KEY_POSITIVE = "DatePickerFragment#positive";

    private DateSetListener mListener;

    public DatePickerFragment() {
    }

    public DatePickerFragment(int year, int month, int day, DateRange range, DateSetListener listener) {
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        args.putInt(KEY_RANGE, range == null ? -1 : range.ordinal());
        setArguments(args);
        mListener = listener;
    }

    public void setMessage(CharSequence message) {
        requireArguments().putCharSequence(KEY_MESSAGE, message);
    }

    public void setPositiveText(String positiveText) {
        requireArguments().putString(KEY_POSITIVE, positiveText);
    }

    private DateSetListener getListener() {
        if (mListener != null) {
            return mListener;
        }
        return getActivity() instanceof DateSetListener ? (DateSetListener) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), (picker, year, month, dayOfMonth) -> {
            DateSetListener listener = getListener();
            if (listener != null) {
                listener.onDateSet(this, year, month, dayOfMonth);
            }
        }, args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));

        if (args.getInt(KEY_RANGE, -1) == DateRange.Future.ordinal()) {
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        }
        CharSequence message = args.getCharSequence(KEY_MESSAGE);
        if (message != null) {
            dialog.setMessage(message);
        }
        String positiveText = args.getString(KEY_POSITIVE);
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, dialog);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DateSetListener listener = getListener();
        if (listener != null) {
            listener.onDateDismissed();
        }
    }
}
