/*
 * Makes a span of text clickable so that a tap opens its URL through a browser intent built by
 * IntentUtil.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.IntentUtil;

import epic.mychart.android.library.R;

public class BrowserLinkSpan extends ClickableSpan {
    private final String url;

    BrowserLinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(final View view) {
        Context context = view.getContext();
        Intent i = IntentUtil.getBrowserIntent(url);
        // Any exception from starting the activity, such as when no app can handle the intent, is
        // caught and shown as a short toast instead of crashing the app.
        try {
            context.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(context, R.string.wp_browserspan_cannotlaunch, Toast.LENGTH_SHORT).show();
        }
    }
}
