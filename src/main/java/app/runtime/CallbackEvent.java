/*
 * A small carrier of a kind code, two untyped payloads and an integer that serves three callback
 * interfaces, with each entry point casting the payloads to the types its caller stored. As a
 * critical section it schedules the next upload attempt for an event context. As a listener event
 * it sends either a player position change (kind 1) or an analytics media-item event to the
 * listener it is given. The add-extra callback hands its payloads to an SDK manager helper.
 */
package app.runtime;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import app.events.EventContext;
import app.sync.CriticalSection;

import com.sigmob.sdk.base.common.ad;

public final class CallbackEvent implements CriticalSection, ListenerSet.Event, ad.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final int number;

    public CallbackEvent(int number, Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.number = number;
    }

    /**
     * Builds the position-change form: kind is fixed to 1 so invoke takes the player-listener
     * branch, with the old and new positions as payloads.
     */
    public CallbackEvent(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int number) {
        this.kind = 1;
        this.number = number;
        this.first = oldPosition;
        this.second = newPosition;
    }

    @Override
    public Object execute() {
        // As a critical section, first must be an EventUploader and second an EventContext.
        EventUploader host = (EventUploader) this.first;
        EventContext eventContext = (EventContext) this.second;
        // Schedules the attempt after the stored number; RetryRunnable builds this event with kind
        // 0 and its current attempt when no network is connected.
        host.retryScheduler.schedule(eventContext, this.number + 1, false);
        return null;
    }

    @Override
    public void invoke(Object o) {
        switch (this.kind) {
            case 1:
                {
                    Player.PositionInfo oldPosition = (Player.PositionInfo) this.first;
                    Player.PositionInfo newPosition = (Player.PositionInfo) this.second;
                    Player.Listener listener = (Player.Listener) o;
                    SimpleBasePlayer.H(this.number, oldPosition, newPosition, listener);
                    return;
                }
            // Any kind other than 1, including 0, takes the analytics path, so the payloads must
            // then be an event time and a media item.
            default:
                DefaultAnalyticsCollector.A((AnalyticsListener.EventTime) this.first, (MediaItem) this.second, this.number,
                        (AnalyticsListener) o);
                return;
        }
    }

    @Override
    public void onAddExtra(Object o) {
        com.sigmob.sdk.manager.b.e((com.sigmob.sdk.manager.b) this.first, (String) this.second, this.number, o);
    }
}
