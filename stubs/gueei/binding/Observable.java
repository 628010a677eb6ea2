// Small replacement of the binding library's observable value (not the real library): set() sets
// the value and tells the bound views.
package gueei.binding;

import java.util.ArrayList;
import java.util.List;

public class Observable<T> {

    interface Observer<T> {
        void changed(T value);
    }

    private final List<Observer<T>> observers = new ArrayList<Observer<T>>();
    private T value;

    public Observable(Class<T> type) {
    }

    public void set(T newValue) {
        value = newValue;
        for (Observer<T> observer : observers) {
            observer.changed(newValue);
        }
    }

    void observe(Observer<T> observer) {
        observers.add(observer);
        observer.changed(value);
    }
}
