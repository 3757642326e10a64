package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a label into a selector: a click shows the items in a single-choice list, and the chosen
 * item becomes the label's text.
 */
public class ViewClickHandler<T> {

    private final TextView mView;
    private final int mPromptResId;
    private final List<T> mItems = new ArrayList<>();
    private int mSelectedIndex = -1;
    private View.OnClickListener mSelectionListener;

    public ViewClickHandler(TextView view, int promptResId) {
        mView = view;
        mPromptResId = promptResId;
    }

    public TextView getView() {
        return mView;
    }

    public void setItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        updateLabel();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        updateLabel();
    }

    /** Told, with the label, each time the user picks an item. */
    public void setSelectionListener(View.OnClickListener listener) {
        mSelectionListener = listener;
    }

    public void handleClick(Activity activity, View view) {
        show(activity, view);
    }

    public void show(Activity activity, final View view) {
        if (mItems.isEmpty() || activity.isFinishing()) {
            return;
        }
        CharSequence[] labels = new CharSequence[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(mItems.get(i));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (mPromptResId != 0) {
            builder.setTitle(mPromptResId);
        }
        builder.setSingleChoiceItems(labels, mSelectedIndex, (dialog, which) -> {
            setSelectedIndex(which);
            dialog.dismiss();
            if (mSelectionListener != null) {
                mSelectionListener.onClick(view);
            }
        });
        builder.show();
    }

    private void updateLabel() {
        if (mView != null && mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
            mView.setText(String.valueOf(mItems.get(mSelectedIndex)));
        }
    }
}
