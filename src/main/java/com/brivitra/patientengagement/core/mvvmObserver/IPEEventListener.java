package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Listener of an event that carries no information: it is told only which observer it was bound
 * for.
 *
 * @param <ObserverType> the type of the bound observer
 */
public interface IPEEventListener<ObserverType> {

    void onEvent(ObserverType observer);
}
