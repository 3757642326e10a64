package com.brivitra.patientengagement.careteam.fragments;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.brivitra.patientengagement.careteam.R;

/**
 * A listener to respond to layout changes for the {@link ProviderListFragment}.
 */
class ProviderListLayoutListener implements View.OnLayoutChangeListener {

    final ProviderListFragment fragment;
    final GridLayoutManager layoutManager;

    ProviderListLayoutListener(@NonNull ProviderListFragment fragment,
                               @NonNull GridLayoutManager layoutManager) {
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    /**
     * This method determines the number of columns to show in the provider list based on the fragment's dimensions
     * and the dimensions of a provider list item.
     *
     * Specifically:
     * - if we have extra space, we should increase the number of columns
     * - if we don't have enough space, we should decrease the number of columns
     *
     * We determine this by measuring the fragment's available width divided by how wide an inflated
     * list item will get. In order to calculate this, we also need to account for margins around the items.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int newWidth = right - left;
        int oldWidth = oldRight - oldLeft;
        // Only width affects the column count, so height-only changes return early and avoid
        // inflating a measuring view.
        if (newWidth == oldWidth) { // Don't respond to vertical layout changes
            return;
        }

        // Inflate a single list item to measure its width
        View itemView = LayoutInflater.from(fragment.recyclerView.getContext()).inflate(R.layout.wp_careteam_providerlist_item, fragment.recyclerView, false);
        itemView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemWidth = itemView.getMeasuredWidth();

        // Remove the horizontal margins, and then divide by width including margins
        float parentMargins = 2 * fragment.getResources().getDimension(R.dimen.wp_general_margin);
        float itemMargins = 2 * fragment.getResources().getDimension(R.dimen.wp_general_margin) +
                2 * fragment.getResources().getDimension(R.dimen.wp_general_margin_half);
        // Example: width 1080, parent margins 32, item width 300, item margins 48 gives (1080 -
        // 32) / 348 = 3.01, so 3 columns.
        int columns = (int) (((double) newWidth - parentMargins) / ((double) itemWidth + itemMargins));
        // A very narrow width or an item wider than the space would compute 0 or fewer columns,
        // which the grid cannot use.
        columns = Math.max(1, columns); // We always want to show at least one column!

        // Span count and the data-set refresh change only when the column count actually changes,
        // so equal results cost no rebind.
        if (columns != layoutManager.getSpanCount()) {
            layoutManager.setSpanCount(columns);
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
