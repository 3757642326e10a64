package epic.mychart.android.library.components;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;

/**
 * A plain screen that shows one fragment. The intent carries the fragment's class and arguments,
 * so the fragment is made again from them when the screen is recreated. It hosts the fragment as
 * a component: alerts and popovers it launches show as dialogs, other fragments take its place,
 * and back presses go to it first. It has a frame (wp_component_frame) where a component adds its
 * screens.
 */
public class ComponentActivity extends AppCompatActivity implements IComponentHost {

    private static final String EXTRA_FRAGMENT_CLASS = ".components.ComponentActivity#fragmentClass";
    private static final String EXTRA_FRAGMENT_ARGUMENTS = ".components.ComponentActivity#fragmentArguments";

    public static Intent makeIntent(Context context, Fragment fragment) {
        Intent intent = new Intent(context, ComponentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName());
        Bundle arguments = fragment.getArguments();
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments == null ? new Bundle() : new Bundle(arguments));
        return intent;
    }

    /** Adds a value to the arguments the shown fragment receives. */
    public static void addExtra(Intent intent, String key, String value) {
        Bundle arguments = intent.getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putString(key, value);
        intent.putExtra(EXTRA_FRAGMENT_ARGUMENTS, arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.wp_component_frame);
        setContentView(frame);
        if (savedInstanceState != null) {
            // The fragment manager has put the fragment back already.
            return;
        }
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (fragmentClass == null) {
            finish();
            return;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
        Bundle arguments = getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS);
        if (arguments != null && !arguments.isEmpty()) {
            fragment.setArguments(arguments);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof IComponentFragment && ((IComponentFragment) fragment).handleBackNavigation()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type) {
        launchComponentFragment(fragment, type, null);
    }

    @Override
    public void launchComponentFragment(Fragment fragment, NavigationType type, @Nullable Pair<View, String>[] transitionMapping) {
        if (type == NavigationType.NEW_WORKFLOW) {
            startActivity(makeIntent(this, fragment));
            return;
        }
        if (fragment instanceof DialogFragment && (type == NavigationType.ALERT || type == NavigationType.INFORMATION_POPOVER)) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), null);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment);
        if (type == NavigationType.DRILLDOWN) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void closeComponentFragment(int containerViewId) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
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
