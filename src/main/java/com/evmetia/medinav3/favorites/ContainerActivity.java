package com.evmetia.medinav3.favorites;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;

/**
 * Screen that shows one fragment of type F under an action bar with an up button. The fragment
 * gets the bundle of the launch intent's bundle extra as its arguments, and the action bar takes
 * the toolbar title extra. P is the kind of parcelable the screen carries (EmptyParcelable when
 * none).
 *
 * @param <F> the fragment shown
 * @param <P> the parcelable carried
 */
public abstract class ContainerActivity<F extends Fragment, P extends Parcelable> extends BaseLocationAwareActivity {

    private static final String BUNDLE = "container_bundle";
    private static final String TOOLBAR_TITLE = "toolbar_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(TOOLBAR_TITLE)) {
            setActionBarTitle(extras.getString(TOOLBAR_TITLE));
        }
    }

    /**
     * Adds a new fragment of the given class under a tag equal to the class name, unless the
     * fragment manager already restored it.
     */
    protected void initializeFragment(Class<F> fragmentClass) {
        if (getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()) != null) {
            return;
        }
        try {
            F fragment = fragmentClass.newInstance();
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getBundle(BUNDLE) != null) {
                fragment.setArguments(extras.getBundle(BUNDLE));
            }
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_layout_container, fragment, fragmentClass.getName())
                    .commit();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Unable to create fragment " + fragmentClass.getName(), e);
        }
    }

    // ----------------------------------------------------------------------------------------------------
    // region Getters / Setters
    // ----------------------------------------------------------------------------------------------------

    public static String getBundleTag() {
        return BUNDLE;
    }

    public static String getToolbarTitleTag() {
        return TOOLBAR_TITLE;
    }

    // endregion
}
