/*
 * Runs one of two reads on the SQLite event store when executed as a critical section, with kind
 * choosing which. Kind 0 answers whether any event row exists for the given context, inside its
 * own transaction. Any other kind runs a StoreQuery of type 2 through the store's transaction
 * helper and returns its Iterable result. Both paths require the host's event store to be a
 * SqliteEventStore, or the cast throws.
 */
package app.runtime;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.events.EventContext;
import app.store.SqliteEventStore;
import app.sync.CriticalSection;

public final class DatabaseTask implements CriticalSection {
    public final int kind;
    public final EventUploader host;
    public final EventContext eventContext;

    public DatabaseTask(EventUploader host, EventContext eventContext, int kind) {
        this.kind = kind;
        this.host = host;
        this.eventContext = eventContext;
    }

    @Override
    public final Object execute() {
        switch (this.kind) {
            case 0:
                {
                    SqliteEventStore store = (SqliteEventStore) this.host.eventStore;
                    SQLiteDatabase database = store.getDatabase();
                    database.beginTransaction();
                    try {
                        // A null id means the context has no row yet, so the answer stays false
                        // and the events table is not queried.
                        Long contextId = SqliteEventStore.getContextId(database, eventContext);
                        boolean hasEvents = false;
                        if (contextId != null) {
                            Cursor cursor = store.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
                            try {
                                hasEvents = cursor.moveToNext();
                            } finally {
                                cursor.close();
                            }
                        }
                        Boolean result = Boolean.valueOf(hasEvents);
                        // Marked successful before returning so that endTransaction in the finally
                        // block commits; if anything throws first, the transaction is rolled back
                        // instead.
                        database.setTransactionSuccessful();
                        return result;
                    } finally {
                        database.endTransaction();
                    }
                }
            default:
                {
                    SqliteEventStore store = (SqliteEventStore) this.host.eventStore;
                    return (Iterable) store.inTransaction(new StoreQuery(2, store, this.eventContext));
                }
        }
    }
}
