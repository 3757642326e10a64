package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Listener bound to a {@link PEChangeObservable} on behalf of an observer. It runs on the thread
 * that changed the value (or that called bindAndFire) and gets the observer it was bound with, so
 * a static method reference can serve as the listener.
 *
 * @param <ObserverType> the type of the observer the listener was bound for
 * @param <ValueType>    the type of the observed value
 */
public interface IPEChangeEventListener<ObserverType, ValueType> {

    void onChange(ObserverType observer, ValueType oldValue, ValueType newValue);
}
