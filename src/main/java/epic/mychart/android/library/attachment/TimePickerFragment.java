package epic.mychart.android.library.attachment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * A time picker dialog that reports the chosen time, and its dismissal, to a {@link TimeSetListener}:
 * the one it was given or else its host activity.
 */
public class TimePickerFragment extends DialogFragment {

    /** Which times can be picked; the listener checks a time against the range it asked for. */
    public enum TimeRange {
        All,
        Future
    }

    /** Told when a time is set and when the picker goes away. */
    public interface TimeSetListener {
        boolean onTimeSet(TimePickerFragment view, int hourOfDay, int minute);

        void onTimeDismissed(boolean dateRemoved);
    }

    private static final String KEY_HOUR = "TimePickerFragment#hour";
    private static final String KEY_MINUTE = "TimePickerFragment#minute";
    private static final String KEY_RANGE = "TimePickerFragment#range";
    private static final String KEY_MESSAGE = "TimePickerFragment#message";
    private static final String KEY_SUBTITLE = "TimePickerFragment#subtitle";

    private TimeSetListener mListener;

    public static TimePickerFragment newInstance(int hour, int minute, TimeRange range, TimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hour);
        args.putInt(KEY_MINUTE, minute);
        args.putInt(KEY_RANGE, range == null ? TimeRange.All.ordinal() : range.ordinal());
        fragment.setArguments(args);
        fragment.mListener = listener;
        return fragment;
    }

    public void setMessage(CharSequence message) {
        requireArguments().putCharSequence(KEY_MESSAGE, message);
    }

    public void setSubtitle(CharSequence subtitle) {
        requireArguments().putCharSequence(KEY_SUBTITLE, subtitle);
    }

    private TimeSetListener getListener() {
        if (mListener != null) {
            return mListener;
        }
        return getActivity() instanceof TimeSetListener ? (TimeSetListener) getActivity() : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        TimePickerDialog dialog = new TimePickerDialog(requireActivity(), (picker, hourOfDay, minute) -> {
            TimeSetListener listener = getListener();
            if (listener != null) {
                listener.onTimeSet(this, hourOfDay, minute);
            }
        }, args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE), DateFormat.is24HourFormat(requireActivity()));

        CharSequence subtitle = args.getCharSequence(KEY_SUBTITLE);
        if (subtitle != null) {
            dialog.setTitle(subtitle);
        }
        CharSequence message = args.getCharSequence(KEY_MESSAGE);
        if (message != null) {
            dialog.setMessage(message);
        }
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        TimeSetListener listener = getListener();
        if (listener != null) {
            listener.onTimeDismissed(false);
        }
    }
}
