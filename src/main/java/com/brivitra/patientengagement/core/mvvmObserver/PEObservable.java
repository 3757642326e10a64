package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the observables: keeps the bindings (an observer with its listener) in the order they
 * were made and registers each observer with {@link PEBindingManager}, so that all bindings of an
 * observer can be released with one call. An observer may be bound more than once; every binding
 * is called.
 *
 * @param <ListenerType> the listener type the observable calls
 */
abstract class PEObservable<ListenerType> {

    /**
     * One observer and its listener. Once unbound it is skipped, even by a notification already
     * in progress.
     */
    static final class Binding<ListenerType> {
        final Object _observer;
        final ListenerType _listener;
        volatile boolean _bound = true;

        Binding(Object observer, ListenerType listener) {
            _observer = observer;
            _listener = listener;
        }
    }

    private final List<Binding<ListenerType>> _bindings = new CopyOnWriteArrayList<>();

    final void addBinding(Object observer, ListenerType listener) {
        _bindings.add(new Binding<>(observer, listener));
        PEBindingManager.addObservable(observer, this);
    }

    /**
     * Drops every binding made for the observer.
     */
    final void removeBindings(Object observer) {
        List<Binding<ListenerType>> removed = new ArrayList<>();
        for (Binding<ListenerType> binding : _bindings) {
            if (binding._observer == observer) {
                binding._bound = false;
                removed.add(binding);
            }
        }
        _bindings.removeAll(removed);
    }

    /**
     * The bindings at the time of the call; callers check {@link Binding#_bound} before calling a
     * listener, since a listener may unbind others while a change is being sent.
     */
    final List<Binding<ListenerType>> getBindings() {
        return _bindings;
    }
}
