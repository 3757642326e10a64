package epic.mychart.android.library.prelogin;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;

/**
 * The app's end-user licence agreement; accepting it ends this screen with RESULT_OK.
 */
public class EulaActivity extends PreLoginMyChartActivity {

    @Override
    protected void initializeContent() {
        setContentView(R.layout.wp_eula_activity);
        findViewById(R.id.wp_eula_accept).setOnClickListener(new EulaAcceptClickListener(this));
    }
}
