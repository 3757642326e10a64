/*
 * Limits an input field to a fixed length like the platform length filter, and also shows a
 * centered short toast whenever an insertion would push the text past that limit.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

public class LengthToastFilter extends InputFilter.LengthFilter {
    private final int maxLength;
    private Toast toast;

    public LengthToastFilter(Context context, int max, String message) {
        super(max);
        this.maxLength = max;
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int inserted = end - start;
        // Net length change: for a full 10-character field with max 10, typing one character gives
        // 1 and a future length of 11, so the toast shows. Deletions insert nothing and never show
        // it.
        int keep = inserted - (dend - dstart);
        int futureLength = dest.length() + keep;
        if (toast != null && inserted != 0 && futureLength > maxLength) {
            toast.show();
        }
        return super.filter(source, start, end, dest, dstart, dend);
    }
}
