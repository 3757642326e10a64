package epic.mychart.android.library.stickyheader;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;

import java.util.List;

class ListSectionObserver implements IPEListEventListener {
    final StickyHeaderSectionAdapter.ObservableSection section;

    ListSectionObserver(StickyHeaderSectionAdapter.ObservableSection section) {
        this.section = section;
    }

    /**
     * Any whole-list change resets the section's full range.
     */
    public void onChange(StickyHeaderSectionAdapter.ObservableSection observable, List list, List list1) {
        observable.notifyReset(list);
    }

    public void onInsert(StickyHeaderSectionAdapter.ObservableSection observable, List list, List list1, PEIndexRange indexRange) {
        observable.notifyInserted(list, indexRange.getLowerBound(), indexRange.getLength());
    }

    @Override
    public void onChange(Object observer, List list, List list1) {
        onChange((StickyHeaderSectionAdapter.ObservableSection) observer, list, list1);
    }

    @Override
    public void onDelete(Object observer, List list, List list1, PEIndexRange indexRange) {
        onDelete((StickyHeaderSectionAdapter.ObservableSection) observer, list, list1, indexRange);
    }

    @Override
    public void onInsert(Object observer, List list, List list1, PEIndexRange indexRange) {
        onInsert((StickyHeaderSectionAdapter.ObservableSection) observer, list, list1, indexRange);
    }

    @Override
    public void onReplace(Object observer, List list, List list1, PEIndexRange oldRange, PEIndexRange newRange) {
        onReplace((StickyHeaderSectionAdapter.ObservableSection) observer, list, list1, oldRange, newRange);
    }

    public void onDelete(StickyHeaderSectionAdapter.ObservableSection observable, List list, List list1, PEIndexRange indexRange) {
        // Deletions go to notifyChanged, which resets the section once its list is empty.
        observable.notifyChanged(list, indexRange.getLowerBound(), indexRange.getLength());
    }

    public void onReplace(StickyHeaderSectionAdapter.ObservableSection observable, List list, List list1, PEIndexRange oldRange, PEIndexRange newRange) {
        // A replace that moves the start index cannot be expressed as one range change, so the
        // whole section is reset.
        if (oldRange.getLowerBound() != newRange.getLowerBound()) {
            observable.notifyReset(list);
        } else {
            observable.notifyRangeReplaced(list, oldRange.getLowerBound(), oldRange.getLength(), newRange.getLength());
        }
    }
}
