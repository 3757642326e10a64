/*
 * Gives screen readers the search box hint, prefixed by the box's current text when it has any, so
 * spoken output reflects what has been typed.
 */
package epic.mychart.android.library.prelogin;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * AccessibilityDelegate that includes the searchbox's current text in the auto-read content.
 */
class SearchBoxAccessibilityDelegate extends View.AccessibilityDelegate
{
    final WebServerListActivity activity;

    SearchBoxAccessibilityDelegate(final WebServerListActivity activity)
    {
        this.activity = activity;
    }

    @Override public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(host, info);

        String text = activity.getString(R.string.wp_webserver_searchbox_accessibilitytext);
        // The box text is read each time node info is built, so a null or empty box yields only
        // the hint.
        if (!StringUtil.isNullOrEmpty(activity.searchBox.getText()))
        {
            // The current-text string comes first and the hint is appended after it.
            text = activity.getString(R.string.wp_webserver_searchbox_currenttext, activity.searchBox.getText()) + text;
        }

        info.setText(text);
    }
}
