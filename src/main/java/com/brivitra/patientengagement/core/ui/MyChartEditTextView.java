package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * A text entry with its hint, in the MyChart style.
 */
public class MyChartEditTextView extends LinearLayout {

    private final EditText mEditText;

    public MyChartEditTextView(Context context) {
        this(context, null);
    }

    public MyChartEditTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setHint(@StringRes int hintResId) {
        mEditText.setHint(hintResId);
    }

    public void setHint(@Nullable CharSequence hint) {
        mEditText.setHint(hint);
    }
}
