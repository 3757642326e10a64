package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.List;

/**
 * Listener bound to a {@link PEListObservable} on behalf of an observer. Each callback gets the
 * observer, the list before the change and the list after it; the range callbacks also get the
 * affected index ranges (old-list indexes for removed rows, new-list indexes for added rows).
 *
 * @param <ObserverType> the type of the observer the listener was bound for
 * @param <ItemType>     the type of the list's items
 */
public interface IPEListEventListener<ObserverType, ItemType> {

    /**
     * The whole list changed.
     */
    void onChange(ObserverType observer, List<ItemType> oldList, List<ItemType> newList);

    /**
     * Items were inserted at range in the new list.
     */
    void onInsert(ObserverType observer, List<ItemType> oldList, List<ItemType> newList, PEIndexRange range);

    /**
     * Items were deleted from range in the old list.
     */
    void onDelete(ObserverType observer, List<ItemType> oldList, List<ItemType> newList, PEIndexRange range);

    /**
     * The items at oldRange in the old list were replaced by the items at newRange in the new list.
     */
    void onReplace(ObserverType observer, List<ItemType> oldList, List<ItemType> newList, PEIndexRange oldRange,
            PEIndexRange newRange);
}
