package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import epic.mychart.android.library.R;

/**
 * The pharmacies to choose from, the chosen one checked; with free text a last row takes the name
 * of another pharmacy.
 */
class PharmacyAdapter extends BaseAdapter {
    private final Context context;
    private final int rowLayout;
    private final List<Pharmacy> pharmacies;
    private final boolean showFreeText;
    private int selectedPosition;
    private String freeTextName = "";

    PharmacyAdapter(Context context, int rowLayout, List<Pharmacy> pharmacies, int selectedPosition, boolean showFreeText) {
        this.context = context;
        this.rowLayout = rowLayout;
        this.pharmacies = pharmacies;
        this.selectedPosition = selectedPosition;
        this.showFreeText = showFreeText;
    }

    void selectPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * @return Whether the row at position is the typed-in pharmacy's.
     */
    boolean isFreeTextPosition(int position) {
        return showFreeText && position == pharmacies.size();
    }

    String getFreeTextName() {
        return freeTextName.trim();
    }

    @Override
    public int getCount() {
        return pharmacies.size() + (showFreeText ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isFreeTextPosition(position) ? null : pharmacies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayout, parent, false);
        TextView name = row.findViewById(R.id.medicationpharmacy_name);
        TextView hours = row.findViewById(R.id.medicationpharmacy_hours);
        EditText freeText = row.findViewById(R.id.medicationpharmacy_freeText);
        ((RadioButton) row.findViewById(R.id.medicationpharmacy_check)).setChecked(position == selectedPosition);
        // A tap on the row is the list's item click.
        row.setOnClickListener(v -> ((AdapterView<?>) parent).performItemClick(v, position, position));
        if (isFreeTextPosition(position)) {
            name.setText(R.string.wp_medicationrefill_otherPharmacy);
            hours.setVisibility(View.GONE);
            freeText.setVisibility(View.VISIBLE);
            if (!freeText.getText().toString().equals(freeTextName)) {
                freeText.setText(freeTextName);
            }
            freeText.setOnFocusChangeListener((v, hasFocus) -> {
                freeTextName = freeText.getText().toString();
                if (hasFocus) {
                    selectedPosition = position;
                }
            });
        } else {
            Pharmacy pharmacy = pharmacies.get(position);
            name.setText(pharmacy.getName());
            hours.setText(pharmacy.getHours());
            hours.setVisibility(pharmacy.getHours() == null ? View.GONE : View.VISIBLE);
            freeText.setVisibility(View.GONE);
            freeText.setOnFocusChangeListener(null);
        }
        return row;
    }
}
