package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Listener for an event that carries a piece of information, such as the item that was selected.
 * It gets the observer it was bound with and the event's information.
 *
 * @param <ObserverType> the type of the observer the listener was bound for
 * @param <InfoType>     the type of the information sent with the event
 */
public interface IPEEventInfoListener<ObserverType, InfoType> {

    void onEvent(ObserverType observer, InfoType info);
}
