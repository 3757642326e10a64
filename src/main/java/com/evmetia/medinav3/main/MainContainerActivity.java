/*
 * Hosts one fragment chosen by the launching intent. The intent names the fragment class, which is
 * built through the app factory, given the whole extras bundle as its arguments, and added to the
 * container frame. An optional extra sets the action bar title, and the Up button is enabled. The
 * static getters expose the extra keys so callers can build matching intents.
 */
package com.evmetia.medinav3.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppActivity;

public class MainContainerActivity extends BaseAppActivity {

    private static final String FRAGMENT_CLASS_NAME = "fragment_class";

    private final String TAG = getClass().getSimpleName();

    private static final String TOOLBAR_TITLE = "toolbar_title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent containerIntent = getIntent();
        Bundle bundle = containerIntent.getExtras();
        // Added only on first creation; a recreated activity keeps the one the fragment manager
        // restored.
        if (savedInstanceState == null && containerIntent.hasExtra(FRAGMENT_CLASS_NAME)) {
            openFragment(prepareIntentFragment(bundle));
        }

        // Applied on every creation, including recreation, since the title is not restored with
        // the fragment.
        if (bundle != null && bundle.containsKey(TOOLBAR_TITLE)) {
            setActionBarTitle(bundle.getString(TOOLBAR_TITLE));
        }
    }

    public void openFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frame_layout_container, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    private Fragment prepareIntentFragment(Bundle bundle) {
        // The class name string is resolved by the app factory; the arguments include every extra,
        // the fragment_class and toolbar_title keys among them.
        Fragment fragment = (Fragment) App.factory().build(bundle.getString(FRAGMENT_CLASS_NAME));
        if (null != bundle)
            fragment.setArguments(bundle);
        return fragment;
    }

    // ----------------------------------------------------------------------------------------------------
    // region Getters / Setters
    // ----------------------------------------------------------------------------------------------------

    public static String getFragmentClassTag() {
        return FRAGMENT_CLASS_NAME;
    }

    public static String getToolbarTitleTag() {
        return TOOLBAR_TITLE;
    }

    // endregion
}
