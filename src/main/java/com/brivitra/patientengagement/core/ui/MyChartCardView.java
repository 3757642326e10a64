package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A CardView drawn in the app's card style: white, rounded, with a thin border for plain
 * containers and a raised shadow for interactive cards.
 */
public class MyChartCardView extends CardView {

    private static final ICardStyle CARD_STYLE = new CardStyle(false);
    private static final ICardStyle INTERACTABLE_CARD_STYLE = new CardStyle(true);

    private final ICardStyle mCardStyle = getCardStyle(false);
    private GradientDrawable mBorder;

    public MyChartCardView(@NonNull Context context) {
        super(context);
        applyCardStyle();
    }

    public MyChartCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCardStyle();
    }

    public MyChartCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCardStyle();
    }

    /**
     * @return The style for an interactive card (a call to action) or a plain container card.
     */
    @NonNull
    public static ICardStyle getCardStyle(boolean isInteractable) {
        return isInteractable ? INTERACTABLE_CARD_STYLE : CARD_STYLE;
    }

    /**
     * Draws the border in the given colour, at the style's border width (at least 1dp).
     */
    public void setBorderColor(@ColorInt int color) {
        int width = (int) UiUtil.convertDPtoPX(getContext(), Math.max(mCardStyle.borderWidth(), 1f));
        mBorder.setStroke(width, color);
        invalidate();
    }

    /**
     * Puts back the style's own border.
     */
    public void resetBorderColor() {
        Integer borderColor = mCardStyle.borderColor();
        if (borderColor == null) {
            mBorder.setStroke(0, Color.TRANSPARENT);
        } else {
            mBorder.setStroke((int) UiUtil.convertDPtoPX(getContext(), mCardStyle.borderWidth()), borderColor);
        }
        invalidate();
    }

    private void applyCardStyle() {
        float radius = UiUtil.convertDPtoPX(getContext(), mCardStyle.cornerRadius());
        setCardBackgroundColor(mCardStyle.fillColor());
        setRadius(radius);
        setCardElevation(UiUtil.convertDPtoPX(getContext(), mCardStyle.elevation()));
        mBorder = new GradientDrawable();
        mBorder.setColor(Color.TRANSPARENT);
        mBorder.setCornerRadius(radius);
        setForeground(mBorder);
        resetBorderColor();
    }

    private static final class CardStyle implements ICardStyle {

        private final boolean mIsInteractable;

        CardStyle(boolean isInteractable) {
            mIsInteractable = isInteractable;
        }

        @Override
        public float cornerRadius() {
            return 8f;
        }

        @Override
        public int fillColor() {
            return Color.WHITE;
        }

        @Nullable
        @Override
        public Integer borderColor() {
            return mIsInteractable ? null : 0xFFDDDDDD;
        }

        @Override
        public float borderWidth() {
            return mIsInteractable ? 0f : 1f;
        }

        @Nullable
        @Override
        public Integer dropShadow() {
            return mIsInteractable ? 0x40000000 : null;
        }

        @Override
        public float elevation() {
            return mIsInteractable ? 4f : 0f;
        }
    }
}
