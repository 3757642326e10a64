// Generated view binding for res/layout/wp_pdf_fragment_container_view.xml.
package com.brivitra.patientengagement.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.brivitra.patientengagement.core.R;

public final class WpPdfFragmentContainerViewBinding implements ViewBinding {
    @NonNull
    private final FragmentContainerView rootView;

    @NonNull
    public final FragmentContainerView fragmentContainerView;

    private WpPdfFragmentContainerViewBinding(@NonNull FragmentContainerView rootView, @NonNull FragmentContainerView fragmentContainerView) {
        this.rootView = rootView;
        this.fragmentContainerView = fragmentContainerView;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static WpPdfFragmentContainerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wp_pdf_fragment_container_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WpPdfFragmentContainerViewBinding bind(@NonNull View rootView) {
        FragmentContainerView fragmentContainerView = (FragmentContainerView) rootView;
        return new WpPdfFragmentContainerViewBinding(fragmentContainerView, fragmentContainerView);
    }
}
