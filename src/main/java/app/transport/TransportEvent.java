/*
 * Value object for one event: the fields are final and public, but the payload and metadata
 * contents can still be changed.
 */
package app.transport;

import java.util.HashMap;
import java.util.Map;

/**
 * One event to upload: the transport (log source) name, when it happened, its encoded payload and
 * the metadata a backend added to it.
 */
public final class TransportEvent {
    public final String transportName;
    public final long eventMillis;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public TransportEvent(String transportName, long eventMillis, byte[] payload, Map<String, String> metadata) {
        this.transportName = transportName;
        this.eventMillis = eventMillis;
        this.payload = payload;
        // A null metadata becomes a new empty HashMap, so metadata is never null; a given map is
        // kept, not copied.
        this.metadata = metadata != null ? metadata : new HashMap<>();
    }
}
