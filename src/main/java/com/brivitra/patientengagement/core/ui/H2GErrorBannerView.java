package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A warning banner telling the patient that data from some linked organisations could not be
 * loaded. Tapping the banner selects it; its close button dismisses it.
 */
public class H2GErrorBannerView extends LinearLayout {

    public interface IH2GErrorBannerListener {
        void onDismissH2GErrorBanner();

        void onSelectedH2GErrorBanner();
    }

    private TextView mBannerText;
    @Nullable
    private IH2GErrorBannerListener mListener;

    public H2GErrorBannerView(@NonNull Context context) {
        super(context);
        init();
    }

    public H2GErrorBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public H2GErrorBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) UiUtil.convertDPtoPX(getContext(), 12f);
        setPadding(padding, padding, padding, padding);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        setBackgroundColor(theme != null
                ? theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR)
                : Color.rgb(0xFF, 0xF4, 0xE5));

        mBannerText = new TextView(getContext());
        addView(mBannerText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        ImageButton dismissButton = new ImageButton(getContext());
        dismissButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        dismissButton.setBackgroundColor(Color.TRANSPARENT);
        dismissButton.setContentDescription(getContext().getString(R.string.wp_h2g_error_banner_dismiss));
        dismissButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDismissH2GErrorBanner();
            }
        });
        addView(dismissButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelectedH2GErrorBanner();
            }
        });
    }

    public void setBannerText(@Nullable CharSequence text) {
        mBannerText.setText(text);
    }

    public void setListener(@Nullable IH2GErrorBannerListener listener) {
        mListener = listener;
    }
}
