package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event that view models fire and views bind to; it carries no value. Firing calls every bound
 * listener at once, in the order they were bound, on the firing thread.
 */
public class PEEventObservable extends PEObservable<IPEEventListener<Object>> {

    public void fire() {
        for (Binding<IPEEventListener<Object>> binding : getBindings()) {
            if (binding._bound) {
                binding._listener.onEvent(binding._observer);
            }
        }
    }

    /**
     * Calls the listener on each later firing, until the observer's bindings are removed through
     * {@link PEBindingManager#removeBindingsFromObserver(Object)}.
     */
    @SuppressWarnings("unchecked")
    public <ObserverType> void bind(ObserverType observer, IPEEventListener<ObserverType> listener) {
        addBinding(observer, (IPEEventListener<Object>) listener);
    }
}
