package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event that view models fire with a piece of information, and views bind to. Firing calls
 * every bound listener at once, in the order they were bound, on the firing thread.
 *
 * @param <InfoType> the type of the information sent with the event
 */
public class PEEventInfoObservable<InfoType> extends PEObservable<IPEEventInfoListener<Object, InfoType>> {

    public void fire(InfoType info) {
        for (Binding<IPEEventInfoListener<Object, InfoType>> binding : getBindings()) {
            if (binding._bound) {
                binding._listener.onEvent(binding._observer, info);
            }
        }
    }

    /**
     * Calls the listener on each later firing, until the observer's bindings are removed through
     * {@link PEBindingManager#removeBindingsFromObserver(Object)}.
     */
    @SuppressWarnings("unchecked")
    public <ObserverType> void bind(ObserverType observer, IPEEventInfoListener<ObserverType, InfoType> listener) {
        addBinding(observer, (IPEEventInfoListener<Object, InfoType>) listener);
    }
}
