/*
 * Keeps the get-ready section's row container in step with an observed list of rows, handling full
 * rebuilds, inserts, deletions and range replacements. For each row, the section view creates a
 * row view from the row's type, wraps it in a RowLayout and adds it at full width and content
 * height. Container child positions are kept equal to list indices, so every method edits the
 * container at the very indices the list change reports.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;

import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.GetReadySectionViewModel;

import java.util.List;

class GetReadySectionRowsListener implements IPEListEventListener<GetReadySectionView, GetReadySectionViewModel.Section.Row> {
    final GetReadySectionView view;
    GetReadySectionRowsListener(GetReadySectionView view) {
        this.view = view;
    }
    @Override
    public void onChange(GetReadySectionView view, List<GetReadySectionViewModel.Section.Row> oldList,
            List<GetReadySectionViewModel.Section.Row> newList) {
        // A full change discards every row view and rebuilds the container in list order.
        view.rowContainer.removeAllViews();
        for (GetReadySectionViewModel.Section.Row rowItem : newList) {
            DetailBindable rowView = view.createRowView(rowItem.type);
            LinearLayout rowHolder = new GetReadySectionView.RowLayout(view.getContext(), rowView);

            DetailBaseViewModel rowViewModel = rowItem.viewModel;
            // A row without a view model is still added but hidden, so container positions keep
            // matching list indices for later inserts and deletes.
            if (rowViewModel == null) {
                rowHolder.setVisibility(View.GONE);
            } else {
                rowView.setViewModel(rowViewModel);
            }
            view.rowContainer.addView(rowHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    @Override
    public void onInsert(GetReadySectionView view, List<GetReadySectionViewModel.Section.Row> oldList,
            List<GetReadySectionViewModel.Section.Row> newList, PEIndexRange range) {
        // Ranges include the lower bound and exclude the upper one, and inserting in ascending
        // order puts each row at its final index, e.g. range 2 to 4 adds at index 2 and then 3.
        for (int i = range.getLowerBound(); i < range.getUpperBoundExclusive(); i++) {
            GetReadySectionViewModel.Section.Row rowItem = newList.get(i);
            DetailBindable rowView = view.createRowView(rowItem.type);
            LinearLayout rowHolder = new GetReadySectionView.RowLayout(view.getContext(), rowView);

            DetailBaseViewModel rowViewModel = rowItem.viewModel;
            if (rowViewModel == null) {
                rowHolder.setVisibility(View.GONE);
            } else {
                rowView.setViewModel(rowViewModel);
            }
            // Passing i as the position inserts before the view that held that index, shifting
            // later rows down by one.
            view.rowContainer.addView(rowHolder, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    @Override
    public void onDelete(GetReadySectionView view, List<GetReadySectionViewModel.Section.Row> oldList,
            List<GetReadySectionViewModel.Section.Row> newList, PEIndexRange range) {
        // Removing from the highest index down keeps lower indices valid; going upward would shift
        // later views and remove the wrong ones, e.g. range 1 to 3 removes index 2 and then 1.
        for (int i = range.getUpperBoundExclusive() - 1; i >= range.getLowerBound();
             --i) {
            view.rowContainer.removeViewAt(i);
        }
    }
    @Override
    public void onReplace(GetReadySectionView view, List<GetReadySectionViewModel.Section.Row> oldList,
            List<GetReadySectionViewModel.Section.Row> newList, PEIndexRange oldRange,
            PEIndexRange newRange) {
        // The old range is cleared top-down first, so the new rows can then be inserted at the new
        // range's indices.
        for (int i = oldRange.getUpperBoundExclusive() - 1; i >= oldRange.getLowerBound();
             --i) {
            view.rowContainer.removeViewAt(i);
        }
        for (int i = newRange.getLowerBound(); i < newRange.getUpperBoundExclusive(); i++) {
            GetReadySectionViewModel.Section.Row rowItem = newList.get(i);
            DetailBindable rowView = view.createRowView(rowItem.type);
            LinearLayout rowHolder = new GetReadySectionView.RowLayout(view.getContext(), rowView);

            DetailBaseViewModel rowViewModel = rowItem.viewModel;
            if (rowViewModel == null) {
                rowHolder.setVisibility(View.GONE);

            } else {
                rowView.setViewModel(rowViewModel);
            }
            // Same per-row steps as onInsert, including hiding rows that have no view model.
            view.rowContainer.addView(rowHolder, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
