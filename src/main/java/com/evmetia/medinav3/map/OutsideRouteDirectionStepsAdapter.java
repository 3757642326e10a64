/*
 * Lists the steps of an outdoor route, one row per Step. Each row shows a step number, the step's
 * HTML instruction rendered as styled text, and its distance and duration. Rows are recycled
 * through a ViewHolder stored in the view's tag. All data comes from the list passed to the
 * ArrayAdapter superclass.
 */
package com.evmetia.medinav3.map;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.utils.FontHelper;
import com.evmetia.sdk.map.utils.Step;

import java.util.List;

class OutsideRouteDirectionStepsAdapter extends ArrayAdapter<Step> {

    private class ViewHolder {
        TextView txtOutsideDirectionsItemStepNumber;
        TextView txtOutsideDirectionsItemStepDescription;
        TextView txtOutsideDirectionsItemStepDuration;
    }

    OutsideRouteDirectionStepsAdapter(Context context, int textViewResourceId, List<Step> objects) {
        super(context, textViewResourceId, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_outside_map_directions_step, null);

            holder = new ViewHolder();

            holder.txtOutsideDirectionsItemStepNumber = convertView.findViewById(R.id.txtOutsideDirectionsItemStepNumber);
            holder.txtOutsideDirectionsItemStepDescription = convertView.findViewById(R.id.txtOutsideDirectionsItemStepDescription);
            holder.txtOutsideDirectionsItemStepDuration = convertView.findViewById(R.id.txtOutsideDirectionsItemStepDuration);

            convertView.setTag(holder);

            // Typefaces are applied only when a row is first inflated; recycled rows already carry
            // them.
            FontHelper.setTypeface(holder.txtOutsideDirectionsItemStepNumber, Typeface.BOLD);
            FontHelper.setTypeface(holder.txtOutsideDirectionsItemStepDescription, Typeface.ITALIC);
            FontHelper.setTypeface(holder.txtOutsideDirectionsItemStepDuration, Typeface.ITALIC);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Step outsideRouteDirectionStepsItem = getItem(position);

        // Step numbers are 1-based, so position 0 shows "1".
        holder.txtOutsideDirectionsItemStepNumber.setText(String.valueOf(position + 1));
        // The instruction is HTML markup, so it goes through Html.fromHtml rather than being shown
        // as raw text.
        holder.txtOutsideDirectionsItemStepDescription.setText(Html.fromHtml(outsideRouteDirectionStepsItem.getHtmlInstruction()));
        // Joins the two values with " / ", e.g. a distance of "200 m" and a duration of "3 mins"
        // show as "200 m / 3 mins".
        holder.txtOutsideDirectionsItemStepDuration.setText(outsideRouteDirectionStepsItem.getDistance() + " / " + outsideRouteDirectionStepsItem.getDuration());

        return convertView;
    }
}
