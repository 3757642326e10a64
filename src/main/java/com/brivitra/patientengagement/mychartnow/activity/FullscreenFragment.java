package com.brivitra.patientengagement.mychartnow.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * The MyChart Now screen filling the whole window: the header sits in a collapsing app bar above
 * the scrolling widgets and activities, and a reload button loads the visit again.
 */
public class FullscreenFragment extends MyChartNowFragment {

    /**
     * Fades the fragment's background to a new colour.
     */
    static class ColorHost {
        final FullscreenFragment fragment;

        ColorHost(FullscreenFragment fragment) {
            this.fragment = fragment;
        }

        void animateTo(int color) {
            View view = fragment.getView();
            if (view == null) {
                return;
            }
            int from = view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : color;
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, color);
            animator.addUpdateListener(new BackgroundColorAnimatorListener(this));
            animator.start();
        }
    }

    AppBarLayout appBarLayout;
    NestedScrollView scrollView;

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new FullscreenFragment();
        fragment.setArguments(MyChartNowFragment.newInstance(patientContext).getArguments());
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_fullscreen_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        appBarLayout = view.findViewById(R.id.wp_now_app_bar);
        scrollView = view.findViewById(R.id.wp_now_scroll_view);
        // Focus in the header brings the whole screen back to its top; focus in the content makes
        // room for it by collapsing the header.
        appBarLayout.setAccessibilityDelegate(new ExpandAndScrollToTopDelegate(this));
        scrollView.setAccessibilityDelegate(new CollapseAppBarDelegate(this));
        view.findViewById(R.id.wp_now_reload_button).setOnClickListener(new ReloadClickListener(this));
        super.onViewCreated(view, savedInstanceState);
        PatientContext patientContext = getPatientContext();
        if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().getTheme() != null) {
            new ColorHost(this).animateTo(patientContext.getOrganization().getTheme().getBrandedColor(getContext(),
                    IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
        }
    }

    @Override
    public void onDestroyView() {
        appBarLayout = null;
        scrollView = null;
        super.onDestroyView();
    }

    /**
     * Loads the visit again by building the view anew.
     */
    void reload() {
        if (!isAdded()) {
            return;
        }
        getParentFragmentManager().beginTransaction().detach(this).commitNow();
        getParentFragmentManager().beginTransaction().attach(this).commitNow();
    }
}
