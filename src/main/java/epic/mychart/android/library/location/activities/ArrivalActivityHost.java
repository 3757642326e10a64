package epic.mychart.android.library.location.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.NavigationType;

/**
 * Shows the arrival screens' pages in their activity: a drill-down page can be gone back from, a
 * replacement takes the place of the page shown.
 */
final class ArrivalActivityHost {

    private ArrivalActivityHost() {
    }

    static void show(AppCompatActivity activity, Fragment fragment, NavigationType type) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (type == NavigationType.DRILLDOWN) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
