// Stands in for the event transport's backend: it takes the events dispatched to it.
package backends;

import events.EventContext;

public interface RegisteredBackend {
    void send(EventContext event);
}
