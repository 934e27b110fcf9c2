/*
 * Reads one batch of stored events for a context inside a transaction opened by
 * SqliteEventStore.inTransaction. Each TransportEvent is rebuilt from its events row and its
 * event_metadata rows. EventUploader reads the result as a list of (row id, event) entries.
 */
package app.runtime;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.events.EventContext;
import app.store.SqliteEventStore;
import app.transport.TransportEvent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A query the store runs in a transaction. kind 2 loads the next batch of a context: up to
 * LOAD_BATCH_SIZE events, oldest first, each as (row id, event).
 */
public final class StoreQuery {
    public static final int LOAD_BATCH_SIZE = 200;

    public final int kind;
    public final SqliteEventStore store;
    public final EventContext eventContext;

    public StoreQuery(int kind, SqliteEventStore store, EventContext eventContext) {
        this.kind = kind;
        this.store = store;
        this.eventContext = eventContext;
    }

    public Object apply(SQLiteDatabase db) {
        ArrayList<AbstractMap.SimpleImmutableEntry<Long, TransportEvent>> batch = new ArrayList<>();
        Long contextId = SqliteEventStore.getContextId(db, eventContext);
        // A context with no row has never stored anything, so the batch is empty.
        if (contextId == null) {
            return batch;
        }
        // Ordering by _id with a limit returns the lowest ids first. With 450 events stored, three
        // loads that each delete their batch return 200, 200 and 50 events.
        Cursor cursor = db.query("events", new String[]{"_id", "transport_name", "timestamp_ms", "payload"},
                "context_id = ?", new String[]{contextId.toString()}, null, null, "_id", String.valueOf(LOAD_BATCH_SIZE));
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                HashMap<String, String> metadata = new HashMap<>();
                // Metadata is fetched with one query per event row, so a full batch runs up to 201
                // queries.
                Cursor rows = db.query("event_metadata", new String[]{"name", "value"}, "event_id = ?",
                        new String[]{String.valueOf(eventId)}, null, null, null);
                try {
                    while (rows.moveToNext()) {
                        metadata.put(rows.getString(0), rows.getString(1));
                    }
                } finally {
                    // Both cursors close in finally blocks, even if reading a row throws.
                    rows.close();
                }
                batch.add(new AbstractMap.SimpleImmutableEntry<>(eventId,
                        new TransportEvent(cursor.getString(1), cursor.getLong(2), cursor.getBlob(3), metadata)));
            }
        } finally {
            cursor.close();
        }
        return batch;
    }
}
