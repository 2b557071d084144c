// Stands in for the event transport's scheduler: its backends, its executor and its logger.
package scheduling;

import java.util.logging.Logger;

import backends.BackendRegistry;
import executors.ExecutorHolder;

public final class EventScheduler {
    public static final Logger logger = Logger.getLogger(EventScheduler.class.getName());

    public final BackendRegistry transportFactory;
    public final ExecutorHolder executor;

    public EventScheduler(BackendRegistry transportFactory, ExecutorHolder executor) {
        this.transportFactory = transportFactory;
        this.executor = executor;
    }
}
