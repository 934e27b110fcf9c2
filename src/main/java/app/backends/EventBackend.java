/*
 * Defines the upload contract: one send per batch, with negative return values kept for the three
 * error codes.
 */
package app.backends;

import app.transport.TransportEvent;

import java.util.List;

/**
 * A backend that events are uploaded to. send answers OK or a wait before the next request (in
 * ms, 0 for none), or one of the error codes below.
 */
public interface EventBackend {
    long TRANSIENT_ERROR = -1;
    long FATAL_ERROR = -2;
    long INVALID_PAYLOAD = -3;

    long send(List<TransportEvent> batch);
}
