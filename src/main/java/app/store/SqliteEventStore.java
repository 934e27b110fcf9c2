/*
 * Persists events in three linked SQLite tables and serves both the writers that add or delete
 * events and the StoreQuery batch loads. A context row is found by backend name, priority ordinal
 * and Base64 extras, and persist or recordNextCallTime create it on first use. Foreign keys with
 * ON DELETE CASCADE remove metadata along with its event. runCriticalSection gives callers an
 * exclusive transaction with a bounded wait for the lock.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Base64;

import app.events.EventContext;
import app.runtime.StoreQuery;
import app.sync.CriticalSection;
import app.sync.LockException;
import app.time.Clock;
import app.transport.TransportEvent;

import java.util.Map;

/**
 * The SQLite event store. Each transport context has a row in transport_contexts; its events and
 * their metadata hang off it and go with it.
 */
public final class SqliteEventStore extends SQLiteOpenHelper implements EventStore {
    /** Events older than seven days are dropped by cleanUp. */
    public static final long MAX_EVENT_AGE_MS = 604800000L;

    public final Clock clock;
    public final long lockTimeoutMs;

    public SqliteEventStore(Context context, String name, Clock clock, long lockTimeoutMs) {
        super(context, name, null, 1);
        this.clock = clock;
        this.lockTimeoutMs = lockTimeoutMs;
        // Reads (the pending check, the next call time) go on while a writer holds the lock.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off unless they are enabled on each connection. Without this
        // line the cascades would not run, and metadata rows would outlive their deleted events.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, next_request_ms INTEGER NOT NULL, extras TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL,"
                + " transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB NOT NULL,"
                + " FOREIGN KEY (context_id) REFERENCES transport_contexts(_id) ON DELETE CASCADE)");
        // The index on context_id serves the per-context batch load in StoreQuery.
        db.execSQL("CREATE INDEX events_backend_id ON events(context_id)");
        db.execSQL("CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL,"
                + " name TEXT NOT NULL, value TEXT NOT NULL,"
                + " FOREIGN KEY (event_id) REFERENCES events(_id) ON DELETE CASCADE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /** The row id of ctx in transport_contexts, or null if it has none yet. */
    public static Long getContextId(SQLiteDatabase db, EventContext ctx) {
        String extras = encodeExtras(ctx);
        // A null extras needs "is null", because "= ?" never matches a NULL column in SQL.
        String where = "backend_name = ? and priority = ? and " + (extras == null ? "extras is null" : "extras = ?");
        // Priority is stored as its ordinal, so reordering the ScheduleKey constants would match
        // stored rows to different priorities.
        String[] args = extras == null
                ? new String[]{ctx.getBackendName(), String.valueOf(ctx.getPriority().ordinal())}
                : new String[]{ctx.getBackendName(), String.valueOf(ctx.getPriority().ordinal()), extras};
        Cursor cursor = db.query("transport_contexts", new String[]{"_id"}, where, args, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String encodeExtras(EventContext ctx) {
        // Extras are stored as Base64 text so a byte array can be compared as a TEXT column.
        return ctx.getExtras() == null ? null : Base64.encodeToString(ctx.getExtras(), Base64.NO_WRAP);
    }

    private static long ensureContextId(SQLiteDatabase db, EventContext ctx) {
        Long contextId = getContextId(db, ctx);
        if (contextId != null) {
            return contextId;
        }
        ContentValues values = new ContentValues();
        values.put("backend_name", ctx.getBackendName());
        values.put("priority", ctx.getPriority().ordinal());
        // A new context starts at 0, the same value getNextCallTime gives for a context with no
        // row.
        values.put("next_request_ms", 0L);
        values.put("extras", encodeExtras(ctx));
        // insert returns the new row id, which becomes the context id.
        return db.insert("transport_contexts", null, values);
    }

    /**
     * Runs section in an exclusive transaction. While another connection holds the database, it
     * retries until lockTimeoutMs has passed, then throws LockException.
     */
    @Override
    public Object runCriticalSection(CriticalSection section) {
        long start = clock.getTime();
        SQLiteDatabase db;
        // Opening the database or starting the transaction may fail with a lock error, and the
        // loop then retries every 50 ms. With lockTimeoutMs 1000, about 20 tries happen before
        // LockException.
        while (true) {
            try {
                db = getDatabase();
                db.beginTransaction();
                break;
            } catch (SQLiteDatabaseLockedException e) {
                if (clock.getTime() >= start + lockTimeoutMs) {
                    throw new LockException("Timed out while trying to acquire the lock.", e);
                }
                SystemClock.sleep(50);
            }
        }
        try {
            // If execute throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // work back.
            Object result = section.execute();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs query in a plain transaction, with no retry when the database is locked.
     */
    public Object inTransaction(StoreQuery query) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            Object result = query.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public long persist(EventContext ctx, TransportEvent event) {
        // persist opens no transaction of its own. When it runs under runCriticalSection, the
        // event and its metadata are committed together.
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("context_id", ensureContextId(db, ctx));
        values.put("transport_name", event.transportName);
        values.put("timestamp_ms", event.eventMillis);
        values.put("payload", event.payload);
        // The new row id links each metadata row to this event.
        long eventId = db.insert("events", null, values);
        for (Map.Entry<String, String> entry : event.metadata.entrySet()) {
            ContentValues metadata = new ContentValues();
            metadata.put("event_id", eventId);
            metadata.put("name", entry.getKey());
            metadata.put("value", entry.getValue());
            db.insert("event_metadata", null, metadata);
        }
        return eventId;
    }

    @Override
    public int cleanUp() {
        // Deletes events whose timestamp_ms is below now minus seven days; at clock time 700000000
        // the cutoff is 95200000. Context rows stay.
        return getDatabase().delete("events", "timestamp_ms < ?",
                new String[]{String.valueOf(clock.getTime() - MAX_EVENT_AGE_MS)});
    }

    @Override
    public void recordSuccess(Iterable<Long> eventIds) {
        SQLiteDatabase db = getDatabase();
        for (Long eventId : eventIds) {
            // Each id gets its own delete. The cascade removes the event's metadata, and the
            // context row stays.
            db.delete("events", "_id = ?", new String[]{eventId.toString()});
        }
    }

    @Override
    public long getNextCallTime(EventContext ctx) {
        SQLiteDatabase db = getDatabase();
        Long contextId = getContextId(db, ctx);
        // No context row means no time was ever recorded, so the answer is 0.
        if (contextId == null) {
            return 0;
        }
        Cursor cursor = db.query("transport_contexts", new String[]{"next_request_ms"}, "_id = ?",
                new String[]{contextId.toString()}, null, null, null);
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void recordNextCallTime(EventContext ctx, long timestampMs) {
        SQLiteDatabase db = getDatabase();
        ContentValues values = new ContentValues();
        values.put("next_request_ms", timestampMs);
        // ensureContextId creates the context row when it is missing, so a pause can be recorded
        // for a context that has no events yet.
        db.update("transport_contexts", values, "_id = ?", new String[]{String.valueOf(ensureContextId(db, ctx))});
    }
}
