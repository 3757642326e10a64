package com.brivitra.patientengagement.shareeverywhere;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Enables the request button only while an accessor name is typed.
 */
class AccessorNameTextWatcher implements TextWatcher {
    final ShareEverywhereAlertFragment fragment;

    AccessorNameTextWatcher(ShareEverywhereAlertFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        Button requestButton = fragment.getRequestButton();
        if (requestButton != null) {
            requestButton.setEnabled(!StringUtils.isNullOrWhiteSpace(editable.toString()));
        }
    }
}
