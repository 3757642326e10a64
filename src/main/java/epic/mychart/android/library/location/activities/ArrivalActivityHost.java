package epic.mychart.android.library.location.activities;

import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

/**
 * The arrival screens' activity, and the health summary's (its rows open education from a component host): shows
 * their pages in it (a drill-down page can be gone back from, a replacement takes the place of the page shown) and
 * closes when a page closes or its web service fails.
 */
public abstract class ArrivalActivityHost extends AppCompatActivity implements IComponentHost {

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type) {
        launchComponentFragment(fragment, type, null);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (type == NavigationType.DRILLDOWN) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void closeComponentFragment(int containerViewId) {
        finish();
    }

    @Override
    public void setComponentTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean handleWebServiceTaskFailed(@Nullable WebServiceFailedException exception) {
        return false;
    }

    @Override
    public boolean handleWebServiceTaskFailedAndClose(@Nullable WebServiceFailedException exception) {
        finish();
        return true;
    }

    @Override
    public void setAllowPopUpInterruptions(boolean allowPopUpInterruptions) {
    }
}
