/*
 * Click handler for the token card's dismiss button that calls ShareTokenFragment.dismiss, which
 * only notifies that fragment's listener.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ShareTokenFragment fragment;
    DismissClickListener(ShareTokenFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
