/*
 * Base for profile screens: it shows the subclass layout, adds the subclass fragment into the
 * container on first creation, turns on up navigation without a title, and links the container
 * ScrollView to an optional sliding-up panel. Subclasses supply getLayoutId and
 * getContainerFragment, and may anchor or expand the panel.
 */
package com.evmetia.medinav3.profile;

import android.os.Bundle;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public abstract class BaseProfileActivity extends BaseLocationAwareActivity {
    private SlidingUpPanelLayout slidingUpPanelLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment containerFragment = getContainerFragment();

            // The intent extras become the fragment's arguments, so the fragment reads what
            // started the activity.
            containerFragment.setArguments(getIntent().getExtras());

            String tag = containerFragment.getClass().getSimpleName();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, containerFragment, tag)
                    .commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        slidingUpPanelLayout = findViewById(R.id.slidingPanelLayout);
        // Layouts without the panel leave this field null, and the two panel methods below need it
        // to be set.
        if (slidingUpPanelLayout != null) {
            ScrollView container = findViewById(R.id.container);
            slidingUpPanelLayout.setScrollableView(container);
        }
    }

    protected void resetSlidingPanel() {
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
        final ScrollView container = findViewById(R.id.container);
        // Posting runs the scroll on a later pass of the UI thread, after the panel state change
        // is queued.
        container.post(new Runnable() {
            @Override
            public void run() {
                container.scrollTo(0, 0);
            }
        });
    }

    protected void maximizeSlidingPanel() {
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    abstract int getLayoutId();

    abstract BaseAppFragment getContainerFragment();
}
