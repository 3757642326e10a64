package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp;

/**
 * A TextView drawn in one of the app's font ramps.
 */
public class MyChartTextView extends AppCompatTextView {

    private FontRamp mFontRamp = FontRamp.Body;

    public MyChartTextView(@NonNull Context context) {
        super(context);
    }

    public MyChartTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChartTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FontRamp getFontRamp() {
        return mFontRamp;
    }

    /**
     * Applies the ramp's size and weight. A link ramp also takes the organisation's link colour.
     */
    public void setFontRamp(@NonNull FontRamp fontRamp) {
        mFontRamp = fontRamp;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, fontRamp.getTextSizeSp());
        setTypeface(getTypeface(), fontRamp.isBold() ? Typeface.BOLD : Typeface.NORMAL);
        if (fontRamp == FontRamp.Link) {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
            }
        }
    }
}
