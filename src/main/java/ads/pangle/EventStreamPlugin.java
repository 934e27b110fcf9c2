package ads.pangle;

import app.ads.AdHost;

/**
 * The Pangle/GroMore ad plugin host: a Flutter plugin whose ad events reach Flutter through the sink of its event
 * channel, for the binding it is attached to.
 */
public final class EventStreamPlugin extends AdHost {
    public static final String EVENT_CHANNEL = "ads.pangle/event";

    public EventStreamPlugin() {
        super(EVENT_CHANNEL);
    }
}
