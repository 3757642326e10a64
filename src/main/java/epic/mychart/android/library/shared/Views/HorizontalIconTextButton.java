package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

/**
 * A button that shows its icon before its label; an unread button's label is bold.
 */
public class HorizontalIconTextButton extends LinearLayout {
    private ImageView mIconView;
    private TextView mLabel;

    public HorizontalIconTextButton(Context context) {
        super(context);
        initViews();
    }

    public HorizontalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        mIconView = new ImageView(getContext());
        mLabel = new TextView(getContext());
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewModel(AppointmentButtonViewModel viewModel) {
        String text = viewModel.getText(getContext());
        mLabel.setText(text);
        setContentDescription(text);
        if (viewModel.getIconResId() != 0) {
            mIconView.setImageResource(viewModel.getIconResId());
            mIconView.setVisibility(VISIBLE);
        } else {
            mIconView.setVisibility(GONE);
        }
    }

    public void setUnread(boolean unread) {
        mLabel.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
    }
}
