package com.brivitra.patientengagement.todo.shared;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog for picking a time of day. The listener decides whether a picked time is taken and is
 * told once when the dialog goes away.
 */
public class TimePickerDialogFragment extends DialogFragment {

    /**
     * Which minutes can be picked.
     */
    public enum Mode {
        All
    }

    public interface TimePickerListener {
        /**
         * @return true when the picked time was taken.
         */
        boolean onTimePicked(TimePickerDialogFragment timePicker, int hour, int min);

        void onTimePickerDismissed(boolean isApply);
    }

    private static final String HOUR_KEY = "ToDo.shared.TimePickerDialogFragment.hour";
    private static final String MINUTE_KEY = "ToDo.shared.TimePickerDialogFragment.minute";
    private static final String TITLE_KEY = "ToDo.shared.TimePickerDialogFragment.title";

    private String mPositiveButtonText;
    private String mNegativeButtonText;
    private TimePickerListener mListener;
    private boolean mApplied = false;

    public static TimePickerDialogFragment newInstance(int hour, int min, Mode mode, String title) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(HOUR_KEY, hour);
        args.putInt(MINUTE_KEY, min);
        args.putString(TITLE_KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    public TimePickerDialogFragment setPositiveButtonText(String text) {
        mPositiveButtonText = text;
        return this;
    }

    public TimePickerDialogFragment setNegativeButtonText(String text) {
        mNegativeButtonText = text;
        return this;
    }

    public TimePickerDialogFragment setListener(TimePickerListener listener) {
        mListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TimePicker picker = new TimePicker(requireContext());
        picker.setHour(requireArguments().getInt(HOUR_KEY));
        picker.setMinute(requireArguments().getInt(MINUTE_KEY));
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getString(TITLE_KEY))
                .setView(picker)
                .setPositiveButton(mPositiveButtonText, (dialog, which) ->
                        mApplied = mListener == null || mListener.onTimePicked(this, picker.getHour(), picker.getMinute()))
                .setNegativeButton(mNegativeButtonText, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onTimePickerDismissed(mApplied);
        }
    }
}
