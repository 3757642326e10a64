package com.brivitra.patientengagement.todo.reminders;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches the time zone list for the text typed in the search box.
 */
class TimeZoneSearchWatcher implements TextWatcher {

    final TimeZoneSelectionFragment fragment;

    TimeZoneSearchWatcher(TimeZoneSelectionFragment f) {
        this.fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.onSearchTextChanged(s.toString());
    }
}
