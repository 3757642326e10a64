// Borrowed placeholder (orgcard) for prelogin2's OrgSelectionActivity: drop at merge.
package epic.mychart.android.library.prelogin.organizationSelection;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class OrgSelectionActivity extends AppCompatActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, OrgSelectionActivity.class);
    }
}
