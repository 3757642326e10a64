package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps typed or pasted text within the character set the web services store: characters outside
 * the Basic Multilingual Plane (emoji and the like) are dropped.
 */
public class CharacterSetInputFilter implements InputFilter {

    private final Context mContext;

    public CharacterSetInputFilter(Context context) {
        mContext = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean allValid = true;
        for (int i = start; i < end; i++) {
            if (!isAllowed(source.charAt(i))) {
                allValid = false;
                break;
            }
        }
        if (allValid) {
            return null;
        }
        SpannableStringBuilder kept = new SpannableStringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAllowed(c)) {
                kept.append(c);
            }
        }
        return kept;
    }

    private static boolean isAllowed(char c) {
        return !Character.isSurrogate(c);
    }
}
