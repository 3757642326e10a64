package com.evmetia.medinav3.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.main.MainWebViewFragment;

/**
 * Full-screen dialog that shows a MainWebViewFragment with the dialog's own arguments (url,
 * htmlData, enableContinueButton, fromDialog). The web fragment dismisses it on Continue.
 */
public class WebViewDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // The alert must be answered with its Continue button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.webViewDialogContainer);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            MainWebViewFragment webViewFragment = new MainWebViewFragment();
            webViewFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.webViewDialogContainer, webViewFragment).commit();
        }
    }
}
