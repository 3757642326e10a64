/*
 * Opens slot review for the tapped row. The row is marked selected in the activity's adapter, and
 * a review intent is then built from that slot plus the activity's scheduling info, reason for
 * visit and visit type.
 */
package epic.mychart.android.library.scheduling;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SlotItemClickListener implements AdapterView.OnItemClickListener {
    final SlotsViewActivity activity;

    SlotItemClickListener(SlotsViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        activity.slotsAdapter.setSelectedPosition(position);

        Slot slot = (Slot) activity.slotsAdapter.getItem(position);
        Intent slotReviewIntent = SlotReviewActivity.makeIntent(activity,
                slot,
                activity.schedulingInfo,
                activity.reasonForVisit,
                activity.visitType);
        // Sends the review screen's result on to whoever started this list screen.
        slotReviewIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(slotReviewIntent);
    }
}
