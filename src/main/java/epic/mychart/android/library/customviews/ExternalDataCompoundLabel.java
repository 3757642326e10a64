package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.StyleRes;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.OrgIconLoader;

/**
 * A label naming the organisation that holds some data, after the organisation's icon or, for
 * outside data, the external-data icon.
 */
public class ExternalDataCompoundLabel extends LinearLayout {
    private ImageView mIconView;
    private TextView mLabel;

    public ExternalDataCompoundLabel(Context context) {
        super(context);
        initViews();
    }

    public ExternalDataCompoundLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mIconView = new ImageView(getContext());
        mLabel = new TextView(getContext());
        addView(mIconView);
        addView(mLabel);
    }

    public void setImageSizeResource(@DimenRes int sizeRes) {
        int size = Math.round(getResources().getDimension(sizeRes));
        mIconView.setLayoutParams(new LayoutParams(size, size));
    }

    public void setStyledText(CharSequence text, @StyleRes int style) {
        mLabel.setTextAppearance(style);
        mLabel.setText(text);
    }

    public void setShowExternalIcon(boolean show) {
        mIconView.setImageResource(R.drawable.wp_external_data);
        mIconView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setIcon(OrganizationInfo organizationInfo) {
        mIconView.setVisibility(VISIBLE);
        OrgIconLoader.loadIcon(getContext(), organizationInfo, mIconView);
    }
}
