/*
 * Forwards list-change events from an observable list to the ObservableSection that registered for
 * them, turning each kind of change into one of the section's notify calls. The untyped listener
 * methods cast the observer object to ObservableSection and hand off to typed overloads. A
 * whole-list change becomes a reset, and an insert passes the range's start and length. A deletion
 * goes to notifyChanged, and a replacement becomes an in-place range replacement only when the old
 * and new ranges start at the same index.
 */
package epic.mychart.android.library.stickyheader;

import com.brivitra.patientengagement.core.model.PEIndexRange;
import com.brivitra.patientengagement.core.mvvmObserver.IPEListEventListener;

import java.util.List;

class ListSectionObserver implements IPEListEventListener {
    final StickyHeaderSectionAdapter.ObservableSection section;

    ListSectionObserver(StickyHeaderSectionAdapter.ObservableSection section) {
        this.section = section;
    }

    public void onChange(StickyHeaderSectionAdapter.ObservableSection observable, List oldList, List newList) {
        observable.notifyReset(oldList);
    }

    public void onInsert(StickyHeaderSectionAdapter.ObservableSection observable, List oldList, List newList, PEIndexRange indexRange) {
        observable.notifyInserted(oldList, indexRange.getLowerBound(), indexRange.getLength());
    }

    /**
     * The cast holds when ObservableSection.setObservable binds this listener with the section
     * itself as the observer; any other observer object would throw ClassCastException here.
     */
    @Override
    public void onChange(Object observer, List oldList, List newList) {
        onChange((StickyHeaderSectionAdapter.ObservableSection) observer, oldList, newList);
    }

    @Override
    public void onDelete(Object observer, List oldList, List newList, PEIndexRange indexRange) {
        onDelete((StickyHeaderSectionAdapter.ObservableSection) observer, oldList, newList, indexRange);
    }

    @Override
    public void onInsert(Object observer, List oldList, List newList, PEIndexRange indexRange) {
        onInsert((StickyHeaderSectionAdapter.ObservableSection) observer, oldList, newList, indexRange);
    }

    @Override
    public void onReplace(Object observer, List oldList, List newList, PEIndexRange oldRange, PEIndexRange newRange) {
        onReplace((StickyHeaderSectionAdapter.ObservableSection) observer, oldList, newList, oldRange, newRange);
    }

    /**
     * Removed items go to notifyChanged, the section's removal handler; the range start is an item
     * index, and the section adds the header offset itself.
     */
    public void onDelete(StickyHeaderSectionAdapter.ObservableSection observable, List oldList, List newList, PEIndexRange indexRange) {
        observable.notifyChanged(oldList, indexRange.getLowerBound(), indexRange.getLength());
    }

    public void onReplace(StickyHeaderSectionAdapter.ObservableSection observable, List oldList, List newList, PEIndexRange oldRange, PEIndexRange newRange) {
        // Ranges that start at different indices reset the whole section. Otherwise, for example,
        // an old range at 2 of length 3 and a new one at 2 of length 1 replace 3 rows at item 2
        // with 1.
        if (oldRange.getLowerBound() != newRange.getLowerBound()) {
            observable.notifyReset(oldList);
        } else {
            observable.notifyRangeReplaced(oldList, oldRange.getLowerBound(), oldRange.getLength(), newRange.getLength());
        }
    }
}
