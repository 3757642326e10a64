package epic.mychart.android.library.springboard;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Borrowed placeholder (the springboard's owner writes the real one): the features of the
 * springboard, as far as the on-my-way screen names them.
 */
public enum SpringboardItem {
    ONMYWAY(R.string.wp_onmyway_title);

    private final int mNameResId;

    SpringboardItem(int nameResId) {
        mNameResId = nameResId;
    }

    public String getName(Context context) {
        return context.getString(mNameResId);
    }
}
