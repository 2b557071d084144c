// Stands in for the event transport's event as sent: it names the backend that takes it.
package events;

public final class EventPayload {
    public final String backendName;

    public EventPayload(String backendName) {
        this.backendName = backendName;
    }
}
