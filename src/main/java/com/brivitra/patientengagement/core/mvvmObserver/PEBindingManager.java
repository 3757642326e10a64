package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps track of the observables each observer (a view, fragment or section) has bound listeners
 * to, so that the observer can release all of its bindings at once, for example before it is bound
 * to a new view model. Observers and observables are held weakly: the manager keeps neither alive.
 */
public final class PEBindingManager {

    private static final Map<Object, Set<PEObservable<?>>> _observablesByObserver = new WeakHashMap<>();

    private PEBindingManager() {
    }

    static synchronized void addObservable(Object observer, PEObservable<?> observable) {
        Set<PEObservable<?>> observables = _observablesByObserver.get(observer);
        if (observables == null) {
            observables = Collections.newSetFromMap(new WeakHashMap<PEObservable<?>, Boolean>());
            _observablesByObserver.put(observer, observables);
        }
        observables.add(observable);
    }

    /**
     * Removes every binding the observer has made on any observable; its listeners are not called
     * again. Does nothing for an observer without bindings.
     */
    public static void removeBindingsFromObserver(Object observer) {
        List<PEObservable<?>> observables;
        synchronized (PEBindingManager.class) {
            Set<PEObservable<?>> bound = _observablesByObserver.remove(observer);
            if (bound == null) {
                return;
            }
            observables = new ArrayList<>(bound);
        }
        for (PEObservable<?> observable : observables) {
            observable.removeBindings(observer);
        }
    }
}
