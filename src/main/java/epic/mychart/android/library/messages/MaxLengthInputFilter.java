/*
 * Input filter that rejects any edit that would make the text longer than a set limit.
 */
package epic.mychart.android.library.messages;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {

    private int maxLength;

    public MaxLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // For example, with 10 characters and a limit of 10, typing one more gives 10 - 0 + 1 = 11
        // > 10, so the replaced span is returned and the text stays unchanged. A limit of 0 or
        // less turns the check off; null accepts the edit.
        if (maxLength > 0 && dest.length() - (dend - dstart) + (end - start) > maxLength) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
