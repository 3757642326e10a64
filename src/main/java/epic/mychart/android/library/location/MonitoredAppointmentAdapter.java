/*
 * Shows one debug row in a RecyclerView for each monitored ArrivalAppointment, based on how
 * arrival is detected for it. Beacon appointments show UUID, major and minor values, geofence
 * appointments show latitude, longitude and radius, and any other appointment gets a cleared row.
 * The adapter keeps the list it is given, not a copy, so getItemCount reflects later changes to
 * that list, though the RecyclerView still has to be notified of them.
 */
package epic.mychart.android.library.location;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.models.ArrivalAppointment;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

/**
 * Adapter for displaying information about the user's appointments for the monitoring manager.
 */

public class MonitoredAppointmentAdapter extends RecyclerView.Adapter<MonitoredAppointmentAdapter.MonitoredAppointmentViewHolder> {

    private List<ArrivalAppointment> appointments;

    public MonitoredAppointmentAdapter(List<ArrivalAppointment> appointments) {
        this.appointments = appointments;
    }


    @Override
    public void onBindViewHolder(MonitoredAppointmentViewHolder holder, int index) {
        // A position at or past the end returns without touching the holder, so a recycled holder
        // keeps whatever it showed before.
        if (index >= appointments.size()) {
            return;
        }
        ArrivalAppointment selfArrivalAppointment = appointments.get(index);

        // A null entry also leaves the holder as it was, instead of clearing it.
        if (selfArrivalAppointment == null) {
            return;
        }
        // Beacons are checked first, so an appointment that both uses beacons and uses a geofence
        // is shown as a beacon row.
        if (ArrivalEligibilityUtil.usesBeacons(selfArrivalAppointment)) {
            holder.iconView.setImageResource(R.drawable.wp_icon_bluetooth);
            holder.label1.setText("UUID");
            holder.label2.setText("Major Value");
            holder.label3.setText("Minor Value");
            holder.value1.setText(valueOrNone(selfArrivalAppointment.getBeaconUuid()));
            holder.value2.setText(valueOrNone(selfArrivalAppointment.getBeaconMajor()));
            holder.value3.setText(valueOrNone(selfArrivalAppointment.getBeaconMinor()));
        }
        else if (ArrivalEligibilityUtil.usesGeofence(selfArrivalAppointment)) {
            // A geofence appointment without geofence data is shown with its row cleared.
            if (selfArrivalAppointment.getGeofence() == null) {
                clearRow(holder);
                return;
            }
            holder.iconView.setImageResource(R.drawable.wp_icon_location);
            holder.label1.setText("Latitude");
            holder.label2.setText("Longitude");
            holder.label3.setText("Radius");
            // String.valueOf turns the numbers into non-empty text, so valueOrNone never shows
            // None for these three values.
            holder.value1.setText(valueOrNone(String.valueOf(selfArrivalAppointment.getGeofence().getLatitude())));
            holder.value2.setText(valueOrNone(String.valueOf(selfArrivalAppointment.getGeofence().getLongitude())));
            holder.value3.setText(valueOrNone(String.valueOf(selfArrivalAppointment.getGeofence().getRadius())));
        }
        else {
            // Neither location nor beacon is enabled.
            clearRow(holder);
            return;
        }
        // The end column shows the appointment start time, so the window runs from the arrival
        // window start to the appointment start. toString is called directly, so both times must
        // be non-null for beacon and geofence rows.
        holder.windowStartView.setText(valueOrNone(selfArrivalAppointment.getArrivalWindowStartTime().toString()));
        holder.windowEndView.setText(valueOrNone(selfArrivalAppointment.getAppointmentStartTime().toString()));

        holder.csnView.setText(valueOrNone(selfArrivalAppointment.getCsn()));
        holder.orgIdView.setText(valueOrNone(selfArrivalAppointment.getOrganizationId()));
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }

    @Override
    public MonitoredAppointmentViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is not attached here because RecyclerView attaches it itself. The cast requires
        // the layout's root to be a ViewGroup, which the holder constructor takes.
        ViewGroup view = (ViewGroup)LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wp_apt_monitoring_debug_list_item, viewGroup, false);
        return new MonitoredAppointmentViewHolder(view);
    }


    /**
     * Null or empty text becomes "None". For example, "" shows "None" and "12345" shows "12345".
     */
    private String valueOrNone(String identifier) {
        return StringUtil.isNullOrEmpty(identifier) ? "None" : identifier;
    }

    /**
     * Resets every view in the row, so a recycled holder shows no data from a previous
     * appointment. Labels become empty and values become "None".
     */
    private void clearRow(MonitoredAppointmentViewHolder holder) {
        holder.iconView.setImageDrawable(null);
        holder.label1.setText("");
        holder.label2.setText("");
        holder.label3.setText("");
        holder.value1.setText("None");
        holder.value2.setText("None");
        holder.value3.setText("None");
        holder.windowStartView.setText("None");
        holder.windowEndView.setText("None");
        holder.csnView.setText("None");
        holder.orgIdView.setText("None");
    }

    /**
     * Looks up each view once when the holder is created, so binding does not call findViewById
     * again.
     */
    public static class MonitoredAppointmentViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        TextView label1;
        TextView value1;
        TextView label2;
        TextView value2;
        TextView label3;
        TextView value3;

        TextView windowStartView;
        TextView windowEndView;

        TextView csnView;
        TextView orgIdView;

        public MonitoredAppointmentViewHolder(ViewGroup view) {
            super(view);
            iconView = (ImageView)view.findViewById(R.id.wp_regionmonitor_regiontypeicon);

            // The three label/value pairs are generic and carry either the beacon identifiers or
            // the geofence coordinates and radius, depending on the appointment.
            label1 = (TextView)view.findViewById(R.id.wp_regionmonitor_firstidentifier_label);
            value1 = (TextView)view.findViewById(R.id.wp_regionmonitor_firstidentifier_value);
            label2 = (TextView)view.findViewById(R.id.wp_regionmonitor_secondidentifier_label);
            value2 = (TextView)view.findViewById(R.id.wp_regionmonitor_secondidentifier_value);
            label3 = (TextView)view.findViewById(R.id.wp_regionmonitor_thirdidentifier_label);
            value3 = (TextView)view.findViewById(R.id.wp_regionmonitor_thirdidentifier_value);

            windowStartView = (TextView)view.findViewById(R.id.wp_regionmonitor_windowstarttime_value);
            windowEndView = (TextView)view.findViewById(R.id.wp_regionmonitor_windowendime_value);

            csnView = (TextView)view.findViewById(R.id.wp_regionmonitor_CSN_value);
            orgIdView = (TextView)view.findViewById(R.id.wp_regionmonitor_orgid_value);
        }
    }
}
