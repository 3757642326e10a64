package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;

/**
 * The title row above a section of a list.
 */
public class SectionHeaderView extends FrameLayout {
    private TextView mTitleLabel;
    private GetReadyViewModel mViewModel;

    public SectionHeaderView(Context context) {
        super(context);
        initViews();
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        mTitleLabel = new TextView(getContext());
        mTitleLabel.setTypeface(null, Typeface.BOLD);
        int margin = Math.round(getResources().getDimension(R.dimen.wp_general_margin));
        mTitleLabel.setPadding(margin, margin / 2, margin, margin / 2);
        addView(mTitleLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setViewModel(GetReadyViewModel viewModel) {
        mViewModel = viewModel;
        refresh();
    }

    /**
     * Shows the view model's title again.
     */
    public void refresh() {
        mTitleLabel.setText(mViewModel == null ? "" : mViewModel.getTitle(getContext()));
    }
}
