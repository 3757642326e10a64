package com.brivitra.patientengagement.core.mvvmObserver;

import com.brivitra.patientengagement.core.model.PEIndexRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that view models expose and sections or views bind to. Bound listeners hear of changes to
 * the list through {@link IPEListEventListener}, on the thread that makes the change.
 *
 * @param <ItemType> the type of the list's items
 */
public class PEListObservable<ItemType> extends PEObservable<IPEListEventListener<Object, ItemType>> {

    private final List<ItemType> _list;

    /**
     * @param list the list to observe; it is held, not copied
     */
    public PEListObservable(List<ItemType> list) {
        _list = list;
    }

    public List<ItemType> getList() {
        return _list;
    }

    public int size() {
        return _list.size();
    }

    public ItemType get(int index) {
        return _list.get(index);
    }

    /**
     * Binds the listener to the list until the observer's bindings are removed through
     * {@link PEBindingManager#removeBindingsFromObserver(Object)}, and calls its onChange at once
     * with the current list as both the old and the new list.
     */
    @SuppressWarnings("unchecked")
    public <ObserverType> void bindAndFire(ObserverType observer, IPEListEventListener<ObserverType, ItemType> listener) {
        addBinding(observer, (IPEListEventListener<Object, ItemType>) listener);
        listener.onChange(observer, _list, _list);
    }

    /**
     * Replaces the list's items and tells every bound listener that the old list's whole range
     * was replaced by the new one's.
     */
    public void replaceAll(List<ItemType> items) {
        List<ItemType> old = new ArrayList<>(_list);
        _list.clear();
        _list.addAll(items);
        for (Binding<IPEListEventListener<Object, ItemType>> binding : getBindings()) {
            if (binding._bound) {
                binding._listener.onReplace(binding._observer, old, _list, new PEIndexRange(0, old.size()),
                        new PEIndexRange(0, _list.size()));
            }
        }
    }
}
