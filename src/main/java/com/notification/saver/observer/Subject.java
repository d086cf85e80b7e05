/*
 * Observer-pattern subject contract: register, remove and notify ObserverKanal instances.
 */
package com.notification.saver.observer;

public interface Subject {
    void registerObserver(ObserverKanal ob);

    void removeObserver(ObserverKanal ob);

    void notifyObservers();
}
