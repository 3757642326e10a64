/*
 * Fills one list row for each route step. The constructor records the step count and builds a
 * table from maneuver type to arrow drawable. getView recycles rows through a ViewHolder kept as
 * the row's tag. Each row shows "STEP n OF m", the instruction with its first square brackets
 * removed, the step's brief (or an arrival line for the last step) and the maneuver icon.
 */
package org.gallelix.evmetia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetia.sdk.R;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.model.RouteStep;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsideRouteDirectionStepsAdapter extends ArrayAdapter<RouteStep> { 
    private static final String TAG = MapViewActivity.class.getName();

	/**
	 * Read once from the list handed to the constructor. getView uses it for the "OF m" total and
	 * to recognize the last row.
	 */
	private final int stepCount;
    /**
     * Only maneuvers listed here get an icon; the others show none.
     */
    private final Map<ManeuverTypeEnum, Integer> signs;
    private final boolean SHOW_DURATION = false;

    public InsideRouteDirectionStepsAdapter(Context context, int resource, List<RouteStep> objects) {
        super(context, resource, objects);
        signs = new HashMap<>();
        stepCount = this.getCount();
        signs.put(ManeuverTypeEnum.END, R.drawable.transit_instruction_end);
        signs.put(ManeuverTypeEnum.GO_DOWN, R.drawable.transit_instruction_down);
        signs.put(ManeuverTypeEnum.GO_UP, R.drawable.transit_instruction_up);
        signs.put(ManeuverTypeEnum.START, R.drawable.transit_instruction_start);
        signs.put(ManeuverTypeEnum.GO_STRAIGHT, R.drawable.transit_instruction_straight);
        signs.put(ManeuverTypeEnum.TURN_GENTLE_LEFT, R.drawable.transit_instruction_turn_gentle_left);
        signs.put(ManeuverTypeEnum.TURN_GENTLE_RIGHT, R.drawable.transit_instruction_turn_gentle_right);
        signs.put(ManeuverTypeEnum.TURN_LEFT, R.drawable.transit_instruction_turn_left);
        signs.put(ManeuverTypeEnum.TURN_RIGHT, R.drawable.transit_instruction_turn_right);
        signs.put(ManeuverTypeEnum.TURN_SHARP_LEFT, R.drawable.transit_instruction_turn_sharp_left);
        signs.put(ManeuverTypeEnum.TURN_SHARP_RIGHT, R.drawable.transit_instruction_turn_sharp_right);
        signs.put(ManeuverTypeEnum.U_TURN_LEFT, R.drawable.transit_instruction_uturn_left);
        signs.put(ManeuverTypeEnum.U_TURN_RIGHT, R.drawable.transit_instruction_uturn_right);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // four views are cached in a holder stored as the tag. Reused rows then skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(org.gallelix.nyppatient.android.R.layout.item_directions_step, null);

            holder = new ViewHolder();

            holder.txtInsideDirectionsItemStepDescription = (TextView) convertView.findViewById(org.gallelix.nyppatient.android.R.id.txtInsideDirectionsItemStepDescription);
            holder.txtInsideDirectionsItemStepCount = (TextView) convertView.findViewById(org.gallelix.nyppatient.android.R.id.txtInsideDirectionsItemStepCount);
            holder.txtInsideDirectionsItemStepDuration = (TextView) convertView.findViewById((org.gallelix.nyppatient.android.R.id.txtInsideDirectionsItemStepDuration));
            holder.imgInsideDirectionsItemStepSign = (ImageView) convertView.findViewById((org.gallelix.nyppatient.android.R.id.imgInsideDirectionsItemStepSign));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RouteStep step = getItem(position);

        // Positions are zero-based, so position 0 of 5 steps reads "STEP 1 OF 5".
        String stepCountText = "STEP " + (position + 1) + " OF " + stepCount;
        String stepDescText = convertInstructionFloorFromIdToShortName(step.getInstruction());

        // A period is always appended, even when the instruction already ends with one.
        stepDescText += "." ;

        holder.txtInsideDirectionsItemStepDescription.setText(stepDescText);
        holder.txtInsideDirectionsItemStepCount.setText(stepCountText);

        // the last step shows an arrival message instead of its brief
        if (position < stepCount-1)
            holder.txtInsideDirectionsItemStepDuration.setText(step.getBrief());
        else
            holder.txtInsideDirectionsItemStepDuration.setText("You have arrived.");

        // A maneuver that has no map entry, or is null, falls back to 0, which clears the icon.
        int resId = signs.containsKey(step.getManeuver()) ? signs.get(step.getManeuver()) : 0;
        if (resId == 0) {
            holder.imgInsideDirectionsItemStepSign.setImageDrawable(null);
        } else {
            holder.imgInsideDirectionsItemStepSign.setImageDrawable(getContext().getResources().getDrawable(resId));
        }
        return convertView;
    }

    /**
     * Removes only the first pair of square brackets and keeps the text inside, so "Take lift to
     * [F2] now" becomes "Take lift to F2 now". With no "[", or no "]" after it, the text is
     * returned unchanged. A null description throws NullPointerException.
     */
    private String convertInstructionFloorFromIdToShortName(String description) {
        int codeBegin = description.indexOf("[");
        if (codeBegin >= 0) {
            int codeEnd = description.indexOf("]", codeBegin);
            if (codeEnd >= 0) {
                String floorId = description.substring(codeBegin + 1, codeEnd);
                String before = description.substring(0, codeBegin);
                String after = codeEnd < description.length() ? description.substring(codeEnd + 1) : "";
                description = before + floorId + after;
            }
        }
        return description;
    }

    /**
     * Caches one row's views so a recycled row can be refilled without looking them up again.
     */
    private class ViewHolder {
        TextView txtInsideDirectionsItemStepDescription;
        TextView txtInsideDirectionsItemStepCount;
        TextView txtInsideDirectionsItemStepDuration;
        ImageView imgInsideDirectionsItemStepSign;
    }
}
