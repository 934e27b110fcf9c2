/*
 * Runnable with two modes fixed by which constructor built it. The uploader mode makes one upload
 * attempt for an event context: it runs a store task under the guard, then uploads at once if a
 * network is connected or else schedules the next attempt, and the completion callback runs
 * however the attempt ends. The other mode passes its owner object, list, attempt count and string
 * to a static helper.
 */
package app.runtime;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.events.EventContext;
import app.store.EventStore;
import app.store.SqliteEventStore;
import app.sync.Guard;
import app.sync.LockException;
import app.work.StoreTask;

import com.sigmob.sdk.nativead.y;

import java.util.List;

public final class RetryRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final int attempt;
    public final Object subject;
    public final Object extra;

    public RetryRunnable(EventUploader owner, EventContext subject, int attempt, Runnable extra) {
        this.kind = 0;
        this.owner = owner;
        this.subject = subject;
        this.attempt = attempt;
        this.extra = extra;
    }

    public RetryRunnable(y owner, List subject, int attempt, String extra) {
        this.kind = 1;
        this.owner = owner;
        this.attempt = attempt;
        this.subject = subject;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    EventUploader host = (EventUploader) this.owner;
                    EventContext eventContext = (EventContext) this.subject;
                    int attemptNumber = this.attempt;
                    Runnable onDone = (Runnable) this.extra;
                    Guard guard = host.guard;
                    try {
                        EventStore eventStore = host.eventStore;
                        StoreTask storeTask = new StoreTask(2, eventStore);
                        ((SqliteEventStore) guard).runCriticalSection(storeTask);
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        // With a connected network the upload runs now with the current attempt
                        // number, and the early return still passes through finally.
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            host.upload(eventContext, attemptNumber);
                            return;
                        }
                        // Kind 0 sends the CallbackEvent down its execute path, which schedules
                        // attempt plus one inside another critical section, so attempt 2 is
                        // retried as 3.
                        CallbackEvent reschedule = new CallbackEvent(attemptNumber, host, 0, eventContext);
                        ((SqliteEventStore) guard).runCriticalSection(reschedule);
                    } catch (LockException e) {
                        RetryScheduler scheduler = host.retryScheduler;
                        // When the lock cannot be taken the count still advances, so attempt 2 is
                        // rescheduled as 3, as on the offline path.
                        attemptNumber++;
                        scheduler.schedule(eventContext, attemptNumber, false);
                    } finally {
                        // Runs on every exit, including the early return after uploading and a
                        // lock failure.
                        onDone.run();
                    }
                    return;
                }
            default:
                {
                    y ad = (y) this.owner;
                    List items = (List) this.subject;
                    String tag = (String) this.extra;
                    y.b(ad, items, this.attempt, tag);
                    return;
                }
        }
    }
}
