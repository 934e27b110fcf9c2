/*
 * Describes where an event goes and serves as a value key. equals and hashCode use the backend
 * name, the priority and the extras by content, so targets built separately compare equal. The
 * getters expose the public fields through EventContext.
 */
package app.transport;

import app.events.EventContext;

import java.util.Arrays;

/**
 * The context an event is scheduled for. Two targets with the same backend, priority and extras
 * are the same context.
 */
public final class TransportTarget implements EventContext {
    public final String backendName;
    public final ScheduleKey priority;
    public final byte[] extras;

    public TransportTarget(String backendName, ScheduleKey priority, byte[] extras) {
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public ScheduleKey getPriority() {
        return priority;
    }

    @Override
    public byte[] getExtras() {
        return extras;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TransportTarget)) {
            return false;
        }
        TransportTarget other = (TransportTarget) obj;
        // Priority is compared by identity, which is exact for enum constants, and extras by
        // content, so two null extras match; backendName must be non-null or this throws.
        return backendName.equals(other.backendName) && priority == other.priority && Arrays.equals(extras, other.extras);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal targets hash alike; null extras hash to
        // 0, while a null priority throws.
        return ((backendName.hashCode() * 1000003) ^ priority.hashCode()) * 1000003 ^ Arrays.hashCode(extras);
    }
}
