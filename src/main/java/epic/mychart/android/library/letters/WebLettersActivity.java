package epic.mychart.android.library.letters;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.LettersAlert;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.springboard.SpringboardItem;

/**
 * The patient's letters, shown by the organisation's web pages (web mode "Letters").
 */
public class WebLettersActivity extends JavaScriptWebViewActivity {

    /**
     * The letters, opened from the alert for new letters.
     */
    public static Intent makeIntent(Context context, LettersAlert alert) {
        return new Intent(context, WebLettersActivity.class);
    }

    @Override
    protected void loadWebContent() {
        setTitle(title);
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        title = SpringboardItem.LETTERS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        launchWebView("Letters", null, true);
    }
}
