package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.shared.buttons.AppointmentButtonViewModel;

/**
 * A button that shows its icon above its label.
 */
public class VerticalIconTextButton extends LinearLayout {
    private ImageView mIconView;
    private TextView mLabel;

    public VerticalIconTextButton(Context context) {
        super(context);
        initViews();
    }

    public VerticalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VerticalIconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        mIconView = new ImageView(getContext());
        mLabel = new TextView(getContext());
        mLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the label and icon of the view model; the label is also what accessibility reads.
     */
    public void setViewModel(AppointmentButtonViewModel viewModel) {
        String text = viewModel.getText(getContext());
        mLabel.setText(text);
        setContentDescription(text);
        if (viewModel.getIconResId() != 0) {
            mIconView.setImageResource(viewModel.getIconResId());
            mIconView.setVisibility(VISIBLE);
        } else {
            mIconView.setImageDrawable(null);
            mIconView.setVisibility(GONE);
        }
    }

    /**
     * @param unit a {@link android.util.TypedValue} unit, e.g. COMPLEX_UNIT_PX (0)
     */
    public void setLabelTextSize(int unit, float size) {
        mLabel.setTextSize(unit, size);
    }
}
