/*
 * Keeps one shared subject, created lazily under a class lock, that holds a list of ObserverKanal
 * observers and the last value given to refreshData. refreshData stores the Boolean and then calls
 * onUpdate on each registered observer, in registration order, with that value.
 */
package com.notification.saver.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared subject: refreshData keeps the value and tells every registered observer.
 */
public class ObserverDataRepository implements Subject {

    private static ObserverDataRepository instance;

    private final List<ObserverKanal> observers = new ArrayList<>();
    private Object data;

    private ObserverDataRepository() {
    }

    public static synchronized ObserverDataRepository getInstance() {
        if (instance == null) {
            instance = new ObserverDataRepository();
        }
        return instance;
    }

    @Override
    public void registerObserver(ObserverKanal ob) {
        if (!observers.contains(ob)) {
            observers.add(ob);
        }
    }

    @Override
    public void removeObserver(ObserverKanal ob) {
        observers.remove(ob);
    }

    @Override
    public void notifyObservers() {
        // Looping over a copy lets an onUpdate call register or remove observers without a
        // ConcurrentModificationException.
        for (ObserverKanal ob : new ArrayList<>(observers)) {
            ob.onUpdate(data);
        }
    }

    public void refreshData(boolean refresh) {
        data = refresh;
        notifyObservers();
    }
}
