package epic.mychart.android.library.springboard;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The library's features as the springboard lists them, with the names their screens take as
 * titles.
 */
public enum SpringboardItem {
    APPOINTMENTS_LIST(R.string.wp_futappt_appointments),
    QUESTIONNAIRES(R.string.wp_futappt_questionnaires),
    MESSAGES_LIST(R.string.wp_springboard_messages),
    ONMYWAY(R.string.wp_onmyway_title);

    private final int mNameResource;

    SpringboardItem(int nameResource) {
        mNameResource = nameResource;
    }

    public String getName(Context context) {
        return context.getString(mNameResource);
    }
}
