/*
 * Hosts a MainWebViewFragment inside the shared ContainerActivity, with no parameters, by naming
 * the fragment class once the base onCreate has run.
 */
package com.evmetia.medinav3.utils;

import android.os.Bundle;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;
import com.evmetia.medinav3.main.MainWebViewFragment;

public class WebViewActivity extends ContainerActivity<MainWebViewFragment, EmptyParcelable> {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFragment(MainWebViewFragment.class);
    }
}
