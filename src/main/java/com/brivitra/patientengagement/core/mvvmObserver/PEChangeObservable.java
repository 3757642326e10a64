package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.Objects;

/**
 * A value that view models expose and views bind to. Setting a different value calls every bound
 * listener, in the order they were bound, with the old and the new value. Listeners run at once on
 * the thread that sets the value; an observable touched from a background thread therefore calls
 * its listeners there.
 *
 * @param <ValueType> the type of the value
 */
public class PEChangeObservable<ValueType> extends PEObservable<IPEChangeEventListener<Object, ValueType>> {

    private ValueType _value;

    public PEChangeObservable(ValueType value) {
        _value = value;
    }

    public synchronized ValueType getValue() {
        return _value;
    }

    /**
     * Stores the value and, when it differs from the current one, sends the change to the
     * listeners. Setting an equal value sends nothing.
     */
    public void setValue(ValueType value) {
        ValueType oldValue;
        synchronized (this) {
            if (Objects.equals(_value, value)) {
                return;
            }
            oldValue = _value;
            _value = value;
        }
        for (Binding<IPEChangeEventListener<Object, ValueType>> binding : getBindings()) {
            if (binding._bound) {
                binding._listener.onChange(binding._observer, oldValue, value);
            }
        }
    }

    /**
     * Calls the listener on later changes of the value, until the observer's bindings are removed
     * through {@link PEBindingManager#removeBindingsFromObserver(Object)}.
     */
    @SuppressWarnings("unchecked")
    public <ObserverType> void bind(ObserverType observer, IPEChangeEventListener<ObserverType, ValueType> listener) {
        addBinding(observer, (IPEChangeEventListener<Object, ValueType>) listener);
    }

    /**
     * Binds the listener like {@link #bind} and calls it at once with the current value as both
     * the old and the new value.
     */
    public <ObserverType> void bindAndFire(ObserverType observer, IPEChangeEventListener<ObserverType, ValueType> listener) {
        bind(observer, listener);
        ValueType value = getValue();
        listener.onChange(observer, value, value);
    }
}
