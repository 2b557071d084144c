// Stands in for the event transport's dispatch step: hands an encoded event to the backend named in
// its payload.
package common;

import events.EventContext;
import events.EventPayload;
import scheduling.EventScheduler;

public final class EventDispatch implements Runnable {
    public final EventScheduler scheduler;
    public final EventPayload payload;
    public final EventContext event;

    /** The last int is taken as the caller passes it; it is not used here. */
    public EventDispatch(EventScheduler scheduler, EventPayload payload, EventContext event, int kind) {
        this.scheduler = scheduler;
        this.payload = payload;
        this.event = event;
    }

    @Override
    public void run() {
        this.scheduler.transportFactory.getBackend(this.payload.backendName).send(this.event);
    }
}
