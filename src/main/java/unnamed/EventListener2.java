package unnamed;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listener for events fired through an EventHub.
 *
 */
public interface EventListener2 extends EventListener {
    /**
     * Receives every event an EventHub fires, so implementations check the event type.
     */
    void onEvent(EventObject oe);
}
