package com.evmetia.lib.visioglobe.Blocks;

import android.view.View;

/**
 * The view that lets the user pick a layer; released with the controller.
 */
public class VgMySelectorView {
    private View mView;

    public VgMySelectorView(View view) {
        mView = view;
    }

    public void release() {
        mView = null;
    }
}
