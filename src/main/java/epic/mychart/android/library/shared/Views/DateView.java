package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.common.viewmodels.DateViewModel;

/**
 * The date tile of a list row: month above day above weekday.
 */
public class DateView extends LinearLayout {
    private TextView mMonthLabel;
    private TextView mDayLabel;
    private TextView mWeekdayLabel;

    public DateView(Context context) {
        super(context);
        initViews();
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mMonthLabel = new TextView(getContext());
        mDayLabel = new TextView(getContext());
        mDayLabel.setTextSize(22);
        mWeekdayLabel = new TextView(getContext());
        addView(mMonthLabel);
        addView(mDayLabel);
        addView(mWeekdayLabel);
    }

    public void setViewModel(DateViewModel viewModel) {
        mMonthLabel.setText(viewModel.getMonthText());
        mDayLabel.setText(viewModel.getDayText());
        mWeekdayLabel.setText(viewModel.getWeekdayText());
        setContentDescription(viewModel.getWeekdayText() + " " + viewModel.getMonthText() + " " + viewModel.getDayText());
    }

    public String getMonthText() {
        return mMonthLabel.getText().toString();
    }

    public String getDayText() {
        return mDayLabel.getText().toString();
    }
}
