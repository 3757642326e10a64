/*
 * Builds a one-line status row from an inflated layout holding an icon, a primary text and a
 * subtext, and fills them through setStatus. Subclasses pick the text, icon and colour and then
 * call setStatus. getLayoutId supplies the layout inflated in the constructor, so a subclass in
 * this package can swap the layout by overriding it.
 */
package com.brivitra.patientengagement.infectioncontrol.covidstatus;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;

public class CovidStatusRow extends LinearLayout {
    private ImageView icon;
    private TextView primaryText;
    private TextView subtext;

    /**
     * Red that subclasses pass as the colour argument to setStatus for alert statuses.
     */
    final static int alertColor = Color.parseColor("#D80000");

    public CovidStatusRow(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this row as the parent attaches the layout to the row, so the lookups
        // below find the row's own children.
        View rootView = LinearLayout.inflate(context, getLayoutId(), this);
        icon = rootView.findViewById(R.id.wp_covid_status_hx_status_icon);
        primaryText = rootView.findViewById(R.id.wp_covid_status_hx_status_primary_text);
        subtext = rootView.findViewById(R.id.wp_covid_status_hx_status_subtext);
    }

    public void setStatus(String primaryStatus, String subtextStatus, Integer iconResource, Integer color) {
        primaryText.setText(primaryStatus);
        subtext.setText(subtextStatus);

        // A blank subtext is hidden instead of leaving an empty line. A non-blank subtext makes it
        // visible again, so a reused row shows it.
        if (StringUtils.isNullOrWhiteSpace(subtextStatus)) {
            subtext.setVisibility(GONE);
        } else {
            subtext.setVisibility(VISIBLE);
        }

        // A null icon makes the icon INVISIBLE, which keeps its space in the layout, unlike GONE;
        // the non-null branch only sets the image and does not touch visibility.
        if (iconResource != null) {
            icon.setImageResource(iconResource);
        } else {
            icon.setVisibility(INVISIBLE);
        }

        // A null colour leaves the text colour and icon tint as they already were, from the layout
        // or from an earlier call.
        if (color != null) {
            primaryText.setTextColor(color);
            icon.setColorFilter(color);
        }
    }

    int getLayoutId() {
        return R.layout.covid_status_hx_status_row;
    }
}
