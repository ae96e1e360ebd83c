/*
 * Keeps listeners in an ArrayList in the order they were added; fireEvent hands the same event to
 * each listener's onEvent synchronously, in that order. A listener added twice is called twice,
 * and removeListener drops only its first copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * Class to handle firing events
 *
 */
public class EventHub<T extends EventListener2> {

    private static final String logTag = "statterEvent";
    private ArrayList<T> listenerList;

    public EventHub() {
        this.listenerList = new ArrayList();
    }

    public void addListener(T listener) {
        this.listenerList.add(listener);
    }

    public boolean removeListener(T listener) {
        return this.listenerList.remove(listener);
    }

    public void fireEvent(EventObject eo) {
        for (EventListener2 q : this.listenerList) {
            q.onEvent(eo);
        }
    }
}
