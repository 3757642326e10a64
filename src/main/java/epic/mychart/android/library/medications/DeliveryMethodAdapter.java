package epic.mychart.android.library.medications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The delivery methods to choose from, the chosen one checked.
 */
class DeliveryMethodAdapter extends ArrayAdapter<DeliveryMethod> {
    private final int selectedPosition;

    DeliveryMethodAdapter(Context context, List<DeliveryMethod> methods, String commonPharmacyId, int selectedPosition) {
        super(context, android.R.layout.simple_list_item_single_choice, methods);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setText(MedicationLabelHelper.getDeliveryMethodLabel(getContext(), getItem(position).getType()));
        row.setChecked(position == selectedPosition);
        return row;
    }
}
