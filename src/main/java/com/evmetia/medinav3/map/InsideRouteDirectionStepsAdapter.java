/*
 * Lists the steps of an indoor route, one numbered row per RouteStep, with an instruction sentence
 * and a maneuver icon. The constructor reads the selected venue's stored JSON config once to pick
 * the distance unit ("feet" unless the config says otherwise). It also builds a table from
 * maneuver type to drawable. getView reuses rows through a tagged ViewHolder. It fills them from
 * the same list that was given to the ArrayAdapter superclass.
 */
package com.evmetia.medinav3.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.config.VenueConfig;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.enums.ManeuverTypeEnum;
import com.evmetia.sdk.map.model.RouteStep;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InsideRouteDirectionStepsAdapter extends ArrayAdapter<RouteStep> {
    /**
     * The same list instance passed to super; getCount and getItem read it directly.
     */
    private List<RouteStep> objects;

    /**
     * Constant false, so the duration view is always hidden.
     */
    private final boolean SHOW_DURATION = false;
    /**
     * Set once in the constructor. Only the exact value "meters" changes the instruction text; any
     * other string behaves like "feet".
     */
    private String distanceUnit;
    /**
     * Maneuvers missing from this table get no icon.
     */
    private final Map<ManeuverTypeEnum, Integer> signs = new HashMap<>();

    private class ViewHolder {
        TextView txtInsideDirectionsItemStepNumber;
        TextView txtInsideDirectionsItemStepDescription;
        TextView txtInsideDirectionsItemStepDuration;
        ImageView imgInsideDirectionsItemStepSign;
    }

    InsideRouteDirectionStepsAdapter(Context context, int textViewResourceId, List<RouteStep> objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;

        // Load the Android Config, as this defines the distance unit strategy.
        final int venueId = App.helper().getSelectedVenue().getID();
        final Venue activeVenue =  new MapDao().getVenue(venueId);
        final TypeToken<VenueConfig> type = new TypeToken<VenueConfig>() {
        };
        // The venue's config string is parsed as VenueConfig; a null result falls through to the
        // feet default below.
        final VenueConfig venueConfig = JsonUtils.jsonToObject(type, activeVenue.getConfig());

        // Read the Distance Unit. If not found in the config, then it defaults to feet.
        if (venueConfig != null && venueConfig.getAndroid() != null) {
            distanceUnit = venueConfig.getAndroid().getStepListDistanceUnit();
            if (distanceUnit == null) {
                distanceUnit = "feet";
            }
        } else {
            distanceUnit = "feet"; // Default.
        }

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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // A fresh row gets its child views looked up once and cached in the tag, so recycled
            // rows skip findViewById.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_inside_map_directions_step, null);

            holder = new ViewHolder();

            holder.txtInsideDirectionsItemStepNumber = convertView.findViewById(R.id.txtInsideDirectionsItemStepNumber);

            holder.txtInsideDirectionsItemStepDescription = convertView.findViewById(R.id.txtInsideDirectionsItemStepDescription);

            holder.txtInsideDirectionsItemStepDuration = convertView.findViewById(R.id.txtInsideDirectionsItemStepDuration);

            holder.imgInsideDirectionsItemStepSign = convertView.findViewById(R.id.imgInsideDirectionsItemStepSign);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Add the Circle Icon with the route Step #.
        holder.txtInsideDirectionsItemStepNumber.setText(String.valueOf(position + 1));

        // Add the Instruction Text.
        final RouteStep insideRouteDirectionStepsItem = getItem(position);
        String instructionText = insideRouteDirectionStepsItem.getInstruction();
        // Strips the brackets from the first floor token, e.g. "Take elevator to [3]" becomes
        // "Take elevator to 3".
        instructionText = this.convertInstructionFloorFromIdToShortName(instructionText);
        if (this.distanceUnit.equals("meters")) {
            // In meters mode the text is replaced by getInstructionMeters, so the bracket removal
            // above does not apply to it.
            instructionText = insideRouteDirectionStepsItem.getInstructionMeters();
        }
        // Every instruction ends with an appended period, whichever source it came from.
        instructionText += ".";
        holder.txtInsideDirectionsItemStepDescription.setText(instructionText);

        // Add the Duration Text.
        Double duration = (double) insideRouteDirectionStepsItem.getDistance();
        if (SHOW_DURATION) {
            holder.txtInsideDirectionsItemStepDuration.setText(String.valueOf(duration));
            holder.txtInsideDirectionsItemStepDuration.setVisibility(View.VISIBLE);
        } else {
            holder.txtInsideDirectionsItemStepDuration.setVisibility(View.GONE);
        }

        // Add the Step Sign.
        Integer signResourceId = null;

        // A maneuver of null or one outside the table leaves hasSign false.
        boolean hasSign = signs.containsKey(insideRouteDirectionStepsItem.getManeuver());
        if (hasSign) {
            signResourceId = signs.get(insideRouteDirectionStepsItem.getManeuver());
            // A stored id of 0 is treated as no icon.
            if (signResourceId == 0) {
                hasSign = false;
            }
        }

        if (hasSign) {
            Drawable drawable = getContext().getResources().getDrawable(signResourceId);
            holder.imgInsideDirectionsItemStepSign.setImageDrawable(drawable);
        } else {
            // Clearing the image is needed because a recycled row may still show the previous
            // step's icon.
            holder.imgInsideDirectionsItemStepSign.setImageDrawable(null);
        }

        return convertView;
    }

    public int getCount() {
        return objects.size();
    }

    public RouteStep getItem(int position) {
        return objects.get(position);
    }

    /**
     * Removes the brackets around the first floor token in the format [...].
     * @param instruction instruction with bracketed floor ids
     * @return Instruction with the first floor token unbracketed.
     */
    private String convertInstructionFloorFromIdToShortName(String instruction){
        String openingFloorTokenIdentifier = "[";
        String closingFloorTokenIdentifier = "]";
        // Needs a non-null instruction; indexOf is called on it directly.
        int openingTokenPosition = instruction.indexOf(openingFloorTokenIdentifier);
        if (openingTokenPosition >=0){
            // The search for "]" starts at the "[" position, so a "]" that appears earlier is
            // ignored. Without a matching "]" the text is returned unchanged.
            int closingTokenPosition = instruction.indexOf(closingFloorTokenIdentifier, openingTokenPosition);
            if (closingTokenPosition >= 0){
                //this will return the substring of the first token excluding opening and closing characters
                String token = instruction.substring(openingTokenPosition + 1, closingTokenPosition);
                String front = instruction.substring(0, openingTokenPosition);
                // indexOf never returns a position at or past the length, so the substring branch
                // always runs. When "]" is the last character it yields "".
                String rear = closingTokenPosition >= instruction.length() ?
                        "" : instruction.substring(closingTokenPosition + 1);
                instruction = front + token + rear;
            }
        }
        return instruction;
    }
}
