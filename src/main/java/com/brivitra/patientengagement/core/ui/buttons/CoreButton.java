package com.brivitra.patientengagement.core.ui.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

/**
 * The core button: a text label with an optional icon, styled by type, priority and tone.
 */
public class CoreButton extends FrameLayout {

    public enum ButtonType {
        STANDARD,
        LINK
    }

    private final TextView mTextView;
    private ButtonType mType = ButtonType.STANDARD;
    private ButtonPriority mPriority = ButtonPriority.PRIMARY;
    private ButtonTone mTone = ButtonTone.POSITIVE;
    private ButtonOrientation mOrientation = ButtonOrientation.HORIZONTAL;
    private ControlType mControlType;
    private IPETheme mTheme;
    private Integer mTextColorOverride;
    private Integer mIconColorOverride;
    private Integer mToneColorOverride;
    private Drawable mIcon;
    private int mIconSize;
    private boolean mShouldTintIcon;
    private boolean mAdjustImageViewBounds;
    private boolean mDisabled;

    public CoreButton(Context context) {
        this(context, null);
    }

    public CoreButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setType(@Nullable ButtonType type) {
        mType = type != null ? type : ButtonType.STANDARD;
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setText(@Nullable CharSequence text) {
        mTextView.setText(text);
        setContentDescription(text);
    }

    public void setTextColorOverride(@Nullable Integer color) {
        mTextColorOverride = color;
        if (color != null) {
            mTextView.setTextColor(color);
        }
    }

    public void setIconColorOverride(@Nullable Integer color) {
        mIconColorOverride = color;
    }

    public void setToneColorOverride(@Nullable Integer color) {
        mToneColorOverride = color;
    }

    public void setPriority(@Nullable ButtonPriority priority) {
        mPriority = priority;
    }

    public void setTone(@Nullable ButtonTone tone) {
        mTone = tone;
    }

    public void setThemeOverride(@Nullable IPETheme theme) {
        mTheme = theme;
    }

    public ButtonOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(@Nullable ButtonOrientation orientation) {
        mOrientation = orientation;
    }

    public void setControlTypeOverride(@Nullable ControlType controlType) {
        mControlType = controlType;
    }

    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
    }

    public void setIcon(@Nullable Drawable icon) {
        mIcon = icon;
        mTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public void setIcon(IImageDataSource imageSource, boolean shouldTintIcon, @Nullable ImageLoaderImageView.IImageProcessor imageProcessor) {
        mShouldTintIcon = shouldTintIcon;
    }

    public boolean getShouldTintIcon() {
        return mShouldTintIcon;
    }

    public void setShouldTintIcon(boolean shouldTintIcon) {
        mShouldTintIcon = shouldTintIcon;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
        setEnabled(!disabled);
        mTextView.setEnabled(!disabled);
    }

    public void setAdjustImageViewBounds(boolean adjustImageViewBounds) {
        mAdjustImageViewBounds = adjustImageViewBounds;
    }
}
