/*
 * Opens one resource link's URL in an external browser when its list item is tapped, using the
 * adapter's owning fragment for the context and error text.
 */
package com.brivitra.patientengagement.infectioncontrol.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.ResourceLink;

/**
 * Clicklistener for the resource link items that will launch each link in an external browser.
 */
class BrowserLinkClickListener implements View.OnClickListener {

    final ResourceLinkAdapter adapter;
    final ResourceLink link;

    BrowserLinkClickListener(ResourceLinkAdapter adapter, ResourceLink link) {
        this.adapter = adapter;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // The context is taken from the fragment through the adapter at click time rather than
        // stored.
        Context context = adapter.owner.getContext();
        // Launch the link in an external browser
        Intent intent = IntentUtil.getBrowserIntent(link.getUrl());
        // Any exception from starting the activity, such as no app able to handle the intent, is
        // shown as a long error toast instead of propagating.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast t = ToastUtil.makeErrorText(context, adapter.owner.getString(R.string.wp_infection_control_covid_link_failed), Toast.LENGTH_LONG);
            t.show();
        }
    }
}
