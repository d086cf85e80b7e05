/*
 * Observer callback; onUpdate receives an untyped payload from its subject.
 */
package com.notification.saver.observer;

public interface ObserverKanal {
    void onUpdate(Object t);
}
