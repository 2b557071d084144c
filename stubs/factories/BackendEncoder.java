// Stands in for an event transport backend: it encodes an event (a copy with the device's SDK level
// added to its metadata) and keeps the events sent to it, as there is no service to send them to.
package factories;

import java.util.ArrayList;
import java.util.List;

import android.os.Build;

import backends.RegisteredBackend;
import events.EventContext;

public final class BackendEncoder implements RegisteredBackend {
    public final List<EventContext> sent = new ArrayList<>();

    public EventContext encode(EventContext event) {
        EventContext encoded = new EventContext(event.name);
        encoded.metadata.putAll(event.metadata);
        encoded.metadata.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return encoded;
    }

    @Override
    public synchronized void send(EventContext event) {
        this.sent.add(event);
    }
}
